package com.ixderia.sgsdk.adsdk.yoads;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int yomob_ad_close = 2131099910;
        public static final int yomob_circle_black = 2131099911;
        public static final int yomob_logo = 2131099912;
        public static final int yomob_play_again = 2131099913;
        public static final int yomob_vioceoff = 2131099914;
        public static final int yomob_vioceon = 2131099915;
    }

    public static final class layout {
        private layout() {
        }

        public static final int yomob_bottom = 2131296354;
        public static final int yomob_bottom_land = 2131296355;
        public static final int yomob_interstitial = 2131296356;
        public static final int yomob_interstitial_land = 2131296357;
    }

    public static final class id {
        private id() {
        }

        public static final int btnYomobSignIn = 2131165236;
        public static final int imgYomobBg = 2131165274;
        public static final int imgYomobIcon = 2131165275;
        public static final int imgYomobReplay = 2131165276;
        public static final int rv_bottom = 2131165400;
        public static final int tvYomobClose = 2131165560;
        public static final int tvYomobDesc = 2131165561;
        public static final int tvYomobTitle = 2131165562;
        public static final int yomob_webview = 2131165575;
    }

    public static final class xml {
        private xml() {
        }

        public static final int yomob_paths = 2131623944;
    }
}
