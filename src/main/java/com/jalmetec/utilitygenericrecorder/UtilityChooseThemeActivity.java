package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;

/**
 * Steps through ThemeManager's themes, shows each as the screen's background, and saves the one
 * selected; a theme of an unpaid pack opens the store instead.
 */
public class UtilityChooseThemeActivity extends UtilityChooserActivity.Stepper
{
	public UtilityChooseThemeActivity()
	{
		// Default position 0: Reset and a launch with no stored position show the first theme.
		super(R.layout.activity_utility_choose_theme, R.id.button_ThemeTitle, R.id.button_ThemePreview,
				R.id.imageButton_ThemePrevious, R.id.imageButton_ThemeNext, R.id.button_ThemeReset,
				R.id.button_ThemeSelect, R.id.button_ThemeBackButton, 0);
	}

	@Override
	protected int step(int index, int delta)
	{
		return wrap(index, delta, ThemeManager.getThemeCount());
	}

	@Override
	protected String titleOf(int index)
	{
		return ThemeManager.describeTheme(index);
	}

	@Override
	protected void onShow(int index)
	{
		// The preview is the theme itself, as the background of this screen.
		ThemeManager.applyThemeBackground(this, index, R.id.layout_ThemeRoot);
	}

	@Override
	protected String previewOf(int index)
	{
		return ThemeManager.getThemePackName(index);
	}

	@Override
	protected String selectLabelOf(int index)
	{
		return ThemeManager.getThemeButtonLabel(this, index);
	}

	@Override
	protected int selectBackgroundOf(int index)
	{
		return ThemeManager.getThemeButtonDrawable(this, index);
	}

	@Override
	protected String skuOf(int index)
	{
		int group = ThemeManager.getThemeGroup(index);
		// Groups 1 to 3 name their store products. Any other group returns null, so Select saves
		// the theme at once.
		return group == 1 ? "themepack1_0001" : group == 2 ? "themepack2_0001" : group == 3 ? "themepack3_0001" : null;
	}

	@Override
	protected void save(int index)
	{
		ThemeManager.saveThemeIndex(this, index);
	}

	@Override
	protected String savedMessage(int index)
	{
		return "Theme set to:\n\n  " + ThemeManager.describeTheme(index);
	}

	public static void launch(Context context)
	{
		// Opens on the saved theme, so stepping starts from the one in use.
		start(context, UtilityChooseThemeActivity.class, ThemeManager.loadSavedThemeIndex(context));
	}

	/**
	 * Opens on the first theme of the given pack, as the store's "Show" buttons do.
	 */
	public static void launch(Activity activity, int pack)
	{
		// pack is a group number, the value that getThemeGroup returns.
		start(activity, UtilityChooseThemeActivity.class, ThemeManager.firstThemeOfGroup(pack));
	}
}
