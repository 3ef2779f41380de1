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
 * Steps through CallResetType's phone models, shows the notes for each, and saves the one
 * selected.
 */
public class UtilityChoosePhoneCallResetTypesActivity extends Activity
{
	/**
	 * Static, so the position chosen in launch() carries into the new instance.
	 */
	static private int currentIndex = 0;

	static final private int titleButtonId = R.id.button_PhoneCallResetTypesTitle;
	static final private int previewButtonId = R.id.button_PhoneCallResetTypesPreview;
	static final private int previousButtonId = R.id.imageButton_PhoneCallResetTypesPrevious;
	static final private int nextButtonId = R.id.imageButton_PhoneCallResetTypesNext;
	static final private int resetButtonId = R.id.button_PhoneCallResetTypesReset;
	static final private int selectButtonId = R.id.button_PhoneCallResetTypesSelect;
	static final private int backButtonId = R.id.button_PhoneCallResetTypesBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (PreferenceUtils.getForceLandscape(this)) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_utility_choose_phonecall_reset_types);
		bindNavButtons();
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
				int count = CallResetType.typeCount();
				setIndex((currentIndex - 1 + count) % count, false);
			}
		});
		findViewById(nextButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setIndex((currentIndex + 1) % CallResetType.typeCount(), false);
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
				int code = CallResetType.codeForIndex(currentIndex);
				CallResetType.saveResetType(UtilityChoosePhoneCallResetTypesActivity.this, code);
				finish();
				ToastHelper.showDelayedToast(UtilityChoosePhoneCallResetTypesActivity.this,
						CallResetType.describeResetType(code), Toast.LENGTH_SHORT, 1000);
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

	private void setIndex(int index, boolean useDelay)
	{
		currentIndex = index;
		int code = CallResetType.codeForIndex(currentIndex);

		String title = CallResetType.describeResetType(code);
		Button titleButton = (Button) findViewById(titleButtonId);
		titleButton.setText(title);
		titleButton.setContentDescription(title);

		String notes = CallResetType.resetNotes(code);
		Button previewButton = (Button) findViewById(previewButtonId);
		previewButton.setText(notes);
		previewButton.setContentDescription(notes);

		String label = CallResetType.resetLabel(this, code);
		Button selectButton = (Button) findViewById(selectButtonId);
		selectButton.setBackgroundResource(CallResetType.resetDrawable(this, code));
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
		currentIndex = CallResetType.indexForCode(CallResetType.loadResetType(context));
		ActivityLauncher.start(context, UtilityChoosePhoneCallResetTypesActivity.class);
	}
}
