package com.jalmetec.utilitygeneral3;

/**
 * Names of the file managers that can be chosen in Settings (preference "file manager"):
 * 0 = built-in, 1 = Total Commander, 2 = ES File Explorer, 3 = X-plore, 4 = ES File Explorer Pro,
 * 5 = Files by Google. FileManagerLauncher builds the intent for each type.
 */
public class PathFormatter {

    /**
     * Both arrays are indexed by the same file manager type, so an entry goes into each at the
     * same index.
     */
    private static final String[] PACKAGE_NAMES = {
            null, // built-in: this app
            "com.ghisler.android.TotalCommander",
            "com.estrongs.android.pop",
            "com.lonelycatgames.Xplore",
            "com.estrongs.android.pop.pro",
            "com.google.android.apps.nbu.files"
    };

    private static final String[] APP_LABELS = {
            "built-in File Manager",
            "Total Commander",
            "ES File Explorer",
            "X-plore File Manager",
            "ES File Explorer Pro",
            "Files by Google"
    };

    /**
     * Package of the file manager app; any unknown type is the built-in one.
     */
    public static String getPackageName(int fileManagerType) {
        // Index 0 is null, so an unknown type gives null, just as the built-in one does.
        if (fileManagerType < 0 || fileManagerType >= PACKAGE_NAMES.length) return PACKAGE_NAMES[0];
        return PACKAGE_NAMES[fileManagerType];
    }

    /**
     * Name of the file manager app as the user reads it.
     */
    public static String getAppLabel(int fileManagerType) {
        // Out-of-range types read as the built-in label, matching getPackageName.
        if (fileManagerType < 0 || fileManagerType >= APP_LABELS.length) return APP_LABELS[0];
        return APP_LABELS[fileManagerType];
    }
}
