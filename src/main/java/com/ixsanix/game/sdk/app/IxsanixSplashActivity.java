/*
 * Launch screen that checks connectivity, loads the SDK endpoints on a background thread, then
 * either shows a maintenance notice or goes on to auto-login through the inherited auth flow.
 * Interactive and automatic auth results both reach onAuthSuccess or onAuthFailed. On success it
 * stores the session and tokens, initialises the user if the endpoints loaded, and then either
 * shows the update dialog or starts the configured main activity through complete. Every outcome
 * except the offline dialog ends in complete or finish. When the device is offline mSplash is
 * never set.
 */
package com.ixsanix.game.sdk.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.support.Main;
import com.ixsanix.game.R;
import com.ixsanix.game.sdk.IxsanixSdk;
import com.ixsanix.game.sdk.auth.IxsanixAuthActivity;
import com.ixsanix.game.sdk.core.IxsanixSdkCore;
import com.ixsanix.game.sdk.download.DownloadClient;
import com.ixsanix.game.sdk.download.DownloadRequest;
import com.ixsanix.game.sdk.event.IxsanixEventBase;
import com.ixsanix.game.sdk.event.IxsanixEventSplash;
import com.ixsanix.game.sdk.util.IxsanixUtil;
import com.ixsanix.game.sdk.util.Log;
import com.ixsanix.lib.auth.entity.UserInfo;

import java.io.File;
import java.util.HashMap;

public class IxsanixSplashActivity extends IxsanixAuthActivity {

    /**
     * Receives the splash lifecycle, error and completion events; it is assigned only on the
     * online path.
     */
    private IxsanixEventBase mSplash = null;
    /**
     * Set only after initializeEndpoints returns, on the worker thread. It stops SdkInitializeJob
     * from running again and decides whether onAuthSuccess initialises the user.
     */
    private boolean isInitializedEndpoints = false;

    /**
     * The job calls one of these on whatever thread it finishes on (the worker thread here), so
     * any UI work must be posted to the main thread.
     */
    private interface JobCallback<T> {
        void onSuccess(T response);

        void onError(Exception error);
    }

    private interface Job<T, TResult> {
        void start(T input, JobCallback<TResult> callback);
    }


    /**
     * Loads the endpoints once per activity instance, ignoring its input. If they are already
     * loaded, start does nothing and neither callback runs.
     */
    private class SdkInitializeJob implements Job<Object, Boolean> {

        @Override
        public void start(Object input, final JobCallback<Boolean> callback) {
            if (!isInitializedEndpoints) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Network work runs off the UI thread. Any exception is caught, so
                            // every failure reaches onError instead of crashing the thread.
                            IxsanixSdkCore.initializeEndpoints(getApplicationContext());
                            isInitializedEndpoints = true;

                            if (callback != null) {
                                // The Boolean passed is always false, and the caller does not read
                                // it.
                                callback.onSuccess(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    }
                };
                thread.start();
            }
        }
    }

    @Override
    protected int getThemeColor() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Main.Start(this);

        String m = "TW9kIGJ5IExJVEVBUEtTICYgOU1PRC5DT00=";
        String s = new String(Base64.decode(m, Base64.DEFAULT));
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();

        super.onCreate(savedInstanceState);

        // ネットワークの接続チェック
        if (IxsanixUtil.checkNetworkConnect(getApplicationContext())) {
            setContentView(R.layout.activity_logo);
            getSupportActionBar().hide();

            mSplash = IxsanixEventSplash.getInstance();

            // Both callbacks run on the worker thread. showMaintenanceDialog posts itself to the
            // UI thread, and the login branch is posted explicitly below.
            new SdkInitializeJob().start(null, new JobCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean response) {
                    if (IxsanixSdkCore.getSettings().isMaintenance()) {
                        // メンテナンス情報があるので表示
                        showMaintenanceDialog();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hook for subclasses. The base version returns true, so
                                // auto-login always runs unless it is overridden.
                                if (firstStartCheck()) {
                                    runAutoLogin();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception error) {
                    // The message is the endpoint-initialisation string followed directly by the
                    // exception text. complete(false) then closes the splash without launching the
                    // game.
                    mSplash.onError(new RuntimeException(getString(R.string.error_msg_endpoint_initialize) + error.getMessage(), error));
                    complete(false);
                }
            });

            mSplash.onCreate();
            // The property is process-wide and each online onCreate appends again. For example, a
            // second launch in the same process gives the original agent followed by the marker
            // twice.
            System.setProperty("http.agent", System.getProperty("http.agent") + " Ixsanix Android SDK");
        } else {
            // オフラインの場合はこちらの処理
            showNetworkDialog();
        }
    }

    @Override
    public void onDestroy() {
        // オフライン時は mSplash が未設定
        if (mSplash != null) {
            mSplash.onDestroy();
        }

        // Clears the task held by the shared DownloadClient before the activity is torn down,
        // including one started from the update dialog.
        DownloadClient.getInstance().clearTask();
        super.onDestroy();
    }

    /**
     * false only finishes this screen. true also starts the class named by the mainActivity
     * setting.
     */
    private void complete(boolean successToStart) {
        if (successToStart) {
            // Intentの実行!
            String mainClassName = IxsanixSdk.getSettings().getMainClassName();
            Class<?> mainClass = null;
            try {
                mainClass = Class.forName(mainClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            Intent i = new Intent(this, mainClass);
            startActivity(i);
        }

        // Runs on both branches, so the splash never stays in the back stack.
        finish();
    }

    /**
     * メンテナンス中の場合のダイアログを表示
     */
    private void showMaintenanceDialog() {
        // Called from the worker-thread callback, so the dialog is built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(IxsanixSplashActivity.this);
                builder.setTitle(getResources().getString(R.string.maintenance_title));
                String message = IxsanixSdkCore.getMaintenanceConfig().getMessage();
                // An empty server message falls back to the default maintenance text. The dialog
                // cannot be dismissed, and OK finishes without starting the game.
                if (!message.isEmpty()) {
                    builder.setMessage(message);
                } else {
                    builder.setMessage(getResources().getString(R.string.maintenance_message));
                }
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * ネットワーク接続系のトラブル用ダイアログ表示
     */
    private void showNetworkDialog() {
        // Called from onCreate on the UI thread, so no posting is needed. OK sends the task to the
        // background and kills the process; there is no retry.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.server_network_dialog_title));
        builder.setMessage(getResources().getString(R.string.server_network_dialog_message));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveTaskToBack(true);    //バッググラウンドに送る
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }

    /**
     * アップデート時に表示するダイアログを出す
     */
    private void showUpdateDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(IxsanixSplashActivity.this);

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.update_dialog_layout, findViewById(R.id.update_dialog_root));

                // 表示するキャンセルボタンのテキスト
                int negativeId;

                // Forced update: the checkbox stays hidden and the negative button shows the
                // finish text. Optional update: the checkbox is shown, ticked if the user opted
                // out of the next prompt earlier.
                if (IxsanixSdkCore.getVersionConfig().isForceUpdate()) {
                    negativeId = R.string.update_finish;
                } else {
                    // チェックボックスを表示
                    layout.findViewById(R.id.update_dialog_checkbox).setVisibility(View.VISIBLE);
                    ((CheckBox) layout.findViewById(R.id.update_dialog_checkbox)).setChecked(!IxsanixUtil.isShowNextUpdateDialog(getApplicationContext()));
                    negativeId = R.string.update_later;
                }

                ((TextView) layout.findViewById(R.id.update_dialog_description)).setText(IxsanixSdkCore.getVersionConfig().getDescription());

                builder.setView(layout);
                builder.setTitle(R.string.update_title);
                builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checkbox state is saved even in forced mode, where it is hidden.
                        // Then complete(!force) runs: a forced update closes without launching,
                        // and an optional one launches the game.
                        boolean isChecked = ((CheckBox) layout.findViewById(R.id.update_dialog_checkbox)).isChecked();
                        IxsanixUtil.setShowNextUpdateDialog(getApplicationContext(), !isChecked);
                        complete(!IxsanixSdkCore.getVersionConfig().isForceUpdate());    // 強制アップデートでなければログインできるようにする
                    }
                });
                builder.setPositiveButton(R.string.update_run, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Downloads the installer from the configured update URL. Each listener
                        // outcome ends in complete, so the splash closes whether the download
                        // succeeds, fails or is cancelled.
                        DownloadRequest downloadRequest = new DownloadRequest();
                        downloadRequest.setUrl(IxsanixSdkCore.getVersionConfig().getUpdateUrl());
                        downloadRequest.setListener(new DownloadRequest.DownloadRequestListener() {

                            @Override
                            public void onCancel(DownloadRequest request) {
                                Log.d("#### DownloadRequest cancel");
                                // A cancelled download turns the prompt back on for the next
                                // launch, whatever the checkbox said.
                                IxsanixUtil.setShowNextUpdateDialog(getApplicationContext(), true);
                                complete(!IxsanixSdkCore.getVersionConfig().isForceUpdate());    // 強制アップデートでなければログインできるようにする
                            }

                            @Override
                            public void onFailed(DownloadRequest request) {
                                Log.d("#### DownloadRequest failed");
                                complete(false);
                            }

                            @Override
                            public void onSuccess(DownloadRequest request) {
                                Log.d("#### DownloadRequest Success");
                                // 実行
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // file URI はアプリの外に出せないので FileProvider の content URI で渡す
                                intent.setDataAndType(FileProvider.getUriForFile(IxsanixSplashActivity.this, getPackageName() + ".fileprovider",
                                        new File(request.getFilePath())), "application/vnd.android.package-archive");
                                // Lets the package installer read the content URI. The authority
                                // is the package name plus ".fileprovider".
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                                // 実行後は閉じる
                                complete(false);
                            }

                        });
                        DownloadClient downloadClient = DownloadClient.getInstance();
                        downloadClient.startDownload(IxsanixSplashActivity.this, downloadRequest);
                    }

                });
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    /**
     * 初期起動かのチェック用ロジック
     *
     * @return true の場合は普通に進む
     */
    protected boolean firstStartCheck() {
        // Default start check: it always lets startup continue.
        return true;
    }

    /**
     * ログイン後に呼ばれる、ログイン後に実行したい処理があるなら、こちらを使う
     */
    protected void firstLoginCheck() {
    }

    /**
     * Interactive and automatic auth share the same success and failure handling below.
     */
    @Override
    public void onIxsanixAuthSuccess(String sessionId, String mobileapiAccessToken, String mobileapiRefreshToken) {
        onAuthSuccess(sessionId, mobileapiAccessToken, mobileapiRefreshToken);
    }

    @Override
    public void onIxsanixAuthFailed(String response) {
        onAuthFailed(response);

    }

    @Override
    public void onIxsanixAutoAuthSuccess(String sessionId, String mobileapiAccessToken, String mobileapiRefreshToken) {
        onAuthSuccess(sessionId, mobileapiAccessToken, mobileapiRefreshToken);
    }

    @Override
    public void onIxsanixAutoAuthFailed(String response) {
        onAuthFailed(response);
    }

    /**
     * Formats the auth-failed string with the current auth status and the raw response, marks the
     * result as cancelled, and closes without launching.
     */
    public void onAuthFailed(String response) {
        setResult(RESULT_CANCELED);
        mSplash.onError(new Exception(String.format(getString(R.string.error_msg_auth_failed), getAuthStatus(), response)));
        complete(false);
    }

    /**
     * The session id and both tokens are stored before anything else, so they are available to the
     * user setup and to the main activity started later.
     */
    public void onAuthSuccess(String sessionId, String mobileapiAccessToken, String mobileapiRefreshToken) {
        setResult(RESULT_OK);
        // 認証セッションを保存しておく
        IxsanixSdkCore.getSettings().setSessionId(sessionId);
        IxsanixSdkCore.getSettings().setMobileapiAccessToken(mobileapiAccessToken);
        IxsanixSdkCore.getSettings().setMobileapiRefreshToken(mobileapiRefreshToken);

        // エンドポイント系が取得できていることを確認
        if (isInitializedEndpoints) {
            // User setup and the completion event happen only when the endpoints have loaded.
            // Otherwise the flow still goes on to the update check.
            UserInfo userInfo = new UserInfo(getApplicationContext());
            IxsanixSdkCore.initializeUser(userInfo);
            mSplash.onComplete(new HashMap<>());
        }

        // Subclass hook; it runs on every successful login, before the update check.
        firstLoginCheck();

        // 次回や強制アップデートのチェック
        if (IxsanixUtil.isShowUpdateDialog(getApplicationContext())) {
            // When IxsanixUtil reports that an update prompt is due, launching waits on the
            // dialog; otherwise the game starts at once.
            showUpdateDialog();
        } else {
            complete(true);
        }
    }

}
