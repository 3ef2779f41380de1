package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file, up to a maximum size.
 */
public class FileCopier {

    /**
     * Copies at most maxBytes of source to target, creating the target's folder.
     *
     * @param context unused; callers pass null
     * @return 0 = error, 1 = copied whole, 2 = copied but truncated to maxBytes
     */
    public static int copy(Context context, String source, String target, int maxBytes) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File targetFile = new File(target);
            File parent = targetFile.getParentFile();
            // The mkdirs result is not checked; a folder that cannot be made fails the open below
            // and gives 0.
            if (parent != null) parent.mkdirs();

            in = new FileInputStream(source);
            out = new FileOutputStream(targetFile);
            byte[] buffer = new byte[8192];
            int total = 0;
            int n;
            // Each read asks for no more than the bytes still allowed, so total never passes
            // maxBytes. For 10000 it reads 8192, then 1808. A maxBytes of 0 or less copies
            // nothing.
            while (total < maxBytes && (n = in.read(buffer, 0, Math.min(buffer.length, maxBytes - total))) > 0) {
                out.write(buffer, 0, n);
                total += n;
            }
            // One extra byte tells whole from truncated: end of file gives 1, a byte left gives 2.
            return (in.read() == -1) ? 1 : 2;
        } catch (IOException e) {
            Log.d("UtilityFileCopier", "Error copying " + source + " to " + target + ": " + e);
            return 0;
        } finally {
            // Both streams are closed on every path, including errors.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable stream) {
        try {
            if (stream != null) stream.close();
        } catch (IOException ignore) {
        }
    }
}
