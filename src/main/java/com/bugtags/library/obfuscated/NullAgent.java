/*
 * Stands in for a real agent before startup or after setAgent(null). Every action is a no-op and
 * the queries return fixed values, so calls through AgentHolder never meet a null agent.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import io.bugtags.platform.BugtagsRemoteConfig;
import io.bugtags.platform.IPlugin;
import io.bugtags.platform.PlatformCallback;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

class NullAgent implements Agent2 {
   /**
    * Built on the first getRemoteConfig call and reused afterward.
    */
   private BugtagsRemoteConfig remoteConfig;

   /**
    * start does nothing, so this stays a NullAgent and isStarted stays true.
    */
   @Override
   public void start() {
      // no-op
   }

   @Override
   public void sendFeedback(String route, InputStream inputStream) {
      // no-op
   }

   /**
    * The callbacks are dropped, so they are never invoked.
    */
   @Override
   public void addCallbacks(ApiRequest.SuccessCallback<JsonNode> onSuccess, ApiRequest.ErrorCallback onError) {
   }

   /**
    * Exceptions are discarded, not kept for a real agent later.
    */
   @Override
   public void sendException(Throwable e) {
      // no-op
   }

   @Override
   public void log(String message) {
   }

   @Override
   public boolean isStarted() {
      // Reports started so AgentHolder.getAgent hands it out directly instead of logging the
      // start-not-completed error.
      return true;
   }

   @Override
   public void addUserStep(String message) {
   }

   @Override
   public void setUserData(String key, String value) {
   }

   @Override
   public void removeUserData(String key) {
   }

   @Override
   public void removeAllUserData() {
   }

   @Override
   public void setTrackingConsoleLog(boolean trackConsoleLog) {
   }

   @Override
   public void setTrackingUserSteps(boolean trackUserSteps) {
   }

   /**
    * Options and flags are ignored; the queries below still return their fixed values.
    */
   @Override
   public void setOptions(ExtraWriter options) {
   }

   @Override
   public void setFlags(int flags) {
   }

   @Override
   public void setScreenshotView(View view) {
   }

   @Override
   public void invoke() {
      // no-op
   }

   @Override
   public void sync(boolean exception) {
   }

   @Override
   public void setUploadDataOnlyViaWiFi(boolean uploadOnlyViaWiFi) {
      // no-op
   }

   @Override
   public void flush() {
      // no-op
   }

   @Override
   public void reset() {
      // no-op
   }

   @Override
   public void resumeSession() {
      // no-op
   }

   @Override
   public void pauseSession() {
      // no-op
   }

   @Override
   public void onResume(Activity activity) {
      // no-op
   }

   @Override
   public void onPause(Activity activity) {
      // no-op
   }

   @Override
   public void onResume(Fragment fragment) {
   }

   @Override
   public void onPause(Fragment fragment) {
   }

   @Override
   public void addPlatformCallback(PlatformCallback platformCallback) {
   }

   @Override
   public void removePlatformCallback(PlatformCallback platformCallback) {
   }

   @Override
   public void onDispatchTouchEvent(Activity activity, MotionEvent motionEvent) {
      // no-op
   }

   @Override
   public void onDispatchKeyEvent(Activity activity, KeyEvent keyEvent) {
      // no-op
   }

   @Override
   public void setAgentConfig(Issue2 config) {
   }

   @Override
   public void setTrackingCrashes(boolean trackCrashes) {
   }

   @Override
   public boolean isTracing() {
      return false;
   }

   @Override
   public void onDrawFrame(GL10 gl) {
   }

   @Override
   public boolean isDebugMode() {
      return false;
   }

   @Override
   public boolean isEnableUserSignIn() {
      // Unlike the other boolean queries here, this one reports true.
      return true;
   }

   @Override
   public int currentInvocationEvent() {
      return 0;
   }

   @Override
   public BugtagsRemoteConfig getRemoteConfig() {
      if (remoteConfig == null) {
         // The config is wrapped around a RemoteConfigStore made here, and later calls return this
         // same instance.
         remoteConfig = new BugtagsRemoteConfig(new RemoteConfigStore());
      }
      return remoteConfig;
   }

   @Override
   public boolean registerPlugin(IPlugin plugin) {
      // Refuses every plugin, so unregisterPlugin never has anything to remove.
      return false;
   }

   @Override
   public void unregisterPlugin(IPlugin plugin) {
   }
}
