package com.jalmetec.utilitygeneral3;

import android.content.Context;

/**
 * The app's own root folder on external storage: the default recordings folder.
 */
public class AppDirectory {

    /**
     * @param createIfNull create the folder when it does not exist yet
     */
    public static String get(Context context, boolean createIfNull) {
        // Without createIfNull the path is returned whether or not the folder exists.
        if (createIfNull) {
            FileLocations.ensureFolder(context, FileLocations.FolderType.RECORDINGS_FOLDER);
        }
        return FileLocations.getDefaultFolderPath(context, FileLocations.FolderType.RECORDINGS_FOLDER);
    }
}
