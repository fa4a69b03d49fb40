// Stand-in for com.mobvista.msdk.MobVistaSDK of the MobVista ad SDK (not served): preloads nothing.
package com.mobvista.msdk;

import java.util.Map;

public class MobVistaSDK {

    public void preload(Map<String, Object> properties) {
    }
}
