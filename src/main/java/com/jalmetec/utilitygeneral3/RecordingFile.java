package com.jalmetec.utilitygeneral3;

/**
 * Describes a new recording's output: the folder it goes in and its file name without extension.
 */
public class RecordingFile {

	private String folder;
	private String fileName;
	private boolean isPhoneCall;

	public RecordingFile(String folder, String fileName, boolean isPhoneCall) {
		this.folder = folder;
		this.fileName = fileName;
		this.isPhoneCall = isPhoneCall;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFolder() {
		return folder;
	}

	/**
	 * Drops the description once its values have been copied out.
	 */
	public void close() {
		// From here on the getters return null, so callers read both values before calling close.
		folder = null;
		fileName = null;
		isPhoneCall = false;
	}
}
