/*
 * Downloads a companion APK into the app's external cache and opens the system installer for it,
 * unless one of two fixed packages is already installed on the device. One shared instance keeps
 * two flags, one for a download in progress and one for a finished download. Together they decide
 * what each downloadApp call does: ignore the call, install the cached file, or start a new
 * download. deleteApk removes the cached file and clears the finished flag, so the next call
 * downloads again.
 */
package com.quanonor.sdk.model;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.quanonor.sdk.R;
import com.quanonor.sdk.utils.BTDownloadUtils;
import com.quanonor.sdk.utils.BTSPUtils;
import com.quanonor.sdk.utils.ToastUtils;

import java.io.File;

public class BTSdkAppModel {
    /**
     * Created eagerly, so both flags last for the whole process and are shared by every caller.
     */
    private static final BTSdkAppModel ourInstance = new BTSdkAppModel();

    public static BTSdkAppModel getInstance() {
        return ourInstance;
    }

    private BTSdkAppModel() {
    }

    /**
     * Set before the download starts and cleared by either callback, so taps made while a download
     * is pending are ignored.
     */
    private boolean isDownloading = false;
    /**
     * True once a download has succeeded; downloadApp then reinstalls from the cached file instead
     * of using the network.
     */
    private boolean isDownloadOk = false;

    public void downloadApp() {
        if (isDownloading) {
            //正在下载中
            return;
        }


        if (isDownloadOk) {
            // Rebuilds the same directory and file name that the download below writes to; if the
            // file has been removed since, installApp returns without doing anything.
            File file = new File(BTSDKModel.getInstance().getApp().getExternalCacheDir().getAbsolutePath() + File.separator + "app_apk" + File.separator, "btgame.apk");
            installApp(file);
            return;
        }

        Application app = BTSDKModel.getInstance().getApp();

        // An installed companion app only produces a toast, and no download is started.
        if (checkAppInstall()) {
            ToastUtils.showCenter(app, app.getResources().getString(R.string.sdk_toast_installed_app));
        } else {
            // If no URL is stored under this key, the method returns without starting anything and
            // without changing a flag.
            String downloadUrl = BTSPUtils.getString("APP_DOWNLOAD_URL", "");

            if (!TextUtils.isEmpty(downloadUrl)) {
                isDownloading = true;
                BTDownloadUtils.get().download(downloadUrl, app.getExternalCacheDir().getAbsolutePath() + File.separator + "app_apk" + File.separator, "btgame.apk", new BTDownloadUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        //下载成功
                        BTSDKEventModel.getInstance().logDownloadApp();

                        Log.e("APP", "app download ok : path is : " + file.getAbsolutePath());
                        // The flags are updated before installApp runs, so if the user dismisses
                        // the installer, the next call reinstalls from cache instead of
                        // downloading again.
                        isDownloading = false;
                        isDownloadOk = true;

                        //开始安装
                        installApp(file);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        //下载中
                        isDownloading = true;
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        //下载异常
                        isDownloading = false;
                        e.printStackTrace();
                    }
                });
            }

        }
    }


    /**
     * 删除已有下载的APK
     */
    public void deleteApk() {
        File file = new File(BTSDKModel.getInstance().getApp().getExternalCacheDir().getAbsolutePath() + File.separator + "app_apk" + File.separator, "btgame.apk");
        if (file.exists()) {
            file.delete();
        }
        // Cleared even when no file existed, so a later call always downloads anew.
        isDownloadOk = false;
    }

    private void installApp(File file) {
        // Guards the cached-file path in downloadApp, where the file may have been deleted.
        if (!file.exists()) return;
        BTSDKModel.getInstance().getApp().startActivity(getInstallAppIntent(file, true));
    }


    /**
     * Stops at the first listed package that resolves. A missing package makes getPackageInfo
     * throw NameNotFoundException, which is caught so the loop moves on to the next name. The
     * result is false only if every name is missing.
     */
    private boolean checkAppInstall() {

        //判断手机是否已经安装app
        String[] packageNameList = new String[]{
                "com.zqhy.asia.btgame",
                "com.zqhy.asia.btcps"
        };

        PackageManager packageManager = BTSDKModel.getInstance().getApp().getPackageManager();

        for (String packageName : packageNameList) {
            try {
                PackageInfo pi = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_ACTIVITIES);
                // 判断是否安装
                if (pi != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 获取安装App的意图
     */
    private Intent getInstallAppIntent(File file, boolean hasNewTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // Below Android N a plain file URI works. From N on, a file URI passed to another app
        // raises FileUriExposedException, so a content URI from FileProvider is used instead and
        // read permission is granted. getUriForFile requires a provider declared with this exact
        // authority, and the file's folder must be among its configured paths.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = BTSDKModel.getInstance().getApp().getPackageName() + ".game.fileProvider";
            uri = FileProvider.getUriForFile(BTSDKModel.getInstance().getApp(), authority, file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The intent is started from the Application context rather than an Activity, and that
        // needs NEW_TASK. addFlags keeps the read-permission flag that setFlags put in place
        // above.
        if (hasNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

}
