/*
 * Downloads the request's URL into a file in the shared output directory on a background thread,
 * while a horizontal progress dialog shows the percent done. The constructor builds the dialog,
 * onPreExecute shows it, doInBackground streams the body and publishes progress, and onPostExecute
 * or onCancelled dismisses it and reports to the task listener. onPostExecute also reports to the
 * request's own listener. A failure is recorded as an ErrorStatus, which callers read after a
 * false result.
 */
package com.ixsanix.game.sdk.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixsanix.game.R;
import com.ixsanix.game.sdk.util.IxsanixUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The progress type carries a percent, and the Boolean result is true only when the whole body was
 * written.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
	private static final String OUTPUT_FILE_DIR = IxsanixUtil.getOutputFileDirectory();
	private static final int BUFFER_SIZE = 4096;
	private static final String REQUEST_METHOD = "GET";

	private DownloadRequest mRequest;
	private ProgressDialog mProgressDialog;
	/**
	 * Full path of the written file; it is also set on the request so its listeners can find the
	 * file.
	 */
	private String mFilePath;
	/**
	 * Stays NONE on success and is set to the failure's category just before doInBackground
	 * returns false.
	 */
	private ErrorStatus mErrorStatus;

	/**
	 * Task-level callbacks kept apart from the request's own listener; it may be null, so each
	 * call is guarded.
	 */
	private DownloadTaskListener mListener;

	public interface DownloadTaskListener {
		void onPreExecute(DownloadTask task);

		void onPostExecute(DownloadTask task, Boolean result);

		void onCancelled(DownloadTask task);
	}

	/**
	 * STORAGE means too little free space, CONNECT means an IOException while connecting or
	 * streaming, and SYSTEM means any other exception.
	 */
	public enum ErrorStatus {
		NONE, SYSTEM, STORAGE, CONNECT,
	}

	public DownloadTask(Context context, DownloadRequest request, DownloadTaskListener listener) {
		mRequest = request;
		mListener = listener;

		mErrorStatus = ErrorStatus.NONE;

		/* init progress dialog */
		mProgressDialog = new ProgressDialog(context);
		// The cast requires the context to be an Activity; that owner is checked before each
		// dismiss.
		mProgressDialog.setOwnerActivity((Activity) context);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		// Back and outside touches cannot close the dialog, so the negative button is the user's
		// only way to stop.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.download_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request's listener is told first, then the task listener, which decides how
				// the task is stopped.
				if (mRequest.getListener() != null) {
					mRequest.getListener().onCancel(mRequest);
				}

				if (mListener != null) {
					mListener.onCancelled(DownloadTask.this);
				}
			}
		});
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		URL url;
		int fileSize;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			url = new URL(mRequest.getUrl());
			urlConnection = (HttpURLConnection) url.openConnection();
			/* set connect parameter */
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestMethod(REQUEST_METHOD);
			urlConnection.setUseCaches(false);
			urlConnection.connect();

			/* get download file size */
			fileSize = urlConnection.getContentLength();

			/* create output directory and check free space */
			File file = new File(OUTPUT_FILE_DIR);
			// The result is ignored, since an existing directory is fine and a real failure
			// surfaces when the output stream is opened.
			file.mkdirs();
			if (!IxsanixUtil.checkFileSize(OUTPUT_FILE_DIR, fileSize)) {
				mErrorStatus = ErrorStatus.STORAGE;
				return false;
			}

			/* set file path */
			mFilePath = OUTPUT_FILE_DIR + mRequest.getFileName();
			// mFilePath is built by string concatenation, so it names the same file as the File
			// below only when the directory string ends with a separator.
			mRequest.setFilePath(mFilePath);

			/* prepare read & write */
			file = new File(file, mRequest.getFileName());
			os = new FileOutputStream(file);
			is = urlConnection.getInputStream();

			/* read & write */
			long total = 0;
			int count = 0;
			byte[] data = new byte[BUFFER_SIZE];
			while (true) {
				if ((count = is.read(data)) == -1) {
					break;
				}
				// Cancellation is checked after each read of up to 4096 bytes, so it takes effect
				// within one chunk. The partial file is deleted, and AsyncTask then runs
				// onCancelled instead of onPostExecute.
				if (isCancelled()) {
					file.delete();
					return false;
				}
				total += count;
				// Percent of fileSize, e.g. 2048 of 8192 bytes gives 25. The long total keeps
				// total * 100 from overflowing int.
				// With no content length (-1) the size is unknown, so no progress is reported.
				if (fileSize > 0) {
					publishProgress((int) (total * 100 / fileSize));
				}
				os.write(data, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mErrorStatus = ErrorStatus.CONNECT;
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			mErrorStatus = ErrorStatus.SYSTEM;
			return false;
		} finally {
			// Runs on every exit, including the storage and cancel returns; a failed close is only
			// logged and does not change the result.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// Reached only after read returned -1 with no exception thrown.
		return true;
	}

	public ErrorStatus getErrorStatus() {
		return mErrorStatus;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A destroyed activity has already removed its dialog's window; dismissing it then throws.
		if (!mProgressDialog.getOwnerActivity().isDestroyed()) {
			mProgressDialog.dismiss();
		}
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (!mProgressDialog.getOwnerActivity().isDestroyed()) {
			mProgressDialog.dismiss();
		}
		// The request's listener hears onSuccess or onFailed before the task listener's
		// onPostExecute runs.
		if (result) {
			if (mRequest.getListener() != null) {
				mRequest.getListener().onSuccess(mRequest);
			}
		} else {
			if (mRequest.getListener() != null) {
				mRequest.getListener().onFailed(mRequest);
			}
		}

		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		/* show progress dialog */
		mProgressDialog.show();

		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// values[0] is the percent from doInBackground, in the 0 to 100 range set by setMax.
		mProgressDialog.setProgress(values[0]);
	}
}
