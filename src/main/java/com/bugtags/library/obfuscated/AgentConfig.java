/*
 * Carries the settings an agent starts with: the application, app key and id, the AppConfig,
 * tracking and upload flags, debug and network switches, callbacks, and the classes to watch. The
 * four-argument constructor copies its flags out of AppConfig, and the rest are set later through
 * setters. detectMainProcess decides whether this process is the app's main one. It is a plain
 * mutable holder with no locking.
 */
package com.bugtags.library.obfuscated;

import android.app.Application;

import io.bugtags.platform.PlatformCallback;
import io.bugtags.platform.PlatformCallback2;

public class AgentConfig
{
   private Application application;

   private boolean mainProcess;

   private String appKey;

   private int appId;

   private boolean autoSend;

   private AppConfig config;

   /**
    * Off unless setDebugMode(true) is called; the AppConfig constructor does not touch it.
    */
   private boolean debugMode = false;

   /**
    * Also starts off, and isNetworkEnabled logs an error on every call while it stays off.
    */
   private boolean networkEnabled = false;

   private Class activityClass;

   private Class fragmentClass;

   /**
    * Zero until setLogLevel is called; the constructor does not copy a level from AppConfig.
    */
   private int logLevel;

   /**
    * The primary and secondary callbacks are set only through their setters; neither constructor
    * fills them.
    */
   private PlatformCallback primaryCallback;

   private PlatformCallback secondaryCallback;

   private boolean trackingCrashLog;

   private boolean trackingConsoleLog;

   private boolean trackingUserSteps;

   private boolean uploadDataOnlyViaWiFi;

   private PlatformCallback2 remoteConfigCallback;

   /**
    * Like crashWithScreenshot, this has a private setter, so only the AppConfig constructor can
    * set it.
    */
   private boolean trackingLocation;

   private boolean crashWithScreenshot;

   private boolean foregroundInit;

   private boolean trackingBackgroundCrash;

   private boolean trackingAnr;

   /**
    * Leaves application and config null, so detectMainProcess does nothing and getConfig returns
    * null.
    */
   public AgentConfig() {
   }

   /**
    * config must not be null, since its flags are read at once. The flags are copied as booleans,
    * so later changes to the AppConfig do not reach this object's flags.
    */
   public AgentConfig(Application application, String appKey, int appId, AppConfig config) {
      this.application = application;
      this.appKey = appKey;
      this.appId = appId;
      this.config = config;
      setTrackingConsoleLog(config.isTrackingConsoleLog());
      setTrackingCrashLog(config.isTrackingCrashLog());
      setTrackingUserSteps(config.isTrackingUserSteps());
      setTrackingLocation(config.isTrackingLocation());
      setCrashWithScreenshot(config.isCrashWithScreenshot());
      setUploadDataOnlyViaWiFi(config.isUploadDataOnlyViaWiFi());
      // Assigned directly because no setter exists for it.
      remoteConfigCallback = config.getRemoteConfigCallback();
      setForegroundInit(config.isForegroundInit());
      setTrackingBackgroundCrash(config.isTrackingBackgroundCrash());
      setTrackingAnr(config.isTrackingAnr());
   }

   public boolean isForegroundInit() {
      return foregroundInit;
   }

   public void setForegroundInit(boolean foregroundInit) {
      this.foregroundInit = foregroundInit;
   }

   public boolean isTrackingBackgroundCrash() {
      return trackingBackgroundCrash;
   }

   public void setTrackingBackgroundCrash(boolean trackingBackgroundCrash) {
      this.trackingBackgroundCrash = trackingBackgroundCrash;
   }

   public boolean isTrackingAnr() {
      return trackingAnr;
   }

   public void setTrackingAnr(boolean trackingAnr) {
      this.trackingAnr = trackingAnr;
   }

   public int getLogLevel() {
      return logLevel;
   }

   public void setLogLevel(int logLevel) {
      this.logLevel = logLevel;
   }

   public String getAppKey() {
      return appKey;
   }

   public int getAppId() {
      return appId;
   }

   public void setAppId(int appId) {
      this.appId = appId;
   }

   public void setAutoSend(boolean autoSend) {
      this.autoSend = autoSend;
   }

   public AppConfig getConfig() {
      return config;
   }

   public Class getActivityClass() {
      return activityClass;
   }

   public void setActivityClass(Class activityClass) {
      this.activityClass = activityClass;
   }

   public void setFragmentClass(Class fragmentClass) {
      this.fragmentClass = fragmentClass;
   }

   public Class getFragmentClass() {
      return fragmentClass;
   }

   public void detectMainProcess() {
      // Counts as the main process only when the running process is named exactly like the
      // package. mainProcess is only ever set to true here and never back to false, so calling
      // this again cannot clear it.
      if (application != null && application.getPackageName().equals(ProcessUtils.getProcessName())) {
         mainProcess = true;
      }
   }

   public void setNetworkEnabled(boolean enabled) {
      networkEnabled = enabled;
   }

   public boolean isNetworkEnabled() {
      // The warning is logged on every check, not only the first.
      if (!networkEnabled) {
         Logger.e("Bugtags SDK network is disabled, may be you are using debug sdk!");
      }
      return networkEnabled;
   }

   public void setTrackingCrashLog(boolean trackingCrashLog) {
      this.trackingCrashLog = trackingCrashLog;
   }

   public boolean isTrackingCrashLog() {
      return trackingCrashLog;
   }

   public void setTrackingConsoleLog(boolean trackingConsoleLog) {
      this.trackingConsoleLog = trackingConsoleLog;
   }

   public boolean isTrackingConsoleLog() {
      return trackingConsoleLog;
   }

   public void setTrackingUserSteps(boolean trackingUserSteps) {
      this.trackingUserSteps = trackingUserSteps;
   }

   public boolean isTrackingUserSteps() {
      return trackingUserSteps;
   }

   public boolean isTrackingLocation() {
      return trackingLocation;
   }

   private void setTrackingLocation(boolean trackingLocation) {
      this.trackingLocation = trackingLocation;
   }

   public boolean isCrashWithScreenshot() {
      return crashWithScreenshot;
   }

   private void setCrashWithScreenshot(boolean crashWithScreenshot) {
      this.crashWithScreenshot = crashWithScreenshot;
   }

   public void setUploadDataOnlyViaWiFi(boolean uploadDataOnlyViaWiFi) {
      this.uploadDataOnlyViaWiFi = uploadDataOnlyViaWiFi;
   }

   public boolean isUploadDataOnlyViaWiFi() {
      return uploadDataOnlyViaWiFi;
   }

   public void setSecondaryCallback(PlatformCallback secondaryCallback) {
      this.secondaryCallback = secondaryCallback;
   }

   public PlatformCallback getSecondaryCallback() {
      return secondaryCallback;
   }

   public void setPrimaryCallback(PlatformCallback primaryCallback) {
      this.primaryCallback = primaryCallback;
   }

   public PlatformCallback getPrimaryCallback() {
      return primaryCallback;
   }

   public PlatformCallback2 getRemoteConfigCallback() {
      return remoteConfigCallback;
   }

   public void setDebugMode(boolean debugMode) {
      this.debugMode = debugMode;
   }

   public Application getApplication() {
      return application;
   }

   public boolean isDebugMode() {
      return debugMode;
   }

   /**
    * False until detectMainProcess has run and found a match.
    */
   public boolean isMainProcess() {
      return mainProcess;
   }

}
