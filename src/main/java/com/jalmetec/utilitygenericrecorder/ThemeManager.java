/*
 * Maps a fixed table of background themes to stored codes, pack groups and drawables, and decides
 * whether the saved theme may stay in use. The choice is persisted under "themecode" as the
 * entry's code, not its table position, and is cached in static fields after the first load or
 * save. enforceThemeAccess checks the cached entry's pack group against purchase, donation and
 * trial state, and resets to index 0 when none of them grants access. The label and drawable
 * helpers repeat those checks in the same order, so the buttons agree with enforcement.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.ToastMaker;
import com.jalmetec.utilitygeneral3.TrialPeriodChecker;

public class ThemeManager {

    /**
     * The same file-name resource that DarthVaderBreathingPrefs uses.
     */
    private static final int preferenceFileId = R.string.preffilelocal;

	// pack group: 0 free; 1 themepack 1
    private static class ThemeEntry {
        /**
         * Stable identifier written to preferences, which can differ from the entry's array
         * position. For example, code 45 sits at index 2 and code 2 sits at index 3.
         */
        int code;
        /**
         * 0 marks a free theme. Other values choose which pack purchase is checked by
         * enforceThemeAccess, getThemeButtonLabel and getThemeButtonDrawable.
         */
        int packGroup;
        /**
         * Drawable set as the view background by applyThemeBackground.
         */
        int backgroundResource;
        String label;

        public ThemeEntry(int code, int packGroup, int backgroundResource, String label) {
            this.code = code;
            this.packGroup = packGroup;
            this.backgroundResource = backgroundResource;
            this.label = label;
        }
    }

    // The codes are persisted in preferences, so every code must stay as it is.

    private static final ThemeEntry[] themes = new ThemeEntry[] {
        // Free themes
        new ThemeEntry(0, 0, R.drawable.theme_background0_darkblue, "Dark Blue"),
        new ThemeEntry(1, 0, R.drawable.theme_background1_brightdarkblue, "Bright Dark Blue"),

        // Theme pack 1
        new ThemeEntry(45, 1, R.drawable.theme_background45_batterysaver, "Battery Saver"),
        new ThemeEntry(2, 1, R.drawable.theme_background2_brightblue, "Bright Blue"),
        new ThemeEntry(3, 1, R.drawable.theme_background3_brightlightblue, "Bright Light Blue"),
        new ThemeEntry(4, 1, R.drawable.theme_background4_lightblue, "Light Blue"),
        new ThemeEntry(5, 1, R.drawable.theme_background5_lightlavenderblue, "Light Lavender Blue"),
        new ThemeEntry(6, 1, R.drawable.theme_background6_charcoalgrey, "Charcoal Grey"),
        new ThemeEntry(7, 1, R.drawable.theme_background7_xanadugrey, "Xanadu Grey"),
        new ThemeEntry(8, 1, R.drawable.theme_background8_battleshipgrey, "Battleship Grey"),
        new ThemeEntry(9, 1, R.drawable.theme_background9_turquoise, "Turquoise"),
        new ThemeEntry(10, 1, R.drawable.theme_background10_turquoise2, "Turquoise"),
        new ThemeEntry(11, 1, R.drawable.theme_background11_luminousturquoise, "Luminous Turquoise"),
        new ThemeEntry(12, 1, R.drawable.theme_background12_aquablue, "Aqua Blue"),
        new ThemeEntry(13, 1, R.drawable.theme_background13_lapisblue, "Lapis Blue"),
        new ThemeEntry(14, 1, R.drawable.theme_background14_ceruleanblue, "Cerulean Blue"),

        // Theme pack 2
        new ThemeEntry(15, 2, R.drawable.theme_background15_airforceblue, "Air Force Blue"),
        new ThemeEntry(16, 2, R.drawable.theme_background16_unitednationsblue, "United Nations Blue"),
        new ThemeEntry(17, 2, R.drawable.theme_background17_navyblue, "Navy Blue"),
        new ThemeEntry(18, 2, R.drawable.theme_background18_sapphireblue, "Sapphire Blue"),
        new ThemeEntry(19, 2, R.drawable.theme_background19_yaleblue, "Yale Blue"),
        new ThemeEntry(20, 2, R.drawable.theme_background20_royalblue, "Royal Blue"),
        new ThemeEntry(21, 2, R.drawable.theme_background21_tealgreen, "Teal Green"),
        new ThemeEntry(22, 2, R.drawable.theme_background22_greenery, "Greenery"),
        new ThemeEntry(23, 2, R.drawable.theme_background23_greenerylight, "Greenery Light"),
        new ThemeEntry(24, 2, R.drawable.theme_background24_luminousgreen, "Luminous Green"),
        new ThemeEntry(25, 2, R.drawable.theme_background25_amberyellow, "Amber Yellow"),
        new ThemeEntry(26, 2, R.drawable.theme_background26_lightorange, "Light Orange"),
        new ThemeEntry(27, 2, R.drawable.theme_background27_atomictangerine, "Atomic Tangerine"),
        new ThemeEntry(28, 2, R.drawable.theme_background28_skincolor, "Skin Color"),
        new ThemeEntry(29, 2, R.drawable.theme_background29_pink, "Pink"),
        new ThemeEntry(30, 2, R.drawable.theme_background30_skincolorpink, "Skin Color Pink"),
        new ThemeEntry(31, 2, R.drawable.theme_background31_luminousorange, "Luminous Orange"),
        new ThemeEntry(32, 2, R.drawable.theme_background32_indianred, "Indian Red"),
        new ThemeEntry(33, 2, R.drawable.theme_background33_luminouspink, "Luminous Pink"),
        new ThemeEntry(34, 2, R.drawable.theme_background34_brightluminouspink, "Bright Luminous Pink"),
        new ThemeEntry(35, 2, R.drawable.theme_background35_blushred, "Blush Red"),
        new ThemeEntry(36, 2, R.drawable.theme_background36_brightpink, "Bright Pink"),
        new ThemeEntry(37, 2, R.drawable.theme_background37_amaranthred, "Amaranth Red"),
        new ThemeEntry(38, 2, R.drawable.theme_background38_bostonunivred, "Boston Univ Red"),
        new ThemeEntry(39, 2, R.drawable.theme_background39_cadmiumred, "Cadmium Red"),
        new ThemeEntry(40, 2, R.drawable.theme_background40_brightmaroonred, "Bright Maroon Red"),
        new ThemeEntry(41, 2, R.drawable.theme_background41_cherryred, "Cherry Red"),
        new ThemeEntry(42, 2, R.drawable.theme_background42_darkraspberry, "Dark Raspberry"),
        new ThemeEntry(43, 2, R.drawable.theme_background43_purple, "Purple"),
        new ThemeEntry(44, 2, R.drawable.theme_background44_darklavender, "Dark Lavender"),
    };

	public ThemeManager(Context ctx) {
	}

    /**
     * Returns without any check when AccessibilityChecker reports accessibility enabled. Otherwise
     * a pack theme is allowed if its own pack was bought, any donation was bought, or the trial
     * period is still running, checked in that order. Group 0 is always allowed.
     */
    public static void enforceThemeAccess(Context context, boolean hasReports) {
        if (AccessibilityChecker.isAccessibilityEnabled(context)) {
            return;
        }

        int currentIndex = loadSavedThemeIndex(context);
        int packGroup = getThemeGroup(currentIndex);

        boolean allowed = false;

        if (packGroup == 1) {
			if (PurchaseStore.isThemePack1Purchased(context)) {
				allowed = true;
			} else if (PurchaseStore.isAnyDonatePurchased(context)) {
				allowed = true;
			} else if (TrialPeriodChecker.isWithinTrialPeriod(context)) {
				allowed = true;
			}
        } else if (packGroup == 2) {
			if (PurchaseStore.isThemePack2Purchased(context)) {
				allowed = true;
			} else if (PurchaseStore.isAnyDonatePurchased(context)) {
				allowed = true;
			} else if (TrialPeriodChecker.isWithinTrialPeriod(context)) {
				allowed = true;
			}
        } else if (packGroup == 3) {
        	if (PurchaseStore.isThemePack3Purchased(context)) {
        		allowed = true;
        	} else if (PurchaseStore.isAnyDonatePurchased(context)) {
        		allowed = true;
        	} else if (TrialPeriodChecker.isWithinTrialPeriod(context)) {
        		allowed = true;
        	}
        } else if (packGroup == 0) {
            // Free themes are always allowed.
            allowed = true;
        }

        if (!allowed) {
            // Index 0 is a free entry, so the fallback needs no purchase check. saveThemeIndex
            // also updates the cache, so later loads see the reset.
            saveThemeIndex(context, 0);

            // The toasts are left out when the user asked for fewer messages.
            if (TrialChecker.isMessageSuppressed(context) == false) {
                // Each toast starts with the app name on its own line.
                String prefixStr = context.getString(R.string.app_name) + "\n";
                String toast1 = prefixStr + context.getString(R.string.toast_freetrialover_theme_1);
                String toast2 = prefixStr + context.getString(R.string.toast_freetrialover_theme_2);

                ToastMaker.show(context, toast1, Toast.LENGTH_SHORT, 1000L, null);
                ToastMaker.show(context, toast2, Toast.LENGTH_SHORT, 0L, null);
            }
        }
    }

    // Cached theme index after first load.
    private static boolean isLoaded = false;
	private static int themeIndexCache = 0;
    /**
     * Returns a position in themes[], not the stored code. The first call reads the preference
     * file, and every later call returns themeIndexCache. Edits to the file that bypass
     * saveThemeIndex are therefore not seen.
     */
    public static int loadSavedThemeIndex(Context context) {
    	if (isLoaded) {
    		 return themeIndexCache;
    	}

        SharedPreferences sp =
                context.getSharedPreferences(
                        context.getResources().getString(preferenceFileId),
                        Context.MODE_PRIVATE);

        // A missing value gives code 0. The read goes through PrefsReader.getIntInRange with the
        // range 0 to Integer.MAX_VALUE.
        int storedCode = PrefsReader.getIntInRange(sp, "themecode", 0, 0, Integer.MAX_VALUE);
        // A code with no table entry, such as 99, maps to index 0.
        themeIndexCache = indexOfThemeCode(storedCode);
        isLoaded = true;
        return themeIndexCache;
    }

    public static void initTheme(Context context) {
        loadSavedThemeIndex(context);
    }

    /**
     * Clamps first. For example, index 2 gives "2 - Battery Saver - Theme Pack 1", and index -1
     * gives "0 - Dark Blue - Free".
     */
    public static String describeTheme(int index) {
        index = clampIndex(index);
        if (index == 0) {
            return String.valueOf(index) + " - " + themes[index].label + " - " + getThemePackName(index);
        }
        else {
        	return String.valueOf(index) + " - " + themes[index].label + " - " + getThemePackName(index);
        }
    }

    /**
     * With 46 entries, -5 becomes 0 and 100 becomes 45. The index-taking lookup helpers clamp here
     * before touching the array.
     */
    private static int clampIndex(int index) {
        if (index < 0) {
            index = 0;
        }
        if (index >= themes.length) {
            index = themes.length - 1;
        }
        return index;
    }

	/**
	 * Linear search returning the first position whose code matches. For example, code 45 returns
	 * 2 and code 2 returns 3. Negative codes are treated as 0.
	 */
	private static int indexOfThemeCode(int code) {
        if (code < 0) {
            code = 0;
        }
        if (code > Integer.MAX_VALUE) {
            code = Integer.MAX_VALUE;
        }

        // The code is the stable identifier saved in preferences ("themecode");
        // the returned value is the theme's position in themes[], 0 if not found.
        for (int i = 0; i < themes.length; i++) {
            if (code == themes[i].code) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Takes a table position, clamps it the same way clampIndex does, and stores that entry's
     * code. For example, index 2 saves "45", so moving entries within the table keeps the user's
     * choice.
     */
    public static void saveThemeIndex(Context context, int index) {
        if (index > (themes.length - 1)) {
            index = themes.length - 1;
        }
        if (index < 0) {
            index = 0;
        }
        int code = themes[index].code;

        SharedPreferences sp =
                context.getSharedPreferences(
                        context.getResources().getString(preferenceFileId),
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("themecode", String.valueOf(code));
        editor.commit();
        themeIndexCache = index;
        isLoaded = true;
    }

    /**
     * enforceThemeAccess calls this with the cached index. An out-of-range index reports the group
     * of the nearest end of the table.
     */
    public static int getThemeGroup(int index) {
        index = clampIndex(index);
        return themes[index].packGroup;
    }

    /**
     * Mirrors enforceThemeAccess's checks in the same order, so the label gives the first reason
     * the theme is usable or names the pack to buy. For example, a pack 2 theme with no purchase,
     * no donation and no trial gives "Purchase Theme Pack 2".
     */
    public static String getThemeButtonLabel(Context context, int index) {
        index = clampIndex(index);
        int group = themes[index].packGroup;

		 if (group == 1) {
			if (PurchaseStore.isThemePack1Purchased(context)) {
				return "Select (Purchased)";
			} else if (PurchaseStore.isAnyDonatePurchased(context)) {
				return "Select (Unlocked)";
			} else if (TrialPeriodChecker.isWithinTrialPeriod(context)) {
				return "Select (Free Trial)";
			} else {
				return "Purchase " + getThemePackName(index);
			}
		 } else if (group == 2) {
			if (PurchaseStore.isThemePack2Purchased(context)) {
				return "Select (Purchased)";
			} else if (PurchaseStore.isAnyDonatePurchased(context)) {
				return "Select (Unlocked)";
			} else if (TrialPeriodChecker.isWithinTrialPeriod(context)) {
				return "Select (Free Trial)";
			} else {
				return "Purchase " + getThemePackName(index);
			}
        } else if (group == 3) {
        	if (PurchaseStore.isThemePack3Purchased(context)) {
        		return "Select (Purchased)";
        	} else if (PurchaseStore.isAnyDonatePurchased(context)) {
        		return "Select (Unlocked)";
        	} else if (TrialPeriodChecker.isWithinTrialPeriod(context)) {
        		return "Select (Free Trial)";
        	} else {
        		return "Purchase " + getThemePackName(index);
        	}
        } else {
            return "Select (Free)";
        }
    }

    /**
     * Groups 1 to 3 get a numbered pack name. Any other group, including 0, reads as "Free".
     */
    public static String getThemePackName(int index) {
        int group = getThemeGroup(index);
        if (group == 1) {
            return "Theme Pack 1";
        } else if (group == 2) {
            return "Theme Pack 2";
        } else if (group == 3) {
            return "Theme Pack 3";
        } else {
            return "Free";
        }
    }

    /**
     * Returns the first table position in the group: 0 for group 0, 2 for group 1 and 16 for group
     * 2. A group with no entries also returns 0, the first free theme.
     */
    public static int firstThemeOfGroup(int group) {
        // input group = 1.. for Theme Pack 1,2 ..etc, 0 for free
        for (int i = 0; i < themes.length; i++) {
            if (group == themes[i].packGroup) {
                return i;
            }
        }
        return 0;
    }

    public static int getThemeCount() {
        return themes.length;
    }

    /**
     * Makes the same decision as getThemeButtonLabel. roundedview_forstorebutton is returned only
     * when the pack is neither bought nor unlocked by a donation, and the trial is over. Free
     * themes get roundedview_forbutton.
     */
    public static int getThemeButtonDrawable(Context context, int index) {
        index = clampIndex(index);
        int group = themes[index].packGroup;
        if (group == 1) {
			if (PurchaseStore.isThemePack1Purchased(context)) {
				return R.drawable.roundedview_forbutton;
			} else if (PurchaseStore.isAnyDonatePurchased(context)) {
				return R.drawable.roundedview_forbutton;
			} else if (TrialPeriodChecker.isWithinTrialPeriod(context)) {
				return R.drawable.roundedview_forbutton;
			} else {
				return R.drawable.roundedview_forstorebutton;
			}
        } else if (group == 2) {
			if (PurchaseStore.isThemePack2Purchased(context)) {
				return R.drawable.roundedview_forbutton;
			} else if (PurchaseStore.isAnyDonatePurchased(context)) {
				return R.drawable.roundedview_forbutton;
			} else if (TrialPeriodChecker.isWithinTrialPeriod(context)) {
				return R.drawable.roundedview_forbutton;
			} else {
				return R.drawable.roundedview_forstorebutton;
			}
        } else if (group == 3) {
        	if (PurchaseStore.isThemePack3Purchased(context)) {
        		return R.drawable.roundedview_forbutton;
        	} else if (PurchaseStore.isAnyDonatePurchased(context)) {
        		return R.drawable.roundedview_forbutton;
        	} else if (TrialPeriodChecker.isWithinTrialPeriod(context)) {
        		return R.drawable.roundedview_forbutton;
        	} else {
        		return R.drawable.roundedview_forstorebutton;
        	}
        } else {
            return R.drawable.roundedview_forbutton;
        }
    }

    /**
     * viewId must name a view in the activity's current layout, because the result of findViewById
     * is used directly.
     */
    public static void applyThemeBackground(Activity activity, int index, int viewId) {
        index = clampIndex(index);
        View main = activity.findViewById(viewId);
        main.setBackgroundResource(themes[index].backgroundResource);
    }

	public void updateTheme(Context context) {
		// intentionally empty
	}

}
