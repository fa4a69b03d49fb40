// Stand-in for com.bugtags.library.Bugtags of the Bugtags crash reporter (not served): sendException
// writes the exception to the log instead of sending it.
package com.bugtags.library;

import android.util.Log;

public class Bugtags {

    public static void sendException(Throwable e) {
        Log.e("Bugtags", "sendException", e);
    }
}
