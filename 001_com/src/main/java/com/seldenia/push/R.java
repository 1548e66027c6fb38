package com.seldenia.push;

public final class R {
    private R() {}

    public static final class color {
        public static final int zl_notification_sdk_dark_gray = 0x7f040096;
        public static final int zl_notification_sdk_light_gray = 0x7f040097;
        public static final int zl_notification_sdk_text_normal = 0x7f040098;
        public static final int zl_notification_sdk_text_white = 0x7f040099;
        public static final int zl_notification_sdk_transparent = 0x7f04009a;

        private color() {}
    }

    public static final class dimen {
        public static final int zl_notification_sdk_btn_in_padding = 0x7f0500b8;
        public static final int zl_notification_sdk_btn_part_height = 0x7f0500b9;
        public static final int zl_notification_sdk_btn_text_size = 0x7f0500ba;
        public static final int zl_notification_sdk_content_padding_horizontal = 0x7f0500bb;
        public static final int zl_notification_sdk_content_padding_top = 0x7f0500bc;
        public static final int zl_notification_sdk_content_text_size = 0x7f0500bd;
        public static final int zl_notification_sdk_dialog_height = 0x7f0500be;
        public static final int zl_notification_sdk_dialog_width = 0x7f0500bf;

        private dimen() {}
    }

    public static final class drawable {
        public static final int zl_notification_sdk_dialog_background = 0x7f06010a;
        public static final int zl_notification_sdk_dialog_btn_selector = 0x7f06010b;
        public static final int zl_notification_sdk_dialog_btn_text_selector = 0x7f06010c;

        private drawable() {}
    }

    public static final class id {
        public static final int zl_notification_sdk_dialog_cancel_btn = 0x7f07018b;
        public static final int zl_notification_sdk_dialog_confirm_btn = 0x7f07018c;
        public static final int zl_notification_sdk_dialog_content = 0x7f07018d;

        private id() {}
    }

    public static final class layout {
        public static final int zl_notification_sdk_dialog = 0x7f090073;

        private layout() {}
    }

    public static final class string {
        public static final int zl_notification_dialog_cancel = 0x7f0a01c7;
        public static final int zl_notification_dialog_confirm = 0x7f0a01c8;
        public static final int zl_notification_dialog_default_content = 0x7f0a01c9;
        public static final int zl_notification_disagree_notification_display = 0x7f0a01ca;

        private string() {}
    }
}
