/*
 * Declares every operation an agent offers: startup and configuration, session and lifecycle
 * hooks, input and frame events, user data and steps, logging, exception and feedback upload,
 * plugins and remote config. AgentHolder hands out an implementation and falls back to NullAgent,
 * whose actions do nothing.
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

public interface Agent2 {
   /**
    * AgentHolder.getAgent hands out the null agent instead of any agent for which this is false.
    */
   public boolean isStarted();

   public boolean isDebugMode();

   public boolean isTracing();

   public boolean isEnableUserSignIn();

   public void start();

   public void setAgentConfig(final Issue2 issue);

   public void setOptions(final ExtraWriter options);

   public void flush();

   public void resumeSession();

   public void reset();

   public void pauseSession();

   /**
    * The Activity and Fragment lifecycle hooks are overloads of the same two names.
    */
   public void onResume(Activity activity);

   public void onPause(Activity activity);

   public void onDispatchTouchEvent(Activity activity, MotionEvent motionEvent);

   public void onDispatchKeyEvent(Activity activity, KeyEvent keyEvent);

   public void setUserData(final String key, final String value);

   public void addUserStep(final String message);

   public void log(final String message);

   public void invoke();

   public void setScreenshotView(final View view);

   public void setUploadDataOnlyViaWiFi(boolean uploadOnlyViaWiFi);

   public void sendException(final Throwable e);

   public void sync(final boolean exception);

   public void setTrackingUserSteps(boolean trackUserSteps);

   public void setTrackingConsoleLog(boolean trackConsoleLog);

   /**
    * Registers handlers for ApiRequest results that carry a JsonNode on success.
    */
   public void addCallbacks(final ApiRequest.SuccessCallback<JsonNode> onSuccess, final ApiRequest.ErrorCallback onError);

   public void setFlags(int flags);

   public void onResume(Fragment fragment);

   public void onPause(Fragment fragment);

   public void setTrackingCrashes(final boolean trackCrashes);

   public void removeUserData(final String key);

   public void removeAllUserData();

   public void removePlatformCallback(PlatformCallback platformCallback);

   public void addPlatformCallback(PlatformCallback platformCallback);

   public void onDrawFrame(GL10 gl10);

   /**
    * An int code; NullAgent reports 0.
    */
   public int currentInvocationEvent();

   public BugtagsRemoteConfig getRemoteConfig();

   /**
    * Returns whether the plugin was accepted; NullAgent refuses every plugin.
    */
   public boolean registerPlugin(final IPlugin plugin);

   public void unregisterPlugin(final IPlugin plugin);

   public void sendFeedback(final String route, InputStream inputStream);
}
