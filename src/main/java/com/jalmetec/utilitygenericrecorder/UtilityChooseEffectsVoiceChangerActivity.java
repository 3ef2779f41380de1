/*
 * Drives the voice changer's chooser screen on the Stepper base, supplying the hooks it overrides:
 * title, preview, select label and style, store product, save and the saved message. Entry indexes
 * come from VoicePackStore, with 0 as the free entry that resetSettings stores. Each voice from 1
 * to 14 has a Speak button in the layout, and onShow shows only the button for the entry on
 * screen. A click goes through SpeakButtonSet, which is built on the first click and dropped on
 * each pause.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Steps through VoicePackStore's voices, lets each be heard with its Speak button, and saves the
 * one selected; a voice of an unpaid pack opens the store instead.
 */
public class UtilityChooseEffectsVoiceChangerActivity extends UtilityChooserActivity.Stepper
{
	// One Speak button per voice, in the order of VoicePackStore's voices 1 to 14.
	static final private int[] speakButtonIds = new int[]{
			R.id.button_VoiceChangerDarthVaderSpeak, R.id.button_VoiceChangerKyloRenSpeak, R.id.button_VoiceChangerBaneSpeak,
			R.id.button_VoiceChangerDalekSpeak, R.id.button_VoiceChangerStormTrooperSpeak, R.id.button_VoiceChangerCaptainPhasmaSpeak,
			R.id.button_VoiceChangerBatmanSpeak, R.id.button_VoiceChangerOptimusPrimeSpeak, R.id.button_VoiceChangerUltronSpeak,
			R.id.button_VoiceChangerC3poSpeak, R.id.button_VoiceChangerGollumSpeak, R.id.button_VoiceChangerSmaugSpeak,
			R.id.button_VoiceChangerBorgSpeak, R.id.button_VoiceChangerVenomSpeak};

	/**
	 * Null until the first Speak click and again after each pause; the click listener and onPause
	 * are the only places that set it.
	 */
	private SpeakButtonSet speakButtons = null;

	public UtilityChooseEffectsVoiceChangerActivity()
	{
		super(R.layout.activity_utility_choose_effects_voicechanger, R.id.button_EffectsVoiceChangerTitle,
				R.id.button_EffectsVoiceChangerPreview, R.id.imageButton_EffectsVoiceChangerPrevious,
				R.id.imageButton_EffectsVoiceChangerNext, R.id.button_EffectsVoiceChangerReset,
				R.id.button_EffectsVoiceChangerSelect, R.id.button_EffectsVoiceChangerBackButton, 0);
	}

	@Override
	protected void bindViews()
	{
		super.bindViews();
		bindSpeakButtons();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// destroyButtons is called before the field is cleared, so the set gets its teardown call
		// before it is dropped, and the next click builds a new one.
		if (speakButtons != null) speakButtons.destroyButtons(this);
		speakButtons = null;
	}

	private void bindSpeakButtons()
	{
		View.OnClickListener speakListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Activity act = UtilityChooseEffectsVoiceChangerActivity.this;
				// Built lazily here rather than in bindViews, so a visit where no Speak button is
				// pressed makes no set.
				if (speakButtons == null) speakButtons = SpeakButtonSet.create(act);
				int id = v.getId();
				// Each button id picks its own toggle method, and an id not in this chain does
				// nothing.
				if (id == R.id.button_VoiceChangerDarthVaderSpeak) speakButtons.toggleDarthVaderSpeak(act);
				else if (id == R.id.button_VoiceChangerKyloRenSpeak) speakButtons.toggleKyloRenSpeak(act);
				else if (id == R.id.button_VoiceChangerBaneSpeak) speakButtons.toggleBaneSpeak(act);
				else if (id == R.id.button_VoiceChangerDalekSpeak) speakButtons.toggleDalekSpeak(act);
				else if (id == R.id.button_VoiceChangerStormTrooperSpeak) speakButtons.toggleStormTrooperSpeak(act);
				else if (id == R.id.button_VoiceChangerCaptainPhasmaSpeak) speakButtons.toggleCaptainPhasmaSpeak(act);
				else if (id == R.id.button_VoiceChangerBatmanSpeak) speakButtons.toggleBatmanSpeak(act);
				else if (id == R.id.button_VoiceChangerOptimusPrimeSpeak) speakButtons.toggleOptimusPrimeSpeak(act);
				else if (id == R.id.button_VoiceChangerUltronSpeak) speakButtons.toggleUltronSpeak(act);
				else if (id == R.id.button_VoiceChangerC3poSpeak) speakButtons.toggleC3poSpeak(act);
				else if (id == R.id.button_VoiceChangerGollumSpeak) speakButtons.toggleGollumSpeak(act);
				else if (id == R.id.button_VoiceChangerSmaugSpeak) speakButtons.toggleSmaugSpeak(act);
				else if (id == R.id.button_VoiceChangerBorgSpeak) speakButtons.toggleBorgSpeak(act);
				else if (id == R.id.button_VoiceChangerVenomSpeak) speakButtons.toggleVenomSpeak(act);
			}
		};
		// One shared listener serves all fourteen buttons and tells them apart by view id.
		for (int id : speakButtonIds) findViewById(id).setOnClickListener(speakListener);
	}

	@Override
	protected int step(int index, int delta)
	{
		// Hands the index, the step and VoicePackStore's entry count to wrap; the count is read
		// from VoicePackStore at each step rather than fixed here.
		return wrap(index, delta, VoicePackStore.getCount());
	}

	@Override
	protected String titleOf(int index)
	{
		return VoicePackStore.getEntryLabel(index);
	}

	@Override
	protected void onShow(int index)
	{
		// Only the shown voice's Speak button is offered, and only when the app has voice clips.
		boolean hasClips = RecorderApplication.voiceSettingsOf(this) != null;
		// Button i belongs to voice i + 1, so index 5 shows speakButtonIds[4], the StormTrooper
		// button, and index 0 matches no i, so the free entry shows none.
		for (int i = 0; i < speakButtonIds.length; i++)
			findViewById(speakButtonIds[i]).setVisibility(hasClips && i + 1 == index ? View.VISIBLE : View.GONE);
	}

	@Override
	protected String previewOf(int index)
	{
		return VoicePackStore.getPackName(index);
	}

	@Override
	protected String selectLabelOf(int index)
	{
		return VoicePackStore.getButtonLabel(this, index);
	}

	@Override
	protected int selectBackgroundOf(int index)
	{
		return VoicePackStore.getButtonStyle(this, index);
	}

	@Override
	protected String skuOf(int index)
	{
		int tier = VoicePackStore.getPackTier(index);
		// Tier 1 gives voicepack1_0001 and tier 2 gives voicepack2_0001; any other tier gives
		// null, meaning no store product for that entry.
		return tier == 1 ? "voicepack1_0001" : tier == 2 ? "voicepack2_0001" : null;
	}

	@Override
	protected void save(int index)
	{
		VoicePackStore.saveSelected(this, index);
	}

	@Override
	protected String savedMessage(int index)
	{
		return "Voice set to:\n\n  " + VoicePackStore.getEntryLabel(index);
	}

	public static void launch(Context context)
	{
		// Opens on the voice saved last, so the stepper starts where the user left off.
		start(context, UtilityChooseEffectsVoiceChangerActivity.class, VoicePackStore.loadSelected(context));
	}

	/**
	 * Opens on the first entry of the given pack, as the store's "Show" buttons do.
	 */
	public static void launch(Activity activity, int pack)
	{
		start(activity, UtilityChooseEffectsVoiceChangerActivity.class, VoicePackStore.indexForTier(pack));
	}

	/**
	 * Back to the free entry, as "Reset Settings" does.
	 */
	public static void resetSettings(Activity activity)
	{
		// Writes index 0 straight to VoicePackStore without opening the screen.
		VoicePackStore.saveSelected(activity, 0);
	}
}
