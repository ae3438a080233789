package com.huawei.hms.mlkit.skeleton;

/**
 * Resource list.
 */
public final class R {
    private R() {
    }

    /**
     * Color class.
     */
    public static final class color {
        public static final int colorAccent = 0x7f060037;
        public static final int colorPrimary = 0x7f06003a;
        public static final int colorPrimaryDark = 0x7f06003b;
        public static final int emui_color_gray_1 = 0x7f060073;
        public static final int emui_color_gray_10 = 0x7f060074;
        public static final int emui_color_gray_7 = 0x7f060075;
        public static final int upsdk_blue_text_007dff = 0x7f060166;
        public static final int upsdk_category_button_select_pressed = 0x7f060167;
        public static final int upsdk_white = 0x7f060168;

        private color() {
        }
    }

    /**
     * Dimen class.
     */
    public static final class dimen {
        public static final int emui_master_body_2 = 0x7f070097;
        public static final int emui_master_subtitle = 0x7f070098;
        public static final int margin_l = 0x7f070130;
        public static final int margin_m = 0x7f070131;
        public static final int margin_xs = 0x7f070132;

        private dimen() {
        }
    }

    /**
     * Drawable class.
     */
    public static final class drawable {
        public static final int ic_launcher_background = 0x7f080143;
        public static final int ic_launcher_foreground = 0x7f080144;
        public static final int upsdk_btn_emphasis_normal_layer = 0x7f0801aa;
        public static final int upsdk_cancel_bg = 0x7f0801ab;
        public static final int upsdk_cancel_normal = 0x7f0801ac;
        public static final int upsdk_cancel_pressed_bg = 0x7f0801ad;
        public static final int upsdk_third_download_bg = 0x7f0801ae;
        public static final int upsdk_update_all_button = 0x7f0801af;

        private drawable() {
        }
    }

    /**
     * Id class.
     */
    public static final class id {
        public static final int action = 0x7f09003c;
        public static final int allsize_textview = 0x7f09005f;
        public static final int appsize_textview = 0x7f090064;
        public static final int cancel_bg = 0x7f09009f;
        public static final int cancel_imageview = 0x7f0900a1;
        public static final int content_layout = 0x7f0900db;
        public static final int content_textview = 0x7f0900dc;
        public static final int divider = 0x7f0900fd;
        public static final int download_info_progress = 0x7f090100;
        public static final int enable_service_text = 0x7f090116;
        public static final int hms_message_text = 0x7f0901a6;
        public static final int hms_progress_bar = 0x7f0901a7;
        public static final int hms_progress_text = 0x7f0901a8;
        public static final int name_layout = 0x7f0902c4;
        public static final int name_textview = 0x7f0902c5;
        public static final int scroll_layout = 0x7f090318;
        public static final int size_layout = 0x7f090337;
        public static final int third_app_dl_progress_text = 0x7f0903c2;
        public static final int third_app_dl_progressbar = 0x7f0903c3;
        public static final int third_app_warn_text = 0x7f0903c4;
        public static final int version_layout = 0x7f090465;
        public static final int version_textview = 0x7f090466;

        private id() {
        }
    }

    /**
     * Layout class.
     */
    public static final class layout {
        private layout() {
        }

        public static final int activity_endisable_service = 0x7f0c0020;
        public static final int hms_download_progress = 0x7f0c0081;
        public static final int upsdk_app_dl_progress_dialog = 0x7f0c00d9;
        public static final int upsdk_ota_update_view = 0x7f0c00da;
    }

    /**
     * Mipmap class.
     */
    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 0x7f0e0000;
        public static final int ic_launcher_round = 0x7f0e0003;
    }

    /**
     * Raw class.
     */
    public static final class raw {
        private raw() {
        }

        public static final int version = 0x7f110007;
    }

    /**
     * String class.
     */
    public static final class string {
        public static final int app_name = 0x7f12001c;
        public static final int hms_abort = 0x7f1200ac;
        public static final int hms_abort_message = 0x7f1200ad;
        public static final int hms_base_google = 0x7f1200ae;
        public static final int hms_base_vmall = 0x7f1200af;
        public static final int hms_bindfaildlg_message = 0x7f1200b0;
        public static final int hms_bindfaildlg_title = 0x7f1200b1;
        public static final int hms_cancel = 0x7f1200b2;
        public static final int hms_check_failure = 0x7f1200b3;
        public static final int hms_check_no_update = 0x7f1200b4;
        public static final int hms_checking = 0x7f1200b5;
        public static final int hms_confirm = 0x7f1200b6;
        public static final int hms_download_failure = 0x7f1200b7;
        public static final int hms_download_no_space = 0x7f1200b8;
        public static final int hms_download_retry = 0x7f1200b9;
        public static final int hms_downloading = 0x7f1200ba;
        public static final int hms_downloading_loading = 0x7f1200bb;
        public static final int hms_downloading_new = 0x7f1200bc;
        public static final int hms_gamebox_name = 0x7f1200bd;
        public static final int hms_install = 0x7f1200be;
        public static final int hms_install_message = 0x7f1200bf;
        public static final int hms_retry = 0x7f1200c0;
        public static final int hms_update = 0x7f1200c1;
        public static final int hms_update_continue = 0x7f1200c2;
        public static final int hms_update_message = 0x7f1200c3;
        public static final int hms_update_message_new = 0x7f1200c4;
        public static final int hms_update_nettype = 0x7f1200c5;
        public static final int hms_update_title = 0x7f1200c6;
        public static final int upsdk_app_dl_installing = 0x7f120116;
        public static final int upsdk_app_download_info_new = 0x7f120117;
        public static final int upsdk_app_size = 0x7f120118;
        public static final int upsdk_app_version = 0x7f120119;
        public static final int upsdk_cancel = 0x7f12011a;
        public static final int upsdk_checking_update_prompt = 0x7f12011b;
        public static final int upsdk_choice_update = 0x7f12011c;
        public static final int upsdk_connect_server_fail_prompt_toast = 0x7f12011d;
        public static final int upsdk_detail = 0x7f12011e;
        public static final int upsdk_getting_message_fail_prompt_toast = 0x7f12011f;
        public static final int upsdk_install = 0x7f120120;
        public static final int upsdk_no_available_network_prompt_toast = 0x7f120121;
        public static final int upsdk_ota_app_name = 0x7f120122;
        public static final int upsdk_ota_cancel = 0x7f120123;
        public static final int upsdk_ota_force_cancel_new = 0x7f120124;
        public static final int upsdk_ota_notify_updatebtn = 0x7f120125;
        public static final int upsdk_ota_title = 0x7f120126;
        public static final int upsdk_storage_utils = 0x7f120127;
        public static final int upsdk_store_url = 0x7f120128;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 0x7f120129;
        public static final int upsdk_third_app_dl_install_failed = 0x7f12012a;
        public static final int upsdk_third_app_dl_sure_cancel_download = 0x7f12012b;
        public static final int upsdk_update_check_no_new_version = 0x7f12012c;
        public static final int upsdk_updating = 0x7f12012d;

        private string() {
        }
    }

    /**
     * Style class.
     */
    public static final class style {
        public static final int upsdkDlDialog = 0x7f1302ee;

        private style() {
        }
    }
}
