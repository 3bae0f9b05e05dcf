package com.norderia.alipay;

public final class R {
    public static final class drawable {
        public static final int icon = 2130837504;
        public static final int info = 2130837505;
        public static final int infoicon = 2130837506;
        public static final int line = 2130837507;
        public static final int line3 = 2130837508;
        public static final int title_bg = 2130837510;
        public static final int title_logo = 2130837511;
    }
    public static final class string {
        public static final int remote_call_failed = 2130903040;
        public static final int partnerHint = 2130903041;
        public static final int sellerHint = 2130903042;
        public static final int out_trade_noHint = 2130903043;
        public static final int subjectHint = 2130903044;
        public static final int bodyHint = 2130903045;
        public static final int total_feeHint = 2130903046;
        public static final int notify_urlHint = 2130903047;
        public static final int charsetHint = 2130903048;
        public static final int signTypeHint = 2130903049;
        public static final int confirm_install_hint = 2130903050;
        public static final int confirm_install = 2130903051;
        public static final int Ensure = 2130903052;
        public static final int Cancel = 2130903053;
        public static final int check_sign_failed = 2130903054;
        public static final int check_config_failed = 2130903055;
        public static final int purchase_succeed = 2130903056;
        public static final int purchase_failed = 2130903057;
        public static final int paying = 2130903058;
    }
}
