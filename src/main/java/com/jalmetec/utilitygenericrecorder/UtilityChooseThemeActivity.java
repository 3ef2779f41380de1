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
 * Steps through ThemeManager's themes, shows each as the screen's background, and saves the one
 * selected; a theme of an unpaid pack opens the store instead.
 */
public class UtilityChooseThemeActivity extends Activity
{
	/**
	 * Static, so the theme chosen in launch() carries into the new instance.
	 */
	static private int currentIndex = 0;

	static final private int rootLayoutId = R.id.layout_ThemeRoot;
	static final private int titleButtonId = R.id.button_ThemeTitle;
	static final private int previewButtonId = R.id.button_ThemePreview;
	static final private int previousButtonId = R.id.imageButton_ThemePrevious;
	static final private int nextButtonId = R.id.imageButton_ThemeNext;
	static final private int resetButtonId = R.id.button_ThemeReset;
	static final private int selectButtonId = R.id.button_ThemeSelect;
	static final private int backButtonId = R.id.button_ThemeBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (PreferenceUtils.getForceLandscape(this)) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_utility_choose_theme);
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
				// Steps wrap around at both ends.
				int count = ThemeManager.getThemeCount();
				setIndex((currentIndex - 1 + count) % count, false);
			}
		});
		findViewById(nextButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setIndex((currentIndex + 1) % ThemeManager.getThemeCount(), false);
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
		// Themes of a pack go through the shopping cart first
		int group = ThemeManager.getThemeGroup(currentIndex);
		String sku = group == 1 ? "themepack1_0001" : group == 2 ? "themepack2_0001" : group == 3 ? "themepack3_0001" : null;
		if (sku != null && UtilityStoreShoppingCartActivity.handlePurchaseRequest(this, sku))
		{
			// The shopping cart was started instead
			return;
		}

		ThemeManager.saveThemeIndex(this, currentIndex);
		finish();
		ToastHelper.showDelayedToast(this, "Theme set to:\n\n  " + ThemeManager.describeTheme(currentIndex), Toast.LENGTH_SHORT, 1000);
	}

	private void setIndex(int index, boolean useDelay)
	{
		currentIndex = index;

		String title = ThemeManager.describeTheme(currentIndex);
		Button titleButton = (Button) findViewById(titleButtonId);
		titleButton.setText(title);
		titleButton.setContentDescription(title);

		// The preview is the theme itself, as the background of this screen.
		ThemeManager.applyThemeBackground(this, currentIndex, rootLayoutId);
		Button previewButton = (Button) findViewById(previewButtonId);
		previewButton.setText(ThemeManager.getThemePackName(currentIndex));
		previewButton.setContentDescription(ThemeManager.getThemePackName(currentIndex));

		String label = ThemeManager.getThemeButtonLabel(this, currentIndex);
		Button selectButton = (Button) findViewById(selectButtonId);
		selectButton.setBackgroundResource(ThemeManager.getThemeButtonDrawable(this, currentIndex));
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
		currentIndex = ThemeManager.loadSavedThemeIndex(context);
		ActivityLauncher.start(context, UtilityChooseThemeActivity.class);
	}

	/**
	 * Opens on the first theme of the given pack, as the store's "Show" buttons do.
	 */
	public static void launch(Activity activity, int pack)
	{
		currentIndex = ThemeManager.firstThemeOfGroup(pack);
		ActivityLauncher.start(activity, UtilityChooseThemeActivity.class);
	}
}
