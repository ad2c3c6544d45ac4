package com.coder.zzq.smartshow.core;

public final class R {
    public static final class color {
        public static final int colorAccent = 0x7f060072;
        public static final int colorPrimary = 0x7f060074;
        public static final int colorPrimaryDark = 0x7f060075;
    }

    public static final class string {
        public static final int app_name = 0x7f0f003f;
    }
}
