/*
 * Callback whose run method receives any number of untyped arguments.
 */
package io.bugtags.platform;

public interface PlatformCallback2 {
    void run(Object... params);
}
