package com.norderia.ui;

public final class R {
    public static final class string {
        public static final int sure=0x7f030013;
        public static final int cancel=0x7f030014;
    }
    public static final class dimen {
        public static final int dialog_left_margin = 0x7f040000;
        public static final int dialog_top_margin = 0x7f040001;
        public static final int dialog_right_margin = 0x7f040002;
        public static final int dialog_bottom_margin = 0x7f040003;
    }
}
