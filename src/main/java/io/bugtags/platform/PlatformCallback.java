/*
 * Callback with a single run method that takes no arguments.
 */
package io.bugtags.platform;

public interface PlatformCallback {
    void run();
}
