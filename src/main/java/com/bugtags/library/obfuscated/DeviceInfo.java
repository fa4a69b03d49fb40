/*
 * Takes a one-time snapshot of device state when built with a Context: screen orientation, battery
 * level and charging state, Wi-Fi SSID, clock time, screen size, disk space and memory. Each value
 * comes from a private query method called by the constructor. toStream writes the snapshot as
 * flat JSON fields, and parse reads them back under the same keys, so a written record
 * round-trips. Latitude and longitude are never measured here; they stay 0 unless set through
 * their setters or by parse. A failing query is logged or printed and leaves its field at the
 * default, so construction still completes.
 */
package com.bugtags.library.obfuscated;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfo{
    private Context mContext;
    private String orientation;
    private double batteryLevel = 0;
    private String wifi;
    private int batteryState;
    private String timeFormat;
    private long time = 0;
    private String screenResolution = "";
    private double diskFree = 0,diskTotal = 0;
    private double memoryTotal = 0,memoryFree = 0;
    private double latitude = 0,longitude = 0;

    /**
     * Each thread gets its own SimpleDateFormat because that class keeps mutable state while
     * formatting and cannot be shared across threads; the pattern gives millisecond precision in
     * the default locale.
     */
    private static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        }
    };

    /**
     * Leaves mContext null and every field at its default, for use before parse fills the fields;
     * the private query methods need mContext and must not run on such an instance.
     */
    public DeviceInfo() {

    }

    public DeviceInfo(Context context) {
        // mContext is assigned first because every query method called below reads it.
        mContext = context;
        orientation = getOrientationInfo();
        batteryLevel = queryBatteryLevel();
        wifi = queryWifiSsid();
        batteryState = queryBatteryState();
        timeFormat = formatCurrentTime();

        // The formatted time string and this millisecond value are read at different moments, so
        // they can differ by a few milliseconds.
        time = System.currentTimeMillis();
        // Produces a width-by-height string such as 1080x1920 from ScreenUtils.
        screenResolution = String.format(Locale.getDefault(),"%dx%d",ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        try {
            // Totals add external storage to the data partition, in bytes: 1000 blocks of 4096
            // bytes give 4,096,000. The block size is cast to double before multiplying so large
            // volumes cannot overflow an int. If either StatFs cannot be built, diskTotal and
            // diskFree both stay 0.
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            StatFs sfInternal = new StatFs(Environment.getDataDirectory().getPath());
            double externalTotalSize = sf.getBlockCount() * (double) sf.getBlockSize();
            double internalTotalSize = sfInternal.getBlockCount() * (double) sfInternal.getBlockSize();
            diskTotal =  externalTotalSize + internalTotalSize ;
            double interanlFreeSize = sfInternal.getAvailableBlocks() * (double)sfInternal.getBlockSize();
            double externalFreeSize = sf.getAvailableBlocks() * (double) sf.getBlockSize();
            diskFree = interanlFreeSize + externalFreeSize;
        }catch (Exception e){
            e.printStackTrace();
        }

        // queryMemory writes memoryTotal and memoryFree directly instead of returning a value.
        queryMemory();
    }

    /**
     * Writes name/value pairs into an object the caller has already opened; there is no
     * beginObject or endObject here, so the caller must wrap the call. The keys must stay
     * identical to those read in parse.
     */
    public void toStream(JsonWriter writer) throws IOException {
        writer.name("orientation").value(getOrientation());
        writer.name("wifi").value(getWifi());
        writer.name("battery_level").value(getBatteryLevel());
        writer.name("battery_state").value(getBatteryState());
        writer.name("time_fmt").value(getTimeFormat());
        writer.name("time").value(getTime());
        writer.name("screen_resolution").value(screenResolution);
        writer.name("disk_free").value(getDiskFree());
        writer.name("disk_total").value(getDiskTotal());
        writer.name("memory_free").value(getMemoryFree());
        writer.name("memory_total").value(getMemoryTotal());
        writer.name("latitude").value(getLatitude());
        writer.name("longitude").value(getLongitude());
    }

    /**
     * Mirrors toStream key for key and overwrites every field, latitude and longitude included;
     * mContext is never touched.
     */
    public void parse(JsonNode node){
        orientation = node.optString("orientation");
        wifi = node.optString("wifi");
        batteryLevel = node.optDouble("battery_level");
        batteryState = node.optInt("battery_state");
        timeFormat = node.optString("time_fmt");
        time = node.optLong("time");
        screenResolution = node.optString("screen_resolution");
        diskFree = node.optDouble("disk_free");
        diskTotal = node.optDouble("disk_total");
        memoryFree = node.optDouble("memory_free");
        memoryTotal = node.optDouble("memory_total");
        latitude = node.optDouble("latitude");
        longitude = node.optDouble("longitude");
    }

    /**
     * Returns the two raw ints as "rotation:orientation", for example "1:2" when the display
     * rotation is 1 and the configuration orientation is 2.
     */
    private String getOrientationInfo(){
        int configOrientation = mContext.getResources().getConfiguration().orientation;
        int from_rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        return String.format("%d:%d",from_rotation,configOrientation);
    }

    public String getOrientation(){
        return orientation;
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the last
     * battery intent without subscribing. The level becomes a fraction: level 45 on scale 100
     * gives 0.45. Any exception leaves the result at 0.
     */
    private double queryBatteryLevel(){
        double batteryLevel = 0;
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = mContext.registerReceiver(null, ifilter);
            int currentLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryLevel = (double) currentLevel / (double) scale;
        } catch (Exception e) {
            Logger.e("Can't not get battery level");
        }
        return batteryLevel;
    }

    public double getBatteryLevel(){
        return batteryLevel;
    }

    /**
     * The SSID is read only while the Wi-Fi network is connected or connecting. The result is an
     * empty string when it is not, when the SSID is empty, or when any call throws.
     */
    private String queryWifiSsid(){
        String wifiSsid = "";
        try {
            ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnectedOrConnecting()) {
                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                    wifiSsid = wifiInfo.getSSID();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiSsid;
    }

    public String getWifi(){
        return wifi;
    }

    /**
     * Uses the same sticky-broadcast read as queryBatteryLevel and falls back to
     * BATTERY_STATUS_UNKNOWN when the status extra is missing or the lookup throws.
     */
    private int queryBatteryState() {
        int batteryState = BatteryManager.BATTERY_STATUS_UNKNOWN;
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = mContext.registerReceiver(null, ifilter);
            batteryState = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
        } catch (Exception e) {
            Logger.e("Can't not get charging status");
        }
        return batteryState;
    }

    public int getBatteryState(){
        return batteryState;
    }

    private String formatCurrentTime() {
        Date date = new Date();
        // Formats the current local time through this thread's own formatter.
        String now = dateFormat.get().format(date);
        return now;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public long getTime(){
        return time;
    }

    /**
     * Both branches store values in bytes. A failure leaves whichever fields were not yet assigned
     * at 0.
     */
    private void queryMemory(){
        // API levels above 16 read ActivityManager.MemoryInfo, whose totalMem and availMem are
        // already in bytes.
        if (Build.VERSION.SDK_INT >16) {
            try {
                ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                memoryTotal = mi.totalMem;
                memoryFree = mi.availMem;
            } catch (Exception e) {
                Logger.e("Can't not memory info");
            }

        } else {
            BufferedReader localBufferedReader = null;
            try {
                FileReader fileReader = new FileReader("/proc/meminfo");
                localBufferedReader = new BufferedReader(fileReader, 8192);
                // lines: MemTotal, MemFree, (skipped), Cached
                String[] totalItems = localBufferedReader.readLine().split("\\s+");
                String[] freeItems = localBufferedReader.readLine().split("\\s+");
                localBufferedReader.readLine();
                String[] cachedItems = localBufferedReader.readLine().split("\\s+");
                // Each line is split on whitespace, so index 1 holds the number: "MemTotal:
                // 2048000 kB" gives 2048000, and times 1024 that is 2,097,152,000 bytes.
                memoryTotal = Double.parseDouble(totalItems[1]) * 1024.0;
                double freeSize = Double.parseDouble(freeItems[1]);
                double memoryCached = Double.parseDouble(cachedItems[1]);
                // Free memory counts cached memory as well: 100000 kB free plus 300000 kB cached
                // gives 400000 × 1024 = 409,600,000 bytes.
                memoryFree = (freeSize + memoryCached) * 1024;
            } catch (Exception e) {
                Logger.e("Can't not memory info");
            } finally {
                if (localBufferedReader != null) {
                    try {
                        localBufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public double getDiskFree(){
        return diskFree;
    }

    public double getDiskTotal(){
        return diskTotal;
    }

    public double getMemoryFree(){
        return memoryFree;
    }

    public double getMemoryTotal(){
        return memoryTotal;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Apart from parse, these setters are the only way latitude and longitude get values.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
