/*
 * Static helpers used across the app: screen and unit conversions, keyboard control, image
 * requests through Fresco, ordering of Favorite lists, file-size and number formatting, launcher
 * shortcut creation and feedback emails. Most methods are independent and keep no state. The one
 * shared value is the cached launcher provider authority: hasShortcut reads it through
 * getLauncherAuthority, then falls back to findProviderAuthority and finally to a stock authority
 * chosen by platform version. addShortcut calls hasShortcut first so that a second install
 * broadcast is avoided. Failures in sorting, settings reads and launcher queries are caught and
 * logged, so callers get a default value instead of an exception.
 */
package com.norlerel.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bugtags.library.Bugtags;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.norlerel.R;
import com.norlerel.activities.StartActivity;
import com.norlerel.activities.account.FeedbackActivity;
import com.norlerel.db.Favorite;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommUtils {
    /**
     * Cached content-provider authority of the launcher settings. It is filled lazily by
     * getLauncherAuthority, and an empty lookup result is retried on the next call.
     */
    private static String launcherAuthority = null;

    public CommUtils() {
    }

    public static boolean isSdCardMounted() {
        // Only the plain "mounted" state counts, so read-only or removed storage gives false.
        boolean isSdExist = "mounted".equals(Environment.getExternalStorageState());
        Logger.d("CommUtils", "isSDExist = " + isSdExist);
        return isSdExist;
    }

    /**
     * The width is in pixels for a text size given in pixels, measured with a fresh default
     * TextPaint.
     */
    public static float measureTextWidth(Context context, String text, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        return textPaint.measureText(text);
    }

    public static int dpToPx(Context context, float dipSize) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipSize * scale + 0.5F);
    }

    public static float spToPx(Resources res, float spSize) {
        float scale = res.getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, so the user's font-size setting is included; the result is not
        // rounded.
        return spSize * scale;
    }

    public static int getScreenBrightness(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int value = 0;

        try {
            // Reads the system brightness setting, normally 0–255; any failure leaves the default
            // of 0.
            value = Settings.System.getInt(contentResolver, "screen_brightness");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static int getScreenWidth(Context context) {
        WindowManager winManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics come from the default display of the window service, so the value follows the
        // current orientation.
        winManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager winManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        winManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static void sortFavoritesByChapters(List<Favorite> favList) {
        try {
            // The legacy merge sort property is set just before sorting.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // Any exception from the sort is logged and reported through Bugtags instead of
            // reaching the caller.
            Collections.sort(favList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    Favorite lhsFav = (Favorite) lhs;
                    Favorite rhsFav = (Favorite) rhs;
                    return this.compareByChapters(lhsFav, rhsFav);
                }

                public int compareByChapters(Favorite lhs, Favorite rhs) {
                    int sort = 0;
                    if (lhs != rhs) {
                        int lhsLastChapter = 0;
                        // A null last-seen count is treated as 0.
                        if (lhs.getLastChapterCount() != null) {
                            lhsLastChapter = lhs.getLastChapterCount().intValue();
                        }

                        int lhsChapter = lhsLastChapter;
                        // A null chapter count falls back to the last-seen count, so such a
                        // favorite never counts as having new chapters.
                        if (lhs.getChapterCount() != null) {
                            lhsChapter = lhs.getChapterCount().intValue();
                        }

                        int rhsLastChapter = 0;
                        if (rhs.getLastChapterCount() != null) {
                            rhsLastChapter = rhs.getLastChapterCount().intValue();
                        }

                        int rhsChapter = rhsLastChapter;
                        if (rhs.getChapterCount() != null) {
                            rhsChapter = rhs.getChapterCount().intValue();
                        }

                        // Favorites with unread new chapters come first
                        if (lhsChapter > lhsLastChapter && rhsChapter <= rhsLastChapter) {
                            // Example: lhs 12 chapters with 10 seen and rhs 8 with 8 seen gives
                            // -1, so lhs goes first. Two favorites in the same group compare
                            // equal, and the stable sort keeps their earlier relative order.
                            sort = -1;
                        } else if (rhsChapter > rhsLastChapter && lhsChapter <= lhsLastChapter) {
                            sort = 1;
                        } else {
                            sort = 0;
                        }
                    }

                    return sort;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Bugtags.sendException(e);
        }

    }

    public static void sortFavoritesByReadTime(List<Favorite> favList) {
        try {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(favList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    Favorite lhsFav = (Favorite) lhs;
                    Favorite rhsFav = (Favorite) rhs;
                    return this.compareByReadTime(lhsFav, rhsFav);
                }

                public int compareByReadTime(Favorite lhs, Favorite rhs) {
                    int sort = 0;
                    if (lhs != rhs) {
                        long lhsReadTime = 0L;
                        // A null read time counts as 0, so favorites never read sort after every
                        // read one.
                        if (lhs.getReadTime() != null) {
                            lhsReadTime = lhs.getReadTime().longValue();
                        }

                        long rhsReadTime = 0L;
                        if (rhs.getReadTime() != null) {
                            rhsReadTime = rhs.getReadTime().longValue();
                        }

                        // Most recently read first
                        if (rhsReadTime < lhsReadTime) {
                            // Example: lhs read at 2000 and rhs at 1000 gives -1, putting lhs
                            // first. Sorting by read time and then by chapters keeps read-time
                            // order inside each chapter group, because the sort is stable.
                            sort = -1;
                        } else if (lhsReadTime == rhsReadTime) {
                            sort = 0;
                        } else {
                            sort = 1;
                        }

                        Logger.d("CommUtils", "lhs = " + lhs.getName() + " lhsReadTime = " + lhsReadTime + " rhs = " + rhs.getName() + " rhsReadTime = " + rhsReadTime + " sort = " + sort);
                    }

                    return sort;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Bugtags.sendException(e);
        }

    }

    public static void loadImage(Uri uri, BaseBitmapDataSubscriber subscriber) {
        Logger.d("CommUtils", "loadImg uri = " + uri);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // The lowest permitted request level is FULL_FETCH, so the request may go all the way to
        // the network rather than stopping at a cache.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
        imagePipeline.fetchDecodedImage(imageRequest, (Object) null).subscribe(subscriber, com.facebook.common.executors.CallerThreadExecutor.getInstance());
        imagePipeline.prefetchToBitmapCache(imageRequest, (Object) null);
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        // The keyboard is hidden for whichever view holds focus, which may not be editText;
        // nothing is hidden when no view is focused.
        View localView = activity.getCurrentFocus();
        if (localView != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService("input_method");
            // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
            manager.hideSoftInputFromWindow(localView.getWindowToken(), 2);
        }

        if (editText != null) {
            // Clearing focus after hiding stops the field from holding focus once the keyboard is
            // gone.
            editText.clearFocus();
        }

    }

    public static void showKeyboard(EditText editText) {
        if (editText != null) {
            // Focus is requested before showSoftInput, which acts on the focused view.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService("input_method");
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * Returns the formatted size number and its two-letter unit (KB, MB or GB).
     */
    public static String[] formatFileSize(long fileLength) {
        double fileSize = (double) fileLength;
        String sizeStr = "";
        String number;
        if (fileSize >= 1024.0D) {
            // Each pass divides by 1024 and moves up one unit, starting from KB. Example:
            // 5,000,000 bytes gives 4882.81KB and then 4.77MB, after which the loop ends.
            for (; fileSize >= 1024.0D; sizeStr = number) {
                fileSize /= 1024.0D;
                if (sizeStr.equals("")) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    number = decimalFormat.format(fileSize) + "KB";
                } else if (sizeStr.contains("KB")) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    number = decimalFormat.format(fileSize) + "MB";
                } else {
                    number = sizeStr;
                    if (sizeStr.contains("MB")) {
                        DecimalFormat decimalFormat = new DecimalFormat("#.##");
                        // The break stops at GB, so very large sizes can show GB values of 1024 or
                        // more.
                        number = decimalFormat.format(fileSize) + "GB";
                        sizeStr = number;
                        break;
                    }
                }
            }

            String[] result = new String[2];
            // Every unit is two characters, so cutting off the last two characters leaves only the
            // number.
            result[0] = sizeStr.substring(0, sizeStr.length() - 2);
            if (result[0].contains(".")) {
                int point = result[0].indexOf(".");
                // With three digits before the point, one decimal is kept ("123.45" becomes
                // "123.4"). With four digits, the fraction is dropped: 1,047,000 bytes is
                // 1022.46KB, shown as "1022".
                if (point >= 3) {
                    if (point == 3) {
                        result[0] = result[0].substring(0, point + 2);
                    } else {
                        result[0] = result[0].substring(0, point);
                    }
                }
            }

            result[1] = sizeStr.substring(sizeStr.length() - 2, sizeStr.length());
            return result;
        } else {
            // Sizes under 1024 bytes are still shown in KB, e.g. 512 bytes gives "0.5" and 0 gives
            // "0".
            fileSize /= 1024.0D;
            if ("".equals("")) {
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                sizeStr = decimalFormat.format(fileSize) + "KB";
            }

            String[] result = new String[2];
            result[0] = sizeStr.substring(0, sizeStr.length() - 2);
            if (result[0].contains(".")) {
                int point = result[0].indexOf(".");
                if (point >= 3) {
                    if (point == 3) {
                        result[0] = result[0].substring(0, point + 2);
                    } else {
                        result[0] = result[0].substring(0, point);
                    }
                }
            }

            result[1] = sizeStr.substring(sizeStr.length() - 2, sizeStr.length());
            return result;
        }
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        // The JSON is trimmed before parsing, so json must be non-null. A Class works as the Type.
        return (new Gson()).fromJson(json.trim(), typeOfT);
    }

    public static List copyList(List list) {
        ArrayList newList = new ArrayList();
        if (list != null) {
            // Placeholder nulls are added first because Collections.copy needs the destination to
            // be at least as large as the source. The new list is a shallow copy.
            Collections.addAll(newList, new String[list.size()]);
            Collections.copy(newList, list);
        }

        return newList;
    }

    public static void addShortcut(Activity activity) {
        // The install broadcast is sent only when the launcher does not already list an entry with
        // this app's name.
        if (!hasShortcut(activity)) {
            Logger.d("CommUtil", "addShortcut");
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            Logger.d("CommUtil", "shortcut = " + shortcut);
            shortcut.putExtra("android.intent.extra.shortcut.NAME", activity.getResources().getString(R.string.app_name));
            // The "duplicate" extra set to false asks the launcher not to create a second copy.
            shortcut.putExtra("duplicate", false);
            ComponentName comp = new ComponentName(activity.getPackageName(), StartActivity.class.getName());
            // The shortcut launches StartActivity as a MAIN/LAUNCHER intent in this package.
            shortcut.putExtra("android.intent.extra.shortcut.INTENT", (new Intent("android.intent.action.MAIN")).setComponent(comp).addCategory("android.intent.category.LAUNCHER"));
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(activity, R.mipmap.ic_launcher);
            shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
            activity.sendBroadcast(shortcut);
        }

    }

    public static boolean hasShortcut(Context context) {
        boolean hasShortcut = false;

        try {
            ContentResolver cr = context.getContentResolver();
            String authority = getLauncherAuthority(context);
            // Authority lookup order: first the cached provider guarded by the generic launcher
            // permission, then one guarded by the default launcher's own READ_SETTINGS permission.
            if (authority == null || authority.trim().equals("")) {
                authority = findProviderAuthority(context, getDefaultLauncherPackage(context) + ".permission.READ_SETTINGS");
            }

            // Fall back to the stock launcher's settings provider for the platform version
            if (TextUtils.isEmpty(authority)) {
                if (android.os.Build.VERSION.SDK_INT < 8) {
                    authority = "com.android.launcher.settings";
                } else if (android.os.Build.VERSION.SDK_INT < 19) {
                    authority = "com.android.launcher2.settings";
                } else {
                    authority = "com.android.launcher3.settings";
                }
            }

            // The launcher's favorites table is queried for a row whose title equals the trimmed
            // app name. Any row means a shortcut exists.
            Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
            Cursor c = cr.query(CONTENT_URI, new String[]{"title", "intent"}, "title=?", new String[]{context.getResources().getString(R.string.app_name).trim()}, (String) null);
            if (c != null && c.getCount() > 0) {
                hasShortcut = true;
            } else {
                hasShortcut = false;
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing provider or a permission denial, is reported as no
            // shortcut.
            hasShortcut = false;
        }

        Logger.d("CommUtil", "hasShortcut = " + hasShortcut);
        return hasShortcut;
    }

    public static String getLauncherAuthority(Context context) {
        if (TextUtils.isEmpty(launcherAuthority)) {
            // An empty result is stored too, so the scan of installed packages runs again on each
            // call until an authority is found.
            launcherAuthority = findProviderAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
        }

        return launcherAuthority;
    }

    public static String findProviderAuthority(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            // An empty permission gives "" right away; a null package list, no match or an
            // exception also give "".
            return "";
        } else {
            try {
                // 8 == PackageManager.GET_PROVIDERS
                List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(8);
                if (installedPackages == null) {
                    return "";
                }

                for (PackageInfo pi : installedPackages) {
                    ProviderInfo[] providers = pi.providers;
                    if (providers != null) {
                        for (ProviderInfo pInfo : providers) {
                            // The first provider found whose read or write permission matches is
                            // returned; the order follows the installed-package list.
                            if (permission.equals(pInfo.readPermission) || permission.equals(pInfo.writePermission)) {
                                return pInfo.authority;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    public static String getDefaultLauncherPackage(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        // No match, or a match in the "android" package, gives "". One specific search-app package
        // is mapped to a separate launcher package name. Otherwise the resolved package is
        // returned.
        return resolveInfo != null && resolveInfo.activityInfo != null ? (resolveInfo.activityInfo.packageName.equals("android") ? "" : (resolveInfo.activityInfo.packageName.equals("com.google.android.googlequicksearchbox") ? "com.google.android.launcher" : resolveInfo.activityInfo.packageName)) : "";
    }

    public static long getDaysSinceStart(Context context) {
        long installTime = ConstantPrefs.getInstallTime(context);
        // Whole days since install, truncated, e.g. 36 hours gives 1.
        long day = (System.currentTimeMillis() - installTime) / 86400000L;
        return day;
    }

    public static void evictImage(String url) {
        Uri uri = Uri.parse(url);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.evictFromCache(uri);
        imagePipeline.evictFromDiskCache(uri);
        imagePipeline.evictFromMemoryCache(uri);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
        clipboard.setText(text.trim());
    }

    public static void sendFeedbackEmail(Context context) {
        Intent i = new Intent("android.intent.action.SENDTO");
        i.setData(Uri.parse("mailto:support@mail.example"));
        i.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.mail_title, new Object[]{context.getString(R.string.app_name)}));
        // The body joins formatted resource strings holding device model, OS release, user id,
        // country, language, app version code, network type and source name, ending with
        // mail_line.
        String contactInfo = context.getString(R.string.mail_phone_model, new Object[]{Build.MODEL}) + context.getString(R.string.mail_system_version, new Object[]{Build.VERSION.RELEASE}) + context.getString(R.string.mail_user_id, new Object[]{DeviceInfo.getUserId()}) + context.getString(R.string.mail_country, new Object[]{DeviceInfo.getCountry(context)}) + context.getString(R.string.mail_language, new Object[]{DeviceInfo.getLanguage(context)}) + context.getString(R.string.mail_app_version, new Object[]{Integer.valueOf(DeviceInfo.getAppVersionCode(context))}) + context.getString(R.string.mail_network, new Object[]{DeviceInfo.getNetworkType(context)}) + context.getString(R.string.mail_source, new Object[]{ConstantPrefs.getSourceName(context)});
        contactInfo = contactInfo + context.getString(R.string.mail_line);
        i.putExtra("android.intent.extra.TEXT", contactInfo);

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // When no app can handle the mailto intent, the in-app FeedbackActivity opens instead.
            Intent intent = new Intent(context, FeedbackActivity.class);
            context.startActivity(intent);
        }

    }

    public static void sendFeedbackEmailWithOrderId(Context context, String orderId) {
        Intent i = new Intent("android.intent.action.SENDTO");
        i.setData(Uri.parse("mailto:support@mail.example"));
        i.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.mail_title, new Object[]{context.getString(R.string.app_name)}));
        String contactInfo = context.getString(R.string.mail_phone_model, new Object[]{Build.MODEL});
        contactInfo = contactInfo + context.getString(R.string.mail_system_version, new Object[]{Build.VERSION.RELEASE});
        contactInfo = contactInfo + context.getString(R.string.mail_user_id, new Object[]{DeviceInfo.getUserId()});
        contactInfo = contactInfo + context.getString(R.string.mail_country, new Object[]{DeviceInfo.getCountry(context)});
        contactInfo = contactInfo + context.getString(R.string.mail_language, new Object[]{DeviceInfo.getLanguage(context)});
        contactInfo = contactInfo + context.getString(R.string.mail_app_version, new Object[]{Integer.valueOf(DeviceInfo.getAppVersionCode(context))});
        contactInfo = contactInfo + context.getString(R.string.mail_network, new Object[]{DeviceInfo.getNetworkType(context)});
        contactInfo = contactInfo + context.getString(R.string.mail_source, new Object[]{ConstantPrefs.getSourceName(context)});
        // The order id line is added only when orderId is non-empty, and it comes before the
        // closing mail_line.
        if (!TextUtils.isEmpty(orderId)) {
            contactInfo = contactInfo + context.getString(R.string.mail_order_id, new Object[]{orderId});
        }

        contactInfo = contactInfo + context.getString(R.string.mail_line);
        i.putExtra("android.intent.extra.TEXT", contactInfo);

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent(context, FeedbackActivity.class);
            context.startActivity(intent);
        }

    }

    public static void sendSimpleFeedbackEmail(Context context) {
        Intent i = new Intent("android.intent.action.SENDTO");
        i.setData(Uri.parse("mailto:support@mail.example"));
        // Only the subject is set; no device details go into the body.
        i.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.mail_title, new Object[]{context.getString(R.string.app_name)}));

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent(context, FeedbackActivity.class);
            context.startActivity(intent);
        }

    }

    public static String formatDecimal(float number) {
        // The pattern always gives two decimals with grouping, e.g. 1234.5 becomes "1,234.50".
        DecimalFormat decimalFormat = new DecimalFormat("#,###.00");
        String decimal = decimalFormat.format(number);
        int point = decimal.indexOf(".");
        // Trailing zeros and then a dangling point are stripped, so "1,234.50" becomes "1,234.5"
        // and "3.00" becomes "3". Values below 1 format with nothing before the point (".50"), so
        // point is 0 and nothing is stripped.
        if (point > 0) {
            decimal = decimal.replaceAll("0+?$", "");
            decimal = decimal.replaceAll("[.]$", "");
        }

        return decimal;
    }

    public static String formatCount(int number) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        // Below 10000 the full number is grouped (9876 gives "9,876"). From 10000 up, it is
        // divided by 1000 and truncated (12345 gives "12k").
        String count = number < 10000 ? decimalFormat.format((long) number) : decimalFormat.format((long) (number / 1000)) + "k";
        return count;
    }
}
