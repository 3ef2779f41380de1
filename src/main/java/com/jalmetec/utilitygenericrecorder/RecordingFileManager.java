package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.FileLocations;
import com.jalmetec.utilitygeneral3.MediaIndexer;
import com.jalmetec.utilitygeneral3.RecorderPrefs;

import java.io.File;

/**
 * RecordingFileManager
 * <p>
 * Utility class for moving recording files and resolving their names,
 * extensions and formats.
 */
public class RecordingFileManager {
	// -----------------------------------------------------------------------------
	// Folder Operations
	// -----------------------------------------------------------------------------

	/**
	 * Moves the last recording to a specific folder (Trash/Favorites/Cloud).
	 *
	 * @param ctx The context
	 * @param destination The destination type: 1 = Trash, 2 = Favorites, 3 = Cloud
	 * 
	 * @return int status value: -2 = unknown error, -1 = no last recording, 0 = already there, 1 success
	 */
	public static int moveLastRecording(Context ctx, int destination, PreferenceUtils prefs) {
		// Read before the no-recording check; all later path comparisons and the move use this
		// value.
		final String originalPath = RecorderPrefs.getRecentFileName(ctx);

		// no recording to act on
		if (RecorderPrefs.isRecentFileEmpty(ctx)) {
			// Messages go through showMessage on the application's RecorderIntents; when none
			// exists, the message is dropped and -1 is still returned.
			RecorderIntents voe = RecorderApplication.voiceEffectsOf(ctx);
			if (voe != null) {
				voe.showMessage(ctx.getString(R.string.primary_usermsg_renamefile_record_something_first));
			}
			return -1;
		}

		final String recordingsFolderPath = RecorderPrefs.getCreatedInFolder(ctx);

		// must exist
		File fileAtHand = new File(originalPath);
		// A saved path whose file was deleted is handled like having no recording.
		if (fileAtHand.exists() == false) {
			RecorderIntents voe = RecorderApplication.voiceEffectsOf(ctx);
			if (voe != null) {
				voe.showMessage(ctx.getString(R.string.primary_usermsg_renamefile_record_something_first));
			}
			return -1;
		}

		// Get the filename: everything after the last slash
		String filename = fileAtHand.getName();
		if (filename == null) {
			return -2;
		}

		// Get the destination path
		String destFolderPath = getTargetFolder(ctx, recordingsFolderPath, destination, prefs);
		if (destFolderPath == null) {
			return -2;
		}

		String destFilePath = destFolderPath + File.separator + filename;
		// Plain string comparison: a path that differs only in spelling (for example a doubled
		// slash) is not treated as already there.
		if (destFilePath.equals(originalPath)) {
			// already there
			return 0;
		}

		// create the destination folder if it does not exist
		try {
			File fdestfolder = new File(destFolderPath);
			// mkdirs() result is ignored; if the folder cannot be made, the rename below fails and
			// gives -2.
			fdestfolder.mkdirs();
		} catch (NullPointerException e)  {
			return -2;
		}

		// moveFile returns only 1 or -2, so in practice the saved path is updated only after a
		// successful move.
		int retVal = moveFile(ctx, originalPath, destFilePath);
		if (retVal != -2) { // success or already there
			// indicate that the last recording, if any, is now at a new path
			RecorderPrefs.setRecentFileName(ctx, destFilePath);
		}	


		// Tell user what happened
		String toastStr = null;
		// Only 1 or -2 can arrive here; the 0 and -1 messages for retVal are never chosen on this
		// path.
		if (destination == 1) { // Trash
			if (retVal == 1) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_trash_successful);
			} else if (retVal == 0) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_trash_alreadythere);
			} else if (retVal == -1) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_trash_norecording);
			} else if (retVal == -2) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_trash_failure);
			}
		} else if (destination == 2) { // Favorites
			if (retVal == 1) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_favorites_successful);
			} else if (retVal == 0) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_favorites_alreadythere);
			} else if (retVal == -1) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_favorites_norecording);
			} else if (retVal == -2) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_favorites_failure);
			}
		} else if (destination == 3) { // Cloud
			if (retVal == 1) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_cloud_successful);
			} else if (retVal == 0) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_cloud_alreadythere);
			} else if (retVal == -1) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_cloud_norecording);
			} else if (retVal == -2) {
				toastStr = ctx.getString(R.string.toast_actiononlastrecording_cloud_failure);
			}
		}

		if (toastStr != null) {
		    RecorderIntents voe = RecorderApplication.voiceEffectsOf(ctx);
		    if (voe != null) {
		        voe.showMessage(toastStr);
		    }
		}

		return retVal;
	}

	// -----------------------------------------------------------------------------
	// Path Operations
	// -----------------------------------------------------------------------------

	/**
	 * Get file name without the path.
	 * Example:
	 *   /sdcard/music/test.mp3 → "test.mp3"
	 */
	public static String getFileName(Context ctx, String path) {
		if (path == null) return null;

		File f = new File(path);
		String name = f.getName();
		if (name == null) return null;

		return name;
	}

	/**
	 * Get file extension with dot included.
	 *  Example:
	 *   /sdcard/music/test.mp3 → ".mp3"
	 */
	public static String getFileExtension(Context ctx, String path) {
		return extractExtension(path);
	}

	/**
	 * Returns the path with a "-x-N" counter appended to, or incremented in, the base name:
	 * <p>Example:
	 * <br>/sdcard/music/test.mp3 → "/sdcard/music/test-x-1.mp3"
	 * <br>/sdcard/music/test-x-1.mp3 → "/sdcard/music/test-x-2.mp3"
	 * <br>/sdcard/music/test-x-99.mp3 → "/sdcard/music/test-x-100.mp3"
	 */
	public static String getNumberedFileName(Context ctx, String path) {
		String baseName = getBaseName(ctx, path);
		if (baseName == null) {
			baseName = baseName + "-x-" + "1";
		} else {
			int len = baseName.length();
			String nnn;
			int dashIndex = baseName.lastIndexOf("-x-");
			if (dashIndex < 0) {
				nnn = null;
			} else {
				int startIndex = dashIndex + "-x-".length();
				if (startIndex >= len) {
					nnn = null;
				} else {
					try {
						String basePart = baseName.substring(0, startIndex);
						String nnnPart = baseName.substring(startIndex);
						try {
							// Integer.parseInt also accepts a sign, so "-x-+5" parses as 5 and
							// becomes "-x-6".
							int number = Integer.parseInt(nnnPart);
							if (number < 1)
								nnn = null;
							else
								nnn = basePart + String.valueOf(number + 1);
						} catch (NumberFormatException e) {
							nnn = null;
						}
					} catch (IndexOutOfBoundsException e) {
						nnn = null;
					}
				}
			}
			if (nnn == null) {
				baseName = baseName + "-x-" + "1";
			} else
				baseName = nnn;
		}
		return replaceBaseName(path, baseName);
	}

	/**
	 * Get original directory containing the file:
	 * <p>Example:
	 * <br>/sdcard/music/test.mp3 → "/sdcard/music"
	 */

	private static String getParentDirectory(String path) {
		if (path == null) return null;

		// Returns "" when there is no separator, so replaceBaseName then yields a path starting
		// with the separator.
		int lastSlash = path.lastIndexOf(File.separator);

		if (lastSlash == -1) {
			// current directory
			return "";
		}

		return path.substring(0, lastSlash);
	}

	/**
	 * Parse extension with dot included:
	 * <p>Examples:
	 * <br>/sdcard/music/test.mp3 → ".mp3"
	 * <br>/sdcard/music/test → ""
	 */
	private static String extractExtension(String path) {
		if (path == null) return null;

		int dot = path.lastIndexOf('.');
		if (dot == -1) {
			return "";
		}

		// Ensure dot belongs to filename, not folder
		int slash = path.lastIndexOf(File.separator);
		// A dot in a folder name does not count: "/a.b/c" gives "".
		if (slash >= dot) {
			return "";
		}

		return path.substring(dot);
	}

	// -----------------------------------------------------------------------------
	// Recording Files Operations
	// -----------------------------------------------------------------------------

	public static String getCompressionDescription(Context ctx, boolean isPhoneCallRecording, PreferenceUtils prefs) {
		// Wav is the result both when prefs is null and for any compression type other than 1 or
		// 0.
		String retval = "Wav uncompressed";

		if (prefs == null) {
			return retval;
		}
		
		int comptype;
		if (isPhoneCallRecording == false) {
			comptype = CompressionTypes.getCompressionType(ctx);
		} else {
			comptype = CallCompressionTypes.getCompressionType(ctx);
		}

		// 1 = mp3, 0 = ogg, otherwise wav
		if (comptype == 1) {
			retval = "Mp3 compression";
		} else if (comptype == 0) {
			retval = "Ogg compression";
		}
		return retval;
	}

	/**
	 * Returns the short format name for the current compression setting.
	 */
	public static String getCompressionLabel(Context ctx, boolean isPhoneCallRecording, PreferenceUtils prefs) {
		String retval = "Wav";

		if (prefs == null) {
			return retval;
		}
		
		int comptype;
		if (isPhoneCallRecording == false) {
			comptype = CompressionTypes.getCompressionType(ctx);
		} else {
			comptype = CallCompressionTypes.getCompressionType(ctx);
		}

		if (comptype == 1) {
			retval = "Mp3";
		} else if (comptype == 0) {
			retval = "Ogg";
		}
		return retval;
	}


	/**
	 * With daily folders and trash off, Trash and Favorites go under the main recordings folder
	 * instead of the given one; Cloud always uses the cloud folder.
	 */
	private static String getTargetFolder(Context ctx, String recordingsFolderPath, int destination, PreferenceUtils prefs) {

		String destFolderPath = null;
		String musicFolder = FileLocations.getFolder(ctx, FileLocations.FolderType.RECORDINGS_FOLDER);
		String cloudFolder = FileLocations.getFolder(ctx, FileLocations.FolderType.CLOUD_FOLDER);
		String destParentFolderPath = recordingsFolderPath;
		if (PreferenceUtils.getDailyTrashFolders(prefs) == false) {
			// then just assume all destination is the music/parent folder
			destParentFolderPath = musicFolder;
		}

		if (destination == 1) { // Trash
			if (destParentFolderPath == null) {
				return null;
			}
			destFolderPath = destParentFolderPath + File.separator + "Trash";
		} else if (destination == 2) { // Favorites
			if (destParentFolderPath == null) {
				return null;
			}
			destFolderPath = destParentFolderPath + File.separator + "Favorites";
		} else if (destination == 3) { // Cloud
			destFolderPath = cloudFolder;
		} else {
			return null;
		}
		return destFolderPath;
	}

	/** tries to move a file, return constants: -2 = error,
	 * 1 = success (also when both paths are the same file).
	 */

	public static int moveFile(
			Context ctx,
			String originalPath,
			String newFilePath) {

		if (originalPath == null) {
			return -2;
		}
		if (newFilePath == null) {
			return -2;
		}

		try {
			File originalFile = new File(originalPath);
			File newFile = new File(newFilePath);

			// File.equals compares abstract paths only, so two different spellings of the same
			// file still go on to renameTo.
			if (originalFile.equals(newFile)) {
				return 1;
			}
			
			// renameTo may fail across storage volumes; nothing is copied, the original stays in
			// place, and -2 is returned.
			boolean retBool = originalFile.renameTo(newFile);
			if (retBool == false) {
				return -2;
			}

			// update the media index for the new and the old path
			MediaIndexer.addToIndex(ctx, newFilePath);
			MediaIndexer.removeFromIndex(ctx, originalPath);

			// return success
			return 1;
		} catch (NullPointerException e)  {
			return -2;
		}
	}

	public static String getBaseName(Context ctx, String path) {
		String result = extractBaseName(path);
		return result;
	}

	/**
	 * Replaces base name (filename without extension).
	 * Example:
	 *   "/sdcard/music/test.mp3", "track2" → "/sdcard/music/track2.mp3"
	 */
	public static String replaceBaseName(String path, String newBase) {
		String parent = getParentDirectory(path);
		String ext = extractExtension(path); // includes dot

		return parent + File.separator + newBase + ext;
	}

	/**
	 * Parse base name (filename without extension):
	 * <p>Examples:
	 * <br>/sdcard/music/test.mp3 → "test"
	 * <br>/sdcard/music/.mp3 → "" the empty extension case
	 * <br>/sdcard/music/test → "test" no extension case
	 */
	private static String extractBaseName(String path) {
		if (path == null) return null;

		int dot = path.lastIndexOf('.');
		int slash = path.lastIndexOf(File.separator);

		// If no extension or extension belongs to folder,
		// return entire filename
		if (slash >= dot) {
			return path.substring(slash + 1);
		}

		return path.substring(slash + 1, dot);
	}

	
	
	// returns true if the file with the current format's extension exists
	public static boolean recordingExists(Context ctx, String basefilepathWOExt, boolean isPhoneCallRecording, PreferenceUtils prefs) {
		// Joins with its own dot, so the base path must not already end in one.
		final String originalPath = basefilepathWOExt + "." + getFileExtensionFor(ctx, isPhoneCallRecording, prefs);
		File file = new File(originalPath);
		// Check if the file exists

		boolean retval = false;
		if (file.exists()) {
			retval = true;
		}
		return retval;
	}

	public static String getFileExtensionFor(Context ctx, boolean isPhoneCallRecording, PreferenceUtils prefs) {
		
		String retval = "wav";

		if (prefs == null) {
			return retval;
		}
		
		int comptype;
		if (isPhoneCallRecording == false) {
			comptype = CompressionTypes.getCompressionType(ctx);
		} else {
			comptype = CallCompressionTypes.getCompressionType(ctx);
		}

		if (comptype == 1) {
			retval = "mp3";
		} else if (comptype == 0) {
			retval = "ogg";
		}

		return retval;
	}

	public static String getFormatName(int compressionType) {
		if (compressionType == 1) {
			return "Mp3";
		} else if (compressionType == 0) {
			return "Ogg";
		}
		return "Wav";
	}

	public static String getCompressionDescriptionFor(int compressionType) {
		if (compressionType == 1) {
			return "Mp3 compression";
		} else if (compressionType == 0) {
			return "Ogg compression";
		}
		return "Wav uncompressed";
	}
}
