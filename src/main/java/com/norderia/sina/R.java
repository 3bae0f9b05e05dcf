package com.norderia.sina;

public final class R {
    public static final class drawable {
        public static final int progressbar = 2130837509;
        
    }
    
    public static final class style {
        public static final int dialog = 2131034112;
    }
}
