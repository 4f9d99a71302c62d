package com.velvovik.adapters.mintegral;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int cas_mbridge_keep = 2131820547;

        private raw() {
        }
    }
}
