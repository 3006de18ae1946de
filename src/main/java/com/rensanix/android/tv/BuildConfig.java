package com.rensanix.android.tv;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.rensanix.android.tv";
    public static final int VERSION_CODE = 1;
}
