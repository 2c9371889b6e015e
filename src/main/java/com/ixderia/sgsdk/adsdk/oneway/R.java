package com.ixderia.sgsdk.adsdk.oneway;

public final class R {

    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int ow_file_paths = 2131623939;
    }
}
