package com.ixsanix.game.sdk.download;

import android.content.Context;

import com.ixsanix.game.sdk.util.Log;

/**
 * Holds at most one download task; startDownload overwrites the held reference, and
 * cancel/clearTask act only on the task held at that moment.
 */
public final class DownloadClient {
	private static DownloadClient sInstance;
	private DownloadTask mTask;

	private DownloadClient() {

	}

	public static DownloadClient getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadClient();
		}
		return sInstance;
	}

	public void cancel() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	public void clearTask() {
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = null;
	}

	public void startDownload(Context context, DownloadRequest request) {
		try {
			mTask = new DownloadTask(context, request, new DownloadTask.DownloadTaskListener() {

				@Override
				public void onPreExecute(DownloadTask task) {
				}

				@Override
				public void onPostExecute(DownloadTask task, Boolean result) {
					if (!result) {
						switch (task.getErrorStatus()) {
						case NONE:
							break;
						case STORAGE:
							Log.d("### DownloadTask Storage Error");
							break;
						case CONNECT:
							Log.d("### DownloadTask Connect Error");
							break;
						case SYSTEM:
							Log.d("### DownloadTask System Error");
							break;
						default:
							break;
						}
					}
					// Dropping the finished task makes later cancel() calls no-ops for it; a newer
					// task that is held by then stays.
					if (mTask == task) {
						mTask = null;
					}
				}

				@Override
				public void onCancelled(DownloadTask task) {
					// Cancel-button path: this task is cancelled with interruption, so
					// doInBackground sees isCancelled() and deletes its partial file.
					task.cancel(true);
				}
			});

			mTask.execute();
		} catch (Exception e) {
			e.printStackTrace();

			// Failures before the task runs, such as a context that is not an Activity, reach the
			// request listener as onFailed.
			request.getListener().onFailed(request);
		}
	}
}
