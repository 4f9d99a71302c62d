package com.velvovik.adapters.pangle;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int cas_pangle_keep = 2131820548;

        private raw() {
        }
    }
}
