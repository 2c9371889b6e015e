package com.ixderia.sgsdk.adsdk.altavel;

public final class R {
    private R(){}

    public static final class xml {
        private xml(){}
        public static final int altavel_file_path = 2131623943;

    }
}
