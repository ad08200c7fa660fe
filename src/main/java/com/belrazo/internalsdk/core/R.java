package com.belrazo.internalsdk.core;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f1104a2;

        private string() {
        }
    }
}
