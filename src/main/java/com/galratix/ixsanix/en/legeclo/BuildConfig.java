package com.galratix.ixsanix.en.legeclo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.galratix.ixsanix.en.legeclo";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 85;
    public static final String VERSION_NAME = "2.23.0";
}
