package com.norlerel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Starts the upgrade that the upgrade dialog (MainPresenterImpl, AccountPresenter) confirms: the
 * store page of pkgName when jumpType is 1 and a package is given, otherwise the download url in
 * a browser.
 */
public class AppUpgrader {

    public static void startUpgrade(Context context, String url, String pkgName, int jumpType) {
        Intent intent;
        if (jumpType == 1 && !TextUtils.isEmpty(pkgName)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // No store app: the store's web page is opened instead.
            e.printStackTrace();
            if (!TextUtils.isEmpty(pkgName)) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

}
