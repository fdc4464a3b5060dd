package com.calsatix;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int splash_img = 2130772012;

        private anim() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034206;
        public static int progress_colour = 2131034868;
        public static int soft_colour = 2131034875;
        public static int white = 2131034884;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165323;
        public static int ic_launcher_foreground = 2131165324;
        public static int logo = 2131165333;
        public static int nointernet_btn = 2131165393;
        public static int refresh_btn = 2131165406;

        private drawable() {
        }
    }

    public static final class id {
        public static int MyWebView = 2131230726;
        public static int NoInternetBTN = 2131230728;
        public static int NoInternetIMG = 2131230729;
        public static int NoInternetLayout = 2131230730;
        public static int NoInternetText = 2131230731;
        public static int ProgressLayout = 2131230732;
        public static int SplashIMG = 2131230738;
        public static int WebViewLayout = 2131230741;
        public static int progressLoad = 2131231084;
        public static int refreshApps = 2131231090;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int nointernet = 2131689472;
        public static int splash = 2131689473;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Calsatix = 2131820664;
        public static int Theme_Calsatix = 2131821171;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
