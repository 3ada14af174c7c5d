package com.melteno.sdupan;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.melteno.sdupan";

    public static final String BUILD_TYPE = "debug";

    public static final String BASE_URL = "https://idc.cloudbox.example";

    public static final boolean DEBUG = Boolean.parseBoolean("true");

    public static final int VERSION_CODE = 6;

    public static final String VERSION_NAME = "1.4.2";
}
