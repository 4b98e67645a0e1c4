package com.nordenia.wlbmiddleware.update;

import java.io.File;

/**
 * What a DownloadAsyncTask reports, on the UI thread.
 */
public interface DownloadCallback {

	/** Before the download starts; the task may be cancelled through it. */
	void onDownloadStart(DownloadAsyncTask task);

	/** Percent (0-100) of the file received, when its length is known. */
	void onDownloadProgress(int percent);

	/** The whole file has been written. */
	void onDownloadSuccess(File file);

	/** The download did not complete; msgId is the string resource that says why. */
	void onDownloadFail(int msgId);
}
