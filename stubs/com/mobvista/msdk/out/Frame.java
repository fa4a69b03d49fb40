// Stand-in for com.mobvista.msdk.out.Frame of the MobVista ad SDK (not served).
package com.mobvista.msdk.out;

public class Frame {
}
