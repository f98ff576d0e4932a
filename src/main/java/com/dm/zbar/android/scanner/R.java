package com.dm.zbar.android.scanner;

public final class R {
    public static final class color {
        public static int button_round = 2131034112;
        public static int white = 2131034113;
    }
    public static final class drawable {
        public static int buy_button = 2130837532;
        public static int camera = 2130837533;
        public static int ic_launcher = 2130837612;
    }
    public static final class id {
        public static int container_camera = 2131165311;
        public static int myButton = 2131165312;
    }
    public static final class layout {
        public static int custom_cam = 2130903066;
    }
    public static final class string {
        public static int app_name = 2131099648;
    }
}
