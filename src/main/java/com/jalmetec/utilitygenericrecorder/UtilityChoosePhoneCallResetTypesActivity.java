/*
 * Drives the call reset chooser on the Stepper base. The stepper works in list positions, while
 * CallResetType describes, labels and stores reset codes, so every hook converts with codeForIndex
 * and launch converts back with indexForCode. Saving stores the code and then applies the matching
 * call preset from PreferenceUtils.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

/**
 * Steps through CallResetType's phone models, shows the notes for each, and saves the one
 * selected.
 */
public class UtilityChoosePhoneCallResetTypesActivity extends UtilityChooserActivity.Stepper
{
	public UtilityChoosePhoneCallResetTypesActivity()
	{
		super(R.layout.activity_utility_choose_phonecall_reset_types, R.id.button_PhoneCallResetTypesTitle,
				R.id.button_PhoneCallResetTypesPreview, R.id.imageButton_PhoneCallResetTypesPrevious,
				R.id.imageButton_PhoneCallResetTypesNext, R.id.button_PhoneCallResetTypesReset,
				R.id.button_PhoneCallResetTypesSelect, R.id.button_PhoneCallResetTypesBackButton, 0);
	}

	@Override
	protected int step(int index, int delta)
	{
		// Steps over positions in CallResetType's list, not over codes; a code is only looked up
		// inside each hook.
		return wrap(index, delta, CallResetType.typeCount());
	}

	@Override
	protected String titleOf(int index)
	{
		return CallResetType.describeResetType(CallResetType.codeForIndex(index));
	}

	@Override
	protected String previewOf(int index)
	{
		return CallResetType.resetNotes(CallResetType.codeForIndex(index));
	}

	@Override
	protected String selectLabelOf(int index)
	{
		return CallResetType.resetLabel(this, CallResetType.codeForIndex(index));
	}

	@Override
	protected int selectBackgroundOf(int index)
	{
		return CallResetType.resetDrawable(this, CallResetType.codeForIndex(index));
	}

	/**
	 * Every reset type is free.
	 */
	@Override
	protected String skuOf(int index)
	{
		return null;
	}

	@Override
	protected void save(int index)
	{
		// The code is saved first, and the preset is then chosen from the same code, read again
		// through codeForIndex.
		CallResetType.saveResetType(this, CallResetType.codeForIndex(index));
		// Each type's notes name the call settings that its Reset sets.
		switch (CallResetType.codeForIndex(index))
		{
			case 1: PreferenceUtils.applyPhoneCallPresetVoiceCall(this); break;
			case 2: PreferenceUtils.applyPhoneCallPresetDefaultSpeakerphone(this); break;
			case 3: PreferenceUtils.applyPhoneCallPresetCamcorderSpeakerphone(this); break;
			case 4: PreferenceUtils.applyPhoneCallPresetCamcorder(this); break;
			case 5: PreferenceUtils.applyPhoneCallPresetVoiceCommunication(this); break;
			case 6: PreferenceUtils.applyPhoneCallPresetMic(this); break;
			// Any code other than 1 to 6, 0 among them, gets the default preset.
			default: PreferenceUtils.applyPhoneCallPresetDefault(this); break;
		}
	}

	@Override
	protected String savedMessage(int index)
	{
		// The saved message is the same text as the title, describeResetType of the same code.
		return CallResetType.describeResetType(CallResetType.codeForIndex(index));
	}

	public static void launch(Context context)
	{
		// The stored value is a code, so it is turned back into a list position before the stepper
		// opens on it.
		start(context, UtilityChoosePhoneCallResetTypesActivity.class, CallResetType.indexForCode(CallResetType.loadResetType(context)));
	}
}
