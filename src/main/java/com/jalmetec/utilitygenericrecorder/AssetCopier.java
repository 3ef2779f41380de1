/*
 * Copies files packaged as app assets onto the file system, either every entry listed under one
 * asset folder or a single asset saved under a chosen name. Both public methods first create the
 * target folder. They then open each asset through the AssetManager and pass the streams to
 * copyStream, which moves the bytes in 1024-byte chunks. Errors are caught rather than thrown: the
 * folder copy goes on with the next entry, and the single-file copy reports success as a boolean.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalmetec.utilitygeneral3.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    /**
     * Reads until read returns zero or less; -1 marks the end of the stream, and a read of 0 bytes
     * also ends the copy.
     */
    private static void copyStream(InputStream inStream, OutputStream outStream) throws IOException {
        byte[] buffer = new byte[1024];
        int nRead;
        while(true){
            nRead = inStream.read(buffer);
            if(nRead <= 0){
                return;
            }
            outStream.write(buffer, 0, nRead);
        }
    }

    public static void copyAssetDirectory(Context context, String targetDir, String assetDir){
        new File(targetDir).mkdirs();
        final AssetManager assets = context.getResources().getAssets();
        try {
            // An entry that fails to open or write is caught inside the loop, so the loop goes on
            // and the remaining entries are still copied.
            String[] fileList = assets.list(assetDir);
            for (int i = 0; i < fileList.length; i++) {
                try {
                    InputStream inStream = assets.open(assetDir + File.separator + fileList[i]);
                    String outPath = targetDir + File.separator +  fileList[i];
                    OutputStream outStream = new FileOutputStream(outPath);
                    copyStream(inStream, outStream);
                    inStream.close();
                    outStream.flush();
                    outStream.close();
                }
                catch (final Exception e) {
                }
            }
        }
        catch (final Exception e) {
        }
    }

    public static boolean copyAssetFile(Context context, String assetPath, String targetDir, String targetFileName, boolean doNotOverwrite) {
        new File(targetDir).mkdirs();
        final AssetManager assets = context.getResources().getAssets();
        String testPath = targetDir + File.separator + targetFileName;
        // With doNotOverwrite set, an existing target counts as success and the asset is never
        // opened.
        if ((doNotOverwrite) &&
            (FileUtils.exists2(testPath))) {
                return true;
        } // end if ((doNotOverwrite) &&...
        try {
            InputStream inStream = assets.open(assetPath);
            boolean returnValue = true;
            try {
                String outPath = targetDir + File.separator + targetFileName;
                OutputStream outStream = new FileOutputStream(outPath);
                copyStream(inStream, outStream);
                inStream.close();
                // Setting inStream to null marks it as already closed, so the check after the
                // inner try closes it only when the copy failed part way.
                inStream = null;
                outStream.flush();
                outStream.close();
            } catch (final Exception e) {
                returnValue = false;
            }
            if (inStream != null) {
                inStream.close();
            }
            return returnValue;
        } catch (final Exception e) {
        }
        return false;
    }

}
