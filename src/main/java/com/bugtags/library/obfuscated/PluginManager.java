/*
 * Tracks plugins in three lists: active plugins that have been started, pending plugins held back,
 * and the identifiers the backend has disabled. registerPlugin starts a plugin only after it
 * passes the disabled check, native identifier verification and a duplicate-id check, then hands
 * it the application and a dependency map built from the stored AgentConfig. applyBackendPlugins
 * replaces the disabled list, drains the pending plugins into registration and stops any active
 * plugin that is now disabled. onStart must run before any registration, because registerPlugin
 * reads the stored configuration, and every method touching the lists is synchronized on the
 * instance.
 */
package com.bugtags.library.obfuscated;

import io.bugtags.platform.IPlugin;
import io.bugtags.platform.nat.NativeAppKeySign;
import io.bugtags.platform.nat.NativePluginMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 插件管理类
 */
public class PluginManager implements MessageListener {
    private ArrayList<IPlugin> activePlugins = new ArrayList<IPlugin>();
    private ArrayList<IPlugin> pendingPlugins = new ArrayList<IPlugin>();
    private ArrayList<String> disabledPlugins = null;

    private AgentConfig platformConfiguration;

    public void onStart(AgentConfig niceConfig) {
        this.platformConfiguration = niceConfig;
    }

    /**
     * A null plugin is never verified; for any other plugin the native manager decides by its
     * identifier alone.
     */
    private boolean isVerified(IPlugin plugin) {
        if (plugin != null) {
            return NativePluginMgr.verifyId(plugin.pluginIdentifier());
        }

        return false;
    }

    /**
     * Returns true only when the plugin was started and added to activePlugins; every rejection
     * logs and returns false without starting it.
     */
    public synchronized boolean registerPlugin(IPlugin plugin) {
        if (null != disabledPlugins) {
            for (String pluginId : disabledPlugins) {
                if (pluginId.equals(plugin.pluginIdentifier())) {
                    Logger.e("Bugtags, plugin register failed for disabled: ", plugin.pluginIdentifier());
                    return false;
                }
            }
        } else {
            if (!pendingPlugins.contains(plugin)) {
                pendingPlugins.add(plugin);
            }
            return false;
        }

        if (!isVerified(plugin)) {
            Logger.e("Bugtags register plugin failed for verification!");
            return false;
        }

        // Duplicates are matched by identifier, not by object identity, so a second instance with
        // the same id is rejected.
        for (IPlugin p : activePlugins) {
            if (p.pluginIdentifier().equals(plugin.pluginIdentifier())) {
                Logger.e("Bugtags register plugin failed, already in the list!");
                return false;
            }
        }

        // The map handed to the plugin holds the app key encrypted natively, the SDK version, the
        // session id and an MD5 of the raw app key.
        HashMap<String, String> dependencies = new HashMap<String, String>();
        dependencies.put("sig", NativeAppKeySign.encrypt(platformConfiguration.getAppKey()));
        dependencies.put("v", SdkSession.getVersion());
        dependencies.put("id", SdkSession.getUuid());
        String key = platformConfiguration.getAppKey();
        dependencies.put("md5appkey", HashUtils.md5(key));
        // onStart runs before the plugin is added to the list, so if it throws, the plugin stays
        // out of activePlugins.
        plugin.onStart(platformConfiguration.getApplication(), dependencies);
        activePlugins.add(plugin);
        return true;
    }

    /**
     * The node is read as an array of identifier strings, and the previous disabled list is
     * discarded rather than merged.
     */
    public synchronized void applyBackendPlugins(JsonNode plugins) {
        disabledPlugins = new ArrayList<String>();
        for (int i = 0; i < plugins.length(); ++i) {
            disabledPlugins.add(plugins.optString(i));
        }

        for (Iterator<IPlugin> it = pendingPlugins.iterator(); it.hasNext(); ) {
            IPlugin plugin = it.next();
            if (!disabledPlugins.contains(plugin.pluginIdentifier())) {
                // registerPlugin may still reject the plugin on verification or as a duplicate,
                // but it is removed from pending either way.
                registerPlugin(plugin);
            } else {
                Logger.e("Bugtags, disable plugin from backend: ", plugin.pluginIdentifier());
            }
            it.remove();
        }

        // Disabled plugins are stopped and then removed through the iterator, which keeps the loop
        // free of ConcurrentModificationException.
        for (Iterator<IPlugin> it = activePlugins.iterator(); it.hasNext(); ) {
            IPlugin plugin = it.next();
            if (disabledPlugins.contains(plugin.pluginIdentifier())) {
                plugin.onStop();
                Logger.e("Bugtags, stop plugin from backend: ", plugin.pluginIdentifier());
                it.remove();
            }
        }
    }

    /**
     * onStop is called whether or not the plugin was ever started.
     */
    public synchronized void unregisterPlugin(IPlugin plugin) {
        plugin.onStop();
        activePlugins.remove(plugin);
        pendingPlugins.remove(plugin);
    }

    @Override
    public synchronized void onMessage(PlatformMessage type, String data) {
        Logger.d(data);

        // Plugins receive the message's type() value and the raw data, and are called in
        // registration order while the lock is held.
        for (IPlugin plugin : activePlugins) {
            plugin.onReceiveBugtagsMessage(type.type(), data);
        }
    }

}
