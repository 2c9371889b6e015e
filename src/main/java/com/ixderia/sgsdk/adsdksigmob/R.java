package com.ixderia.sgsdk.adsdksigmob;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int ad = 2131427357;
        public static final int back = 2131427395;
        public static final int close = 2131427396;
        public static final int close_ad_cancel = 2131427397;
        public static final int close_ad_message = 2131427398;
        public static final int close_ad_ok = 2131427399;
        public static final int close_ad_title = 2131427400;
        public static final int close_args = 2131427401;
        public static final int skip_ad_args = 2131427414;
        public static final int skip_args_1 = 2131427415;
        public static final int skip_args_2 = 2131427416;
    }


    public static final class xml {
        private xml() {
        }

        public static final int sigmob_provider_paths = 2131623941;
    }
}
