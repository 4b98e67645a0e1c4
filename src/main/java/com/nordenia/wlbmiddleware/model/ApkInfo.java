/*
 * Holds the details of one downloadable package, set once through the constructor and then only
 * read. There are no setters, so no field changes after construction. Size and version are kept as
 * text; apkCode is the only numeric field.
 */
package com.nordenia.wlbmiddleware.model;

/**
 * An installation package offered for download: where to get it, its version and what it brings.
 */
public class ApkInfo {

	private String downloadUrl;
	private String apkVersion;
	private String apkSize;
	private int apkCode;
	private String apkName;
	private String apkLog;

	public ApkInfo(String downloadUrl, String apkVersion, String apkSize, int apkCode,
			String apkName, String apkLog) {
		this.downloadUrl = downloadUrl;
		this.apkVersion = apkVersion;
		this.apkSize = apkSize;
		this.apkCode = apkCode;
		this.apkName = apkName;
		this.apkLog = apkLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public String getApkSize() {
		return apkSize;
	}

	public int getApkCode() {
		return apkCode;
	}

	public String getApkName() {
		return apkName;
	}

	public String getApkLog() {
		return apkLog;
	}
}
