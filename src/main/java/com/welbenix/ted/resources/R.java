package com.welbenix.ted.resources;

public final class R {
    private R() {}

    public static final class style {
        public static final int AppBaseTheme = 2131820550;
        public static final int AppTheme = 2131820551;

        private style() {}
    }
    public static final class raw {
        public static final int default_video_poster = 2131689472;

        private raw() {}
    }
    public static final class integer {
        public static final int hs__issue_description_min_chars = 2131296270;

        private integer() {}
    }
    public static final class drawable {
        public static final int active_left = 2131165274;
        public static final int active_right = 2131165275;
        public static final int dialog_bg = 2131165327;
        public static final int dialog_input = 2131165328;
        public static final int dialog_loading_bg = 2131165329;
        public static final int dropdown = 2131165330;
        public static final int dropdown_list_bg = 2131165331;
        public static final int dropdown_pressed = 2131165332;
        public static final int dropdown_pressed_rtl = 2131165333;
        public static final int dropdown_rtl = 2131165334;
        public static final int full_btn = 2131165335;
        public static final int full_btn_pressed = 2131165336;
        public static final int ic_stat_notify_msg = 2131165398;
        public static final int left_btn = 2131165399;
        public static final int left_btn_pressed = 2131165400;
        public static final int logo_208 = 2131165401;
        public static final int middle_btn = 2131165402;
        public static final int middle_btn_pressed = 2131165403;
        public static final int notactive_left = 2131165407;
        public static final int notactive_right = 2131165408;
        public static final int pause = 2131165421;
        public static final int plate_bg = 2131165422;
        public static final int plate_hover = 2131165423;
        public static final int play = 2131165424;
        public static final int press_left = 2131165425;
        public static final int press_right = 2131165426;
        public static final int progress_anim1 = 2131165427;
        public static final int progress_anim2 = 2131165428;
        public static final int progress_anim3 = 2131165429;
        public static final int progress_anim4 = 2131165430;
        public static final int px = 2131165431;
        public static final int right_btn = 2131165432;
        public static final int right_btn_pressed = 2131165433;
        public static final int settings_arrow = 2131165434;
        public static final int xbutton = 2131165438;
        public static final int zoomin = 2131165439;
        public static final int zoomout = 2131165440;

        private drawable() {}
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099728;

        private dimen() {}
    }
}
