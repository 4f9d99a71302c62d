package com.zalsavio.bootpreload.res;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int boot_loading_0 = 2131231015;
        public static final int boot_loading_1 = 2131231016;
        public static final int boot_loading_2 = 2131231017;

        private drawable() {
        }
    }

    public static final class raw {
        public static final int boot_preload_keep = 2131820545;

        private raw() {
        }
    }
}
