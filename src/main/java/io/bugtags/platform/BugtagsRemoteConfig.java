/*
 * Wraps another RemoteConfigStore and forwards each boolean, integer and string lookup to it
 * unchanged; a null wrapped store makes every lookup throw NullPointerException.
 */
package io.bugtags.platform;

import com.bugtags.library.obfuscated.RemoteConfigStore;

public class BugtagsRemoteConfig extends RemoteConfigStore {
    private RemoteConfigStore impl;

    public BugtagsRemoteConfig(RemoteConfigStore impl) {
        this.impl = impl;
    }

    @Override
    public boolean getBoolean(String namespace) {
        return impl.getBoolean(namespace);
    }

    @Override
    public int getInteger(String namespace) {
        return impl.getInteger(namespace);
    }

    @Override
    public String getString(String namespace) {
        return impl.getString(namespace);
    }
}
