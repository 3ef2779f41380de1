package com.jalmetec.utilitygeneral3;

import android.content.Context;

import java.io.File;

/**
 * Space left on the storage that holds the recordings.
 */
public class StorageInfo {

    /**
     * Free bytes on external storage, 0 when it cannot be read.
     */
    public static long getFreeSpace(Context context) {
        // getUsableSpace gives 0 for a path that names no partition.
        return new File(ExternalStorage.getExternalStoragePath()).getUsableSpace();
    }
}
