package com.dalnedor.kunlunchuanqi;

public final class R {

    public static final class attr {}
    public static final class dimen {
        public static final int dialog_left_margin = 0x7f040000;
        public static final int dialog_top_margin = 0x7f040001;
        public static final int dialog_right_margin = 0x7f040002;
        public static final int dialog_bottom_margin = 0x7f040003;
    }
    public static final class drawable {
        public static final int progressbar = 0x7f020005;
        public static final int icon = 0x7f020000;
        public static final int title_bg = 0x7f020006;
        public static final int title_logo = 0x7f020007;
        public static final int line = 0x7f020003;
        public static final int info = 0x7f020001;
        public static final int line3 = 0x7f020004;
        public static final int infoicon = 0x7f020002;
    }
    public static final class string {
        public static final int Ensure = 0x7f03000c;
        public static final int Cancel = 0x7f03000d;
        public static final int remote_call_failed = 0x7f030000;
        public static final int partnerHint = 0x7f030001;
        public static final int sellerHint = 0x7f030002;
        public static final int out_trade_noHint = 0x7f030003;
        public static final int subjectHint = 0x7f030004;
        public static final int bodyHint = 0x7f030005;
        public static final int total_feeHint = 0x7f030006;
        public static final int notify_urlHint = 0x7f030007;
        public static final int charsetHint = 0x7f030008;
        public static final int signTypeHint = 0x7f030009;
        public static final int confirm_install_hint = 0x7f03000a;
        public static final int confirm_install = 0x7f03000b;
        public static final int check_sign_failed = 0x7f03000e;
        public static final int check_config_failed = 0x7f03000f;
        public static final int purchase_succeed = 0x7f030010;
        public static final int purchase_failed = 0x7f030011;
        public static final int paying = 0x7f030012;
        public static final int sure = 0x7f030013;
        public static final int cancel = 0x7f030014;
        public static final int app_name = 0x7f030015;
    }
    public static final class style {
        public static final int dialog = 0x7f050000;
    }
}
