package com.ixderia.sgsdk.adsdk.shenqiad;

public final class R {
    private R(){}

    public static final class drawable {

        private drawable(){}
        public static final int shenqi_close = 2131099813;

    }

    public static final class xml {
        private xml(){}
        public static final int shenqi_file_paths = 2131623940;

    }
}
