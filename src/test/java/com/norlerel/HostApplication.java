package com.norlerel;

/**
 * The host's part under Robolectric: on a device Android sets ApplicationInfo.nativeLibraryDir before the
 * application starts; Robolectric leaves it null, which Fresco's SoLoader trips on.
 */
public class HostApplication extends MangaApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        super.onCreate();
    }

}
