package com.norvara.eshool_driver;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.eschool.driver";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 42;
    public static final String VERSION_NAME = "4.0.2";
}
