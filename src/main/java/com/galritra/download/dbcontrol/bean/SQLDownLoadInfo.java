/*
 * Holds one download task as plain getters and setters; DownLoadManager.addTask fills in the
 * identity and paths once, and the running task keeps updating the sizes that listeners read.
 */
package com.galritra.download.dbcontrol.bean;

/**
 * One download task: where from, where to, for whom, and how far it got.
 */
public class SQLDownLoadInfo {
	private String taskID;
	private String userID;
	private String url;
	private String fileName;
	private String filePath;
	/**
	 * Total bytes, found as bytes already on disk plus the reply's Content-Length, e.g. 1000
	 * resumed plus 500 gives 1500; it is 0 while the length is unknown.
	 */
	private long fileSize;
	/**
	 * Bytes in the temporary file so far, including bytes kept from a resumed download.
	 */
	private long downloadSize;

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
}
