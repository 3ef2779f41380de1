package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** 
 * Helpers for testing, creating and deleting files and folders.
 */
public class FileUtils
{	


////////////////////////////////////////////////////////////////
//PUBLIC
////////////////////////////////////////////////////////////////

    /**
     * TEST if a folder or file is writable.
     * An existing path counts as writable; otherwise the file is
     * created (and left in place) to test it.
     *
     * @param path
     * @return
     */
	public static boolean isWritable(String path)
	{

        // Any existing path returns true, whether file or folder and whatever its permissions.
        File f = new File(path);

        //it YES it is writable
        if (f.exists()) return true;

        //it is not yet existent THEN ASSUME FILE
        boolean bFileOk = true;
        OutputStream bos = null;
        try
		{
			// Append mode keeps the contents of an existing file. Here the path is new, so this
			// creates an empty file that is left behind.
			bos = new FileOutputStream(f, true);
			bos.close();
		} catch (FileNotFoundException e)
		{
			bFileOk = false;
		} catch (IOException e)
		{
			bFileOk = false;
		}

		if (bFileOk == false) {
            Log.d("UtilityFileUtils", path + "is not writable");
        }
			
		return bFileOk;
	}

	/** 
	 * Makes a folder (directory)
	 * also makes intermediary folders
	 * 
	 * @return True if the folder was created, else false.
	 * 
	 */
	public static boolean makeDirs(String name)
	{

		File file = new File(name);

		// Returns false if the folder already exists, so false does not by itself mean failure.
		return file.mkdirs();
	}
	/**
	 * true if path is indeed a folder
	 * @param name
	 * @return
	 */
	public static boolean isDirectory2(String name)
	{
			File folder = new File(name);
			return folder.isDirectory();
	}


	/**
	 * true if path is indeed a file or a folder
	 * @param fileOrFolderPath
	 * @return
	 */
	public static boolean exists2(String fileOrFolderPath)
	{
			File location = new File(fileOrFolderPath);
			return location.exists();
	}

	/**
	 * true if the path has none of the characters that file names on storage cannot hold
	 * (control characters and \ : * ? " < > |); the folder separator is allowed.
	 */
	public static boolean isValidName(String fileOrFolderPath)
	{
		for (int i = 0; i < fileOrFolderPath.length(); i++)
		{
			char c = fileOrFolderPath.charAt(i);
			if (c < 0x20 || "\\:*?\"<>|".indexOf(c) >= 0) return false;
		}
		return true;
	}

	/**
	 * Same as isWritable, including creating an empty file when the path is missing.
	 */
	public static boolean canWrite(String folder)
	{

		return isWritable(folder);
	}

    /**
     * Delete a file, and removes reference from Media Scanner
     * @param fileToDelete
     * @return
     */
    public static boolean deleteFile(Context context, String fileToDelete)
    {
        // Returns false for null, for a missing path, or when the delete fails; the media entry is
        // removed only after a successful delete.
        if (fileToDelete == null) return false;

		try
		{
            File file = new File(fileToDelete);
            if (file.exists())
            {
                boolean r = file.delete();
                if (r) MediaIndexer.removeFromIndex(context, fileToDelete);
                return r;
            }
		}
        catch (NullPointerException ignore)
        {
            return false;
        }

        return false;
    }
}
