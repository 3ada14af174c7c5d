package com.melteno.sdupan;

/**
 * 资源常量。
 */
public final class R {

    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f070072;

        private drawable() {
        }
    }

    public static final class color {
        public static int brand_blue = 0x7f050021;
        public static int brand_indigo = 0x7f050022;
        public static int brand_pink = 0x7f050023;
        public static int brand_pink_dark = 0x7f050024;
        public static int brand_pink_light = 0x7f050025;
        public static int brand_purple = 0x7f050026;
        public static int ic_launcher_background = 0x7f050046;
        public static int semantic_danger = 0x7f050063;
        public static int semantic_info = 0x7f050064;
        public static int semantic_success = 0x7f050065;
        public static int semantic_warning = 0x7f050066;
        public static int surface_glass = 0x7f050067;
        public static int text_muted = 0x7f05006e;
        public static int text_primary = 0x7f05006f;
        public static int text_secondary = 0x7f050070;

        private color() {
        }
    }

    public static final class string {
        public static int tab_home = 0x7f0d0090;
        public static int tab_activity = 0x7f0d008f;
        public static int tab_order = 0x7f0d0092;
        public static int tab_service = 0x7f0d0093;
        public static int tab_mine = 0x7f0d0091;
        public static int app_name = 0x7f0d001e;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Sdupan = 0x7f0e010e;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f100000;

        private xml() {
        }
    }
}
