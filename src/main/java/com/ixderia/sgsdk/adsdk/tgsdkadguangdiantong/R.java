package com.ixderia.sgsdk.adsdk.tgsdkadguangdiantong;

public final class R {

    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int gdt_file_path = 2131623937;
    }
}
