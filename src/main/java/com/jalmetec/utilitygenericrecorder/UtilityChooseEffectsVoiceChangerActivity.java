package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.ActivityLifecycleHelper;
import com.jalmetec.utilitygeneral3.ToastHelper;

/**
 * Steps through VoicePackStore's voices, lets each be heard with its Speak button, and saves the
 * one selected; a voice of an unpaid pack opens the store instead.
 */
public class UtilityChooseEffectsVoiceChangerActivity extends Activity
{
	/**
	 * Static, so the position chosen in launch() carries into the new instance.
	 */
	static private int currentIndex = 0;

	static final private int titleButtonId = R.id.button_EffectsVoiceChangerTitle;
	static final private int previewButtonId = R.id.button_EffectsVoiceChangerPreview;
	static final private int previousButtonId = R.id.imageButton_EffectsVoiceChangerPrevious;
	static final private int nextButtonId = R.id.imageButton_EffectsVoiceChangerNext;
	static final private int resetButtonId = R.id.button_EffectsVoiceChangerReset;
	static final private int selectButtonId = R.id.button_EffectsVoiceChangerSelect;
	static final private int backButtonId = R.id.button_EffectsVoiceChangerBackButton;

	// One Speak button per voice, in the order of VoicePackStore's voices 1 to 14.
	static final private int[] speakButtonIds = new int[]{
			R.id.button_VoiceChangerDarthVaderSpeak, R.id.button_VoiceChangerKyloRenSpeak, R.id.button_VoiceChangerBaneSpeak,
			R.id.button_VoiceChangerDalekSpeak, R.id.button_VoiceChangerStormTrooperSpeak, R.id.button_VoiceChangerCaptainPhasmaSpeak,
			R.id.button_VoiceChangerBatmanSpeak, R.id.button_VoiceChangerOptimusPrimeSpeak, R.id.button_VoiceChangerUltronSpeak,
			R.id.button_VoiceChangerC3poSpeak, R.id.button_VoiceChangerGollumSpeak, R.id.button_VoiceChangerSmaugSpeak,
			R.id.button_VoiceChangerBorgSpeak, R.id.button_VoiceChangerVenomSpeak};

	private SpeakButtonSet speakButtons = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (PreferenceUtils.getForceLandscape(this)) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_utility_choose_effects_voicechanger);
		bindNavButtons();
		bindSpeakButtons();
		ActivityLifecycleHelper.showMainScreen(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setIndex(currentIndex, true);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		ActivityLifecycleHelper.showSettingsScreen(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		ActivityLifecycleHelper.showAboutScreen(this);
	}

	private void bindNavButtons()
	{
		findViewById(previousButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int count = VoicePackStore.getCount();
				setIndex((currentIndex - 1 + count) % count, false);
			}
		});
		findViewById(nextButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setIndex((currentIndex + 1) % VoicePackStore.getCount(), false);
			}
		});
		findViewById(resetButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setIndex(0, false);
			}
		});
		findViewById(selectButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmSelection();
			}
		});
		findViewById(backButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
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
				if (speakButtons == null) speakButtons = SpeakButtonSet.create(act);
				int id = v.getId();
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
		for (int id : speakButtonIds) findViewById(id).setOnClickListener(speakListener);
	}

	private void confirmSelection()
	{
		// Entries of a pack go through the shopping cart first
		int tier = VoicePackStore.getPackTier(currentIndex);
		String sku = tier == 1 ? "voicepack1_0001" : tier == 2 ? "voicepack2_0001" : null;
		if (sku != null && UtilityStoreShoppingCartActivity.handlePurchaseRequest(this, sku))
		{
			// The shopping cart was started instead
			return;
		}

		VoicePackStore.saveSelected(this, currentIndex);
		finish();
		ToastHelper.showDelayedToast(this, "Voice set to:\n\n  " + VoicePackStore.getEntryLabel(currentIndex), Toast.LENGTH_SHORT, 1000);
	}

	private void setIndex(int index, boolean useDelay)
	{
		currentIndex = index;

		String title = VoicePackStore.getEntryLabel(currentIndex);
		Button titleButton = (Button) findViewById(titleButtonId);
		titleButton.setText(title);
		titleButton.setContentDescription(title);

		// Only the shown voice's Speak button is offered, and only when the app has voice clips.
		boolean hasClips = RecorderApplication.voiceSettingsOf(this) != null;
		for (int i = 0; i < speakButtonIds.length; i++)
			findViewById(speakButtonIds[i]).setVisibility(hasClips && i + 1 == currentIndex ? View.VISIBLE : View.GONE);

		String notes = VoicePackStore.getPackName(currentIndex);
		Button previewButton = (Button) findViewById(previewButtonId);
		previewButton.setText(notes);
		previewButton.setContentDescription(notes);

		String label = VoicePackStore.getButtonLabel(this, currentIndex);
		Button selectButton = (Button) findViewById(selectButtonId);
		selectButton.setBackgroundResource(VoicePackStore.getButtonStyle(this, currentIndex));
		selectButton.setText(label);
		selectButton.setContentDescription(label);

		if (AccessibilityChecker.isAccessibilityEnabled(this))
		{
			if (useDelay) ToastHelper.showDelayedToast(this, "Showing " + title, Toast.LENGTH_SHORT, 1000);
			else Toast.makeText(this, "Showing " + title, Toast.LENGTH_SHORT).show();
		}
	}

	public static void launch(Context context)
	{
		currentIndex = VoicePackStore.loadSelected(context);
		ActivityLauncher.start(context, UtilityChooseEffectsVoiceChangerActivity.class);
	}

	/**
	 * Opens on the first entry of the given pack, as the store's "Show" buttons do.
	 */
	public static void launch(Activity activity, int pack)
	{
		currentIndex = VoicePackStore.indexForTier(pack);
		ActivityLauncher.start(activity, UtilityChooseEffectsVoiceChangerActivity.class);
	}

	/**
	 * Back to the free entry, as "Reset Settings" does.
	 */
	public static void resetSettings(Activity activity)
	{
		VoicePackStore.saveSelected(activity, 0);
	}
}
