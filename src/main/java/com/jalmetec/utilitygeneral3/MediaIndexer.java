package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Keeps the system media index (MediaStore) in step with the files the app adds, moves or
 * deletes, so music players and pickers see the current names.
 */
public class MediaIndexer {

    /**
     * Asks the media scanner to index the file at path.
     */
    public static void addToIndex(Context context, String path) {
        // Null MIME types let the scanner tell the type from the file. The scan runs later, and no
        // callback reports when it ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Asks the media scanner to look at a path whose file was deleted or moved away; the scanner
     * drops the entry of a file that is gone.
     */
    public static void removeFromIndex(Context context, String path) {
        // The same call as adding; the scanner decides by whether the file still exists.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
