/*
 * Mutable description of one download: the source URL, a target file path, and a listener for its
 * cancel, failure or success outcome. The file name is not stored but derived from the URL each
 * time it is asked for.
 */
package com.ixsanix.game.sdk.download;

import android.net.Uri;

/**
 * ダウンロードする URL と結果の通知先。ファイル名は URL のパスの最後
 */
public class DownloadRequest {
	private String mUrl;
	private String mFilePath;
	private DownloadRequestListener mListener;

	public interface DownloadRequestListener {
		void onCancel(DownloadRequest request);

		void onFailed(DownloadRequest request);

		void onSuccess(DownloadRequest request);
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public DownloadRequestListener getListener() {
		return mListener;
	}

	public void setListener(DownloadRequestListener listener) {
		mListener = listener;
	}

	public String getFileName() {
		return Uri.parse(mUrl).getLastPathSegment();
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}
}
