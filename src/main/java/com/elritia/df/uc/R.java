package com.elritia.df.uc;

/** 自动生成，请勿编辑 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
    }
    public static final class string {
        /** 
         * 应用名称
         */
        public static final int app_name=0x7f030000;
    }
}
