/*
 * Static helpers for the SDK: storage and network checks, version-update decisions, host and
 * endpoint lookup per environment, string and map helpers, and the update dialog. In the update
 * flow, isShowUpdateDialog compares the configured version code with the installed one from
 * getVersionCode and consults the saved preference. showUpdateDialog then downloads the new
 * package and hands it to the system installer. The environment switches share one set of names,
 * and any other value selects the default hosts.
 */
package com.ixsanix.game.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixsanix.game.R;
import com.ixsanix.game.sdk.IxsanixSdk;
import com.ixsanix.game.sdk.core.IxsanixSdkCore;
import com.ixsanix.game.sdk.download.DownloadClient;
import com.ixsanix.game.sdk.download.DownloadRequest;
import com.ixsanix.game.sdk.view.IxsanixNavigationView;

import java.io.File;
import java.util.Map;

/**
 * ユーティリティー
 */
public final class IxsanixUtil {

    private IxsanixUtil() {
        // インスタンス化禁止
    }

    /** SharedPreferences に保持する設定キー */
    public static final class Preferences {
        /**
         * Preference file read by isShowNextUpdateDialog and written by setShowNextUpdateDialog.
         */
        public static final String PREF_NAME = "ixsanix_pref";
        public static final String PREF_KEY_IS_SHOW_UPDATE = "isShowUpdate";
        public static final String PREF_KEY_IS_FIRST_START = "isFirstStart";
    }

    /**
     * １つのファイルのサイズをチェック
     *
     * @param path
     * @param fileSize
     *            ファイルサイズ
     * @return true あり、false なし
     */
    public static boolean checkFileSize(String path, long fileSize) {
        // A null or empty-like path, as isEmpty defines it, reports no room without touching the
        // file system.
        if (isEmpty(path)) {
            return false;
        }
        StatFs stats = new StatFs(path);
        // Casting before multiplying keeps the product in long, so large volumes do not overflow
        // int.
        long available = (long) stats.getBlockSize() * stats.getAvailableBlocks();
        // Both sides are truncated to whole KiB before comparing; for example, a 2047-byte file
        // against 1024 free bytes gives 1 <= 1, so the result is true.
        return (fileSize / 1024) <= (available / 1024);
    }

    /**
     * ネットワーク 接続確認
     *
     * @param context
     * @return true 接続 false 未接続
     */
    public static boolean checkNetworkConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network means no connection.
        if (network != null) {
            return network.isConnected();
        }
        return false;
    }

    /**
     * アップデート確認
     *
     * @param context
     * @return true  アップデートあり false アップデートなし
     */
    public static boolean checkUpdateVersion(Context context) {
        // True only when the configured code is greater. Since getVersionCode returns -1 on
        // failure, any configured code of 0 or more then counts as newer.
        return IxsanixSdkCore.getVersionConfig().getCode() > getVersionCode(context);
    }

    public static String getCookieDomain() {
    	// Cookies use the same host as the menu for the current environment and adult setting.
    	return getMenuDomain(IxsanixSdk.getSettings().getEnvironment(), IxsanixSdk.getSettings().isAdult());
    }

    public static String getCookieDomainKeyValue() {
    	return "domain=.portal.example"; // fixed value
    }

    public static String getCookieIdKey() {
    	return "JOHRENID"; // JOHRENID is a fixed value
    }

    public static String getGoldPurchaseUrl(String host) {
    	// The host is inserted between the https scheme and the path, so it must not carry a
    	// scheme itself.
    	return String.format("https://%s/members/cart/purchase/gold/", host);
    }

    public static <TKey> int getInt(Map<TKey, ?> map, TKey key, int defVal) {
    	// A missing key or a null value gives defVal; a value that is not an Integer, such as a
    	// Long, throws ClassCastException.
    	Integer val = (Integer)map.get(key);
    	return val == null ? defVal : val.intValue();
    }

    /** @return envに応じたapi通信先URL */
    public static String getIxsanixApiEndpoint(String env) {
    	// A switch on a null string throws NullPointerException, so env must be set; unrecognized
    	// names fall through to the default endpoint.
    	switch (env) {
    	case "develop":
            return "https://mobileapi.nt3.devportal.example";
        case "staging":
            return "https://mobileapi.stg-portal.example";
        case "sandbox":
            return "https://sbox-mobileapi.portal.example";
        case "sbox-develop":
            return "https://sbox-mobileapi.nt3.devportal.example";
        case "sbox-staging":
            return "https://sbox-mobileapi.stg-portal.example";
        default:
            return "https://mobileapi.portal.example";
        }
    }

    public static String getJsInterfaceName() {
    	return "ixsanix";
    }

    /**
     * Each environment has a general host and an adult host, chosen by isAdult.
     */
    public static String getMenuDomain(String env, boolean isAdult) {
    	switch (env) {
    	case "develop":
            return isAdult ? "www.nt3.devportal-games.example" : "www.nt3.devportal.example";
        case "staging":
            return isAdult ? "www.stg-portal-games.example" : "www.stg-portal.example";
        case "sandbox":
            return isAdult ? "sbox-www.portal-games.example" : "sbox-www.portal.example";
        case "sbox-develop":
            return isAdult ? "sbox-www.nt3.devportal-games.example" : "sbox-www.nt3.devportal.example";
        case "sbox-staging":
            return isAdult ? "sbox-www.stg-portal-games.example" : "sbox-www.stg-portal.example";
        default:
            return isAdult ? "www.portal-games.example" : "www.portal.example";
        }
    }

    public static IxsanixNavigationView getNavigationView(View parent) {
        // The parent itself is only a fallback: the loop below replaces it with the first match
        // found depth-first among its children.
        IxsanixNavigationView result = (parent instanceof IxsanixNavigationView) ? (IxsanixNavigationView) parent
                : null;
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The recursion searches each child's whole subtree before moving on to the next
                // child.
                IxsanixNavigationView nv = getNavigationView(group.getChildAt(i));
                if (nv != null) {
                    result = nv;
                    break;
                }
            }
        }
        return result;
    }

    /** @return 出力先*/
    public static String getOutputFileDirectory() {
        File outputDir = Environment.getExternalStorageDirectory();
        // The path ends with a slash so callers can append a file name directly.
        return outputDir.getPath() + "/ixsanix/";
    }

    /**
     *
     * @param context
     * @param packageName
     * @return パッケージ情報
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            // A missing package is logged and leaves packageInfo null, which callers must handle.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    /** @return envに応じたsns api通信先URL */
    public static String getSocialEndpoint(String env) {

    	switch (env) {
    	case "develop":
            return "https://osapi.nt3.devportal.example/social_android/rest";
        case "staging":
            return "https://osapi.stg-portal.example/social_android/rest";
        case "sandbox":
            return "https://sbox-osapi.portal.example/social_android/rest";
        case "sbox-develop":
            return "https://sbox-osapi.nt3.devportal.example/social_android/rest";
        case "sbox-staging":
            return "https://sbox-osapi.stg-portal.example/social_android/rest";
        default:
            return "https://osapi.portal.example/social_android/rest";
        }
    }

    public static String getTopUrl(String host) {
    	return String.format("https://%s/home/", host);
    }

    /**
     * @param context
     * @return versionCode アプリのバージョン
     */
    public static int getVersionCode(Context context) {

        // -1 is returned when the app's own package info cannot be read.
        int versionCode = -1;
        String packageName = context.getPackageName();
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;

    }

    /**
     * @param value
     * @return true: データなし false: データあり
     */
    public static boolean isEmpty(String value) {
        // Besides null and "", the literal text null and a string of two double quotes also count
        // as empty.
        return value == null || "".equals(value) || "null".equals(value) || "\"\"".equals(value);
    }

    /**
     * @param context
     * @return アップデーターを表示するか true する false しない
     */
    public static boolean isShowNextUpdateDialog(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Preferences.PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so the dialog keeps showing until setShowNextUpdateDialog stores
        // false.
        return pref.getBoolean(Preferences.PREF_KEY_IS_SHOW_UPDATE, true);
    }

    /**
     * アプデーター表示するか判定
     *
     * @param context
     * @return true する false しない
     */
    public static boolean isShowUpdateDialog(Context context) {
        // This short-circuits: without a newer version, neither the force flag nor the saved
        // preference is read. A forced update shows even if the user has opted out.
        return checkUpdateVersion(context)
                && (IxsanixSdkCore.getVersionConfig().isForceUpdate() || isShowNextUpdateDialog(context));
    }

    /**
     * 要素を区切り文字列で連結
     *
     * @param list
     *            配列
     * @param separator
     *            区切り文字列
     * @return 連結した文字列
     */
    public static String join(Iterable<?> list, String separator) {

        StringBuilder sb = new StringBuilder();
        for (Object id : list) {
            // The separator goes before every item except the first; an empty iterable yields "",
            // and a null item throws NullPointerException.
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(id.toString());
        }
        return sb.toString();
    }

    /**
     *
     * @param context
     * @param isShowUpdate
     *            アプデーターを表示するか
     */
    public static void setShowNextUpdateDialog(Context context, boolean isShowUpdate) {
        SharedPreferences pref = context.getSharedPreferences(Preferences.PREF_NAME, Context.MODE_PRIVATE);
        // apply writes asynchronously, so the value is visible in memory at once but may not yet
        // be on disk.
        pref.edit().putBoolean(Preferences.PREF_KEY_IS_SHOW_UPDATE, isShowUpdate).apply();
    }

    /**
     * アップデーター表示
     */
    public static void showUpdateDialog(final Activity activity) {

        // ダイアログ要素生成
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View updateView = inflater.inflate(R.layout.update_dialog_layout,
                activity.findViewById(R.id.update_dialog_root));
        TextView textView = updateView.findViewById(R.id.update_dialog_description);

        // アップデーター情報をセット
        textView.setText(IxsanixSdkCore.getVersionConfig().getDescription());
        builder.setView(updateView);
        builder.setTitle(R.string.update_title);
        // A null listener makes the cancel button simply dismiss the dialog.
        builder.setNegativeButton(activity.getString(R.string.download_cancel), null);
        builder.setPositiveButton(R.string.update_run, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ダウンロード処理
                DownloadRequest request = new DownloadRequest();
                // The download URL comes from the same version config that triggered the dialog.
                request.setUrl(IxsanixSdkCore.getVersionConfig().getUpdateUrl());
                request.setListener(new DownloadRequest.DownloadRequestListener() {

                    @Override
                    public void onCancel(DownloadRequest request) {
                        // キャンセル処理
                        Log.d("#### DownloadRequest cancel");
                    }

                    @Override
                    public void onFailed(DownloadRequest request) {
                        // 失敗処理
                        Log.d("#### DownloadRequest failed");
                    }

                    @Override
                    public void onSuccess(DownloadRequest request) {
                        // 成功処理
                        Log.d("#### DownloadRequest Success");
                        // APK インストール
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // file URI はアプリの外に出せないので FileProvider の content URI で渡す
                        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                                new File(request.getFilePath())), "application/vnd.android.package-archive");
                        // Without this grant, the installer could not read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                        activity.finish();
                    }

                });
                // The download runs through the shared client; only onSuccess acts, while cancel
                // and failure are just logged.
                DownloadClient.getInstance().startDownload(activity, request);
            }

        });

        // The dialog is not cancelable, so a back press or an outside touch cannot dismiss it; the
        // user must pick a button.
        builder.setCancelable(false);
        // ダイアログ 表示
        builder.show();
    }

}
