package com.norlerel;

/**
 * The host's part under Robolectric, which starts this application anew for every test in one process:
 * on a device Android sets ApplicationInfo.nativeLibraryDir before the application starts (Robolectric
 * leaves it null, which Fresco's SoLoader trips on), and a new process starts with fresh singletons and
 * with ButterKnife's shared click debouncer on (a test that ends right after a click leaves it off, its
 * re-enable post dropped).
 */
public class HostApplication extends MangaApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        try {
            reset(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
            for (Class<?> c : new Class<?>[]{com.norlerel.utils.db.MangaDbManager.class, com.norlerel.utils.http.BookApi.class,
                    com.norlerel.utils.api.ApiClient.class, com.norlerel.utils.NotificationHelper.class}) {
                reset(c, "instance", null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    private static void reset(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

}
