package com.norlerel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONObject;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device and app facts for the "info" request header, the feedback mail and analytics. The
 * context-free getters (user id, device id, alias) use the application context kept from the
 * first call that passes one, and return "" before that.
 */
public class DeviceInfo {

    private static Context appContext;

    /**
     * The device facts as JSON, AES-encrypted with a key derived from the package name, then
     * Base64 without line breaks. Callers URL-encode it into the "info" header.
     */
    public static String getEncryptedInfo(Context context) throws IllegalBlockSizeException, InvalidKeyException,
            BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        keep(context);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", getUserId());
        info.put("versionCode", getAppVersionCode(context));
        info.put("versionName", getVersionName(context));
        info.put("country", getCountry(context));
        info.put("language", getLanguage(context));
        info.put("network", getNetworkType(context));
        info.put("model", Build.MODEL);
        info.put("os", Build.VERSION.RELEASE);
        byte[] key = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes());
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] encrypted = cipher.doFinal(new JSONObject(info).toString().getBytes());
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /** The Android id of this device. */
    public static String getDeviceId() {
        if (appContext == null) {
            return "";
        }
        String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getUserId() {
        return getDeviceId();
    }

    /** Push alias; the same as the user id. */
    public static String getAlias() {
        return getUserId();
    }

    public static String getCountry(Context context) {
        keep(context);
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getLanguage(Context context) {
        keep(context);
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** 1 Wi-Fi, 2 mobile, 0 none, as NetworkUtils.getNetworkType. */
    public static int getNetworkType(Context context) {
        keep(context);
        return NetworkUtils.getNetworkType(context);
    }

    /** versionCode of the installed app, 0 if it cannot be read. */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        keep(context);
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void keep(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

}
