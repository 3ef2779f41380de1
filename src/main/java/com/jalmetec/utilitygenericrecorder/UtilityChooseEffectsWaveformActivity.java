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
 * Steps through WaveformPackStore's views of the sound, and saves the one selected; a view of an
 * unpaid pack opens the store instead.
 */
public class UtilityChooseEffectsWaveformActivity extends Activity
{
	/**
	 * Static, so the position chosen in launch() carries into the new instance.
	 */
	static private int currentIndex = 0;

	static final private int titleButtonId = R.id.button_EffectsWaveformTitle;
	static final private int previewButtonId = R.id.button_EffectsWaveformPreview;
	static final private int previousButtonId = R.id.imageButton_EffectsWaveformPrevious;
	static final private int nextButtonId = R.id.imageButton_EffectsWaveformNext;
	static final private int resetButtonId = R.id.button_EffectsWaveformReset;
	static final private int selectButtonId = R.id.button_EffectsWaveformSelect;
	static final private int backButtonId = R.id.button_EffectsWaveformBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (PreferenceUtils.getForceLandscape(this)) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_utility_choose_effects_waveform);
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
				int count = WaveformPackStore.getCount();
				setIndex((currentIndex - 1 + count) % count, false);
			}
		});
		findViewById(nextButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setIndex((currentIndex + 1) % WaveformPackStore.getCount(), false);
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

	private void confirmSelection()
	{
		// Entries of a pack go through the shopping cart first
		int tier = WaveformPackStore.getPackTier(currentIndex);
		String sku = tier == 1 ? "waveformpack1_0001" : tier == 2 ? "waveformpack2_0001" : null;
		if (sku != null && UtilityStoreShoppingCartActivity.handlePurchaseRequest(this, sku))
		{
			// The shopping cart was started instead
			return;
		}

		WaveformPackStore.saveSelected(this, currentIndex);
		finish();
		ToastHelper.showDelayedToast(this, "Waveform set to:\n\n  " + WaveformPackStore.getEntryLabel(currentIndex), Toast.LENGTH_SHORT, 1000);
	}

	private void setIndex(int index, boolean useDelay)
	{
		currentIndex = index;

		String title = WaveformPackStore.getEntryLabel(currentIndex);
		Button titleButton = (Button) findViewById(titleButtonId);
		titleButton.setText(title);
		titleButton.setContentDescription(title);

		String notes = WaveformPackStore.getPackName(currentIndex);
		Button previewButton = (Button) findViewById(previewButtonId);
		previewButton.setText(notes);
		previewButton.setContentDescription(notes);

		String label = WaveformPackStore.getButtonLabel(this, currentIndex);
		Button selectButton = (Button) findViewById(selectButtonId);
		selectButton.setBackgroundResource(WaveformPackStore.getButtonStyle(this, currentIndex));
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
		currentIndex = WaveformPackStore.loadSelected(context);
		ActivityLauncher.start(context, UtilityChooseEffectsWaveformActivity.class);
	}

	/**
	 * Opens on the first entry of the given pack, as the store's "Show" buttons do.
	 */
	public static void launch(Activity activity, int pack)
	{
		currentIndex = WaveformPackStore.indexForTier(pack);
		ActivityLauncher.start(activity, UtilityChooseEffectsWaveformActivity.class);
	}

	/**
	 * Back to the free entry, as "Reset Settings" does.
	 */
	public static void resetSettings(Activity activity)
	{
		WaveformPackStore.saveSelected(activity, 0);
	}
}
