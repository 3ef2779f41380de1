package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;

/**
 * Steps through WaveformPackStore's views of the sound, and saves the one selected; a view of an
 * unpaid pack opens the store instead.
 */
public class UtilityChooseEffectsWaveformActivity extends UtilityChooserActivity.Stepper
{
	public UtilityChooseEffectsWaveformActivity()
	{
		// Default position 0: Reset and a launch with no stored position both show the first
		// entry, the same one resetSettings saves.
		super(R.layout.activity_utility_choose_effects_waveform, R.id.button_EffectsWaveformTitle,
				R.id.button_EffectsWaveformPreview, R.id.imageButton_EffectsWaveformPrevious,
				R.id.imageButton_EffectsWaveformNext, R.id.button_EffectsWaveformReset,
				R.id.button_EffectsWaveformSelect, R.id.button_EffectsWaveformBackButton, 0);
	}

	@Override
	protected int step(int index, int delta)
	{
		return wrap(index, delta, WaveformPackStore.getCount());
	}

	@Override
	protected String titleOf(int index)
	{
		return WaveformPackStore.getEntryLabel(index);
	}

	@Override
	protected String previewOf(int index)
	{
		return WaveformPackStore.getPackName(index);
	}

	@Override
	protected String selectLabelOf(int index)
	{
		return WaveformPackStore.getButtonLabel(this, index);
	}

	@Override
	protected int selectBackgroundOf(int index)
	{
		return WaveformPackStore.getButtonStyle(this, index);
	}

	@Override
	protected String skuOf(int index)
	{
		int tier = WaveformPackStore.getPackTier(index);
		// Tiers 1 and 2 name their store products. Any other tier returns null, so Select saves
		// the entry at once.
		return tier == 1 ? "waveformpack1_0001" : tier == 2 ? "waveformpack2_0001" : null;
	}

	@Override
	protected void save(int index)
	{
		WaveformPackStore.saveSelected(this, index);
	}

	@Override
	protected String savedMessage(int index)
	{
		return "Waveform set to:\n\n  " + WaveformPackStore.getEntryLabel(index);
	}

	public static void launch(Context context)
	{
		// Opens on the saved selection, so stepping starts from the entry in use.
		start(context, UtilityChooseEffectsWaveformActivity.class, WaveformPackStore.loadSelected(context));
	}

	/**
	 * Opens on the first entry of the given pack, as the store's "Show" buttons do.
	 */
	public static void launch(Activity activity, int pack)
	{
		start(activity, UtilityChooseEffectsWaveformActivity.class, WaveformPackStore.indexForTier(pack));
	}

	/**
	 * Back to the free entry, as "Reset Settings" does.
	 */
	public static void resetSettings(Activity activity)
	{
		// Only the stored selection changes; an open chooser keeps the position it shows.
		WaveformPackStore.saveSelected(activity, 0);
	}
}
