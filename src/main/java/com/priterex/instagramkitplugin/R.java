package com.priterex.instagramkitplugin;

public final class R {

    private R() {
    }

    public static final class xml {
        public static final int file_paths = 2131951616;

        private xml() {
        }

    }
}
