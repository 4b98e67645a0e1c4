/*
 * Implements DownloadCallback in call order. onDownloadStart creates the progress dialog that the
 * later calls update and dismiss. On success it launches the package installer on the file; on
 * failure it shows the message id as a toast.
 */
package com.nordenia.wlbmiddleware.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;

import java.io.File;

/**
 * Shows the download's progress, then hands the downloaded APK to the package installer.
 */
public class DownloadInstall implements DownloadCallback {

	private Context mContext;
	private ProgressDialog progressDialog;

	/** The downloaded file is handed in by the task, so only the context is kept. */
	public DownloadInstall(Context context, String apkPath, String apkVersion, int apkCode) {
		this.mContext = context;
	}

	@Override
	public void onDownloadStart(final DownloadAsyncTask task) {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle(R.string.DownloadInstall_sub_title);
		progressDialog.setMessage(mContext.getString(R.string.DownloadInstall_sub_progress));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Max 100 matches the whole percents DownloadAsyncTask publishes.
		progressDialog.setMax(100);
		progressDialog.setCanceledOnTouchOutside(false);
		// Back cancels the download.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling the task makes it report a cancel failure, which dismisses this
				// dialog through onDownloadFail.
				task.cancel(true);
			}
		});
		progressDialog.show();
	}

	@Override
	public void onDownloadProgress(int percent) {
		progressDialog.setProgress(percent);
	}

	@Override
	public void onDownloadSuccess(File file) {
		progressDialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed to start an activity from a context that may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public void onDownloadFail(int msgId) {
		progressDialog.dismiss();
		ToastUtil.showMessage(mContext, msgId);
	}
}
