/*
 * Offers two ways to share plain text: shareText opens the system chooser, while getShareTargets
 * builds its own ranked list of apps that accept a text send and returns launchable items for
 * them. getShareTargets queries the package manager and wraps each handler in a LauncherItem that
 * carries an explicit intent already holding the text. It ranks each item with getSharePriority,
 * sorts them ascending and keeps the first count entries.
 */
package com.norlerel.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.norlerel.R;
import com.norlerel.model.LauncherItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareUtils {

    /**
     * The chooser title comes from a string resource, and the text travels in EXTRA_TEXT of the
     * wrapped send intent.
     */
    public static void shareText(Context context, String txt) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, txt);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.account_share_dialog_title)));
    }

    public static List<LauncherItem> getShareTargets(Context context, String shareText, int count) {
        List<LauncherItem> shareTargets = new ArrayList<>();
        PackageManager pManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Flags 0 returns every activity that handles a text/plain send; an empty result gives an
        // empty list.
        List<ResolveInfo> resList = pManager.queryIntentActivities(intent, 0);
        if (!resList.isEmpty()) {
            for (ResolveInfo info : resList) {
                ActivityInfo activity = info.activityInfo;
                LauncherItem shareLauncher = new LauncherItem();
                shareLauncher.setIcon(info.loadIcon(pManager));
                shareLauncher.setTitle(info.loadLabel(pManager).toString());
                String packageName = activity.packageName;
                shareLauncher.setPriority(getSharePriority(packageName));
                Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
                targetShareIntent.setType("text/plain");
                // Setting the component makes the intent explicit, so launching the item opens
                // this one app directly instead of showing a chooser.
                ComponentName name = new ComponentName(packageName, info.activityInfo.name);
                targetShareIntent.setComponent(name);
                targetShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                targetShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareLauncher.setIntent(targetShareIntent);
                shareTargets.add(shareLauncher);
            }
        }
        // Sorts by ascending priority, so lower numbers come first and unlisted packages, at 100,
        // sink to the end; the sort is stable, so equal priorities keep the order the package
        // manager returned.
        Collections.sort(shareTargets, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareByPriority((LauncherItem) o, (LauncherItem) o2);
            }

            public int compareByPriority(LauncherItem item1, LauncherItem item2) {
                return (item1.getPriority() == item2.getPriority())
                        ?
                        0
                        :
                        (item1.getPriority() > item2.getPriority()) ? 1 : -1;
            }
        });
        List<LauncherItem> children = new ArrayList<>();

        // Caps the result at count: with 20 handlers and a count of 8, the first 8 after sorting
        // are returned; a count of zero or less returns an empty list.
        int childCount = shareTargets.size();
        if (childCount > count) {
            childCount = count;
        }
        for (int i = 0; i < childCount; i++) {
            children.add(shareTargets.get(i));
        }
        return children;
    }

    /**
     * Maps a package name to a share rank: the fourteen listed packages get 0 to 13 in the order
     * they are checked, and any other name, including null, gets 100.
     */
    public static int getSharePriority(String pkg) {
        if ("com.facebook.katana".equals(pkg)) {//Facebook分享
            return 0;
        } else if ("com.facebook.lite".equals(pkg)) {//Facebook lite分享
            return 1;
        } else if ("com.whatsapp".equals(pkg)) {//WhatsApp分享
            return 2;
        } else if ("com.lenovo.anyshare.gps".equals(pkg)) {
            return 3;
        } else if ("com.facebook.orca".equals(pkg)) {//Messenger分享
            return 4;
        } else if ("com.twitter.android".equals(pkg)) {//Twitter分享
            return 5;
        } else if ("com.bsb.hike".equals(pkg)) {
            return 6;
        } else if ("com.tencent.mm".equals(pkg)) {//微信分享
            return 7;
        } else if ("jp.naver.line.android".equals(pkg)) {//LINE分享
            return 8;
        } else if ("com.snapchat.android".equals(pkg)) {//Snapchat分享
            return 9;
        } else if ("com.tumblr".equals(pkg)) {//Tumblr分享
            return 10;
        } else if ("com.android.mms".equals(pkg)) {//Message分享
            return 11;
        } else if ("com.google.android.apps.messaging".equals(pkg)) {//Google Messaging分享
            return 12;
        } else if ("com.google.android.gm".equals(pkg)) {//Gmail分享
            return 13;
        } else {
            return 100;
        }
    }

}
