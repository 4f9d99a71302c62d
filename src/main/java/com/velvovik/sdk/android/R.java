package com.velvovik.sdk.android;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int bannerSize = 2130968668;
        public static final int maxHeight = 2130969279;
        public static final int maxWidth = 2130969283;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int cas_ad_choices;
        public static final int cas_file;
        public static final int cas_heart;
        public static final int cas_ip_cat = 2131231034;
        public static final int cas_ip_config;
        public static final int cas_ip_config_pause;
        public static final int cas_ip_ic_arrow_back = 2131231037;
        public static final int cas_ip_ic_arrow_right;
        public static final int cas_ip_ic_circle_close;
        public static final int cas_ip_ic_circle_green_check;
        public static final int cas_ip_ic_circle_orange_alert;
        public static final int cas_ip_ic_circle_red_error;
        public static final int cas_ip_ic_click;
        public static final int cas_logo_short;
        public static final int cas_megaphone;
        public static final int cas_protection_data = 2131231046;
        public static final int cas_star;

        static {
            cas_ad_choices = 2131231026;
            cas_file = 2131231032;
            cas_heart = 2131231033;
            cas_ip_config = 2131231035;
            cas_ip_config_pause = 2131231036;
            cas_ip_ic_arrow_right = 2131231038;
            cas_ip_ic_circle_close = 2131231039;
            cas_ip_ic_circle_green_check = 2131231040;
            cas_ip_ic_circle_orange_alert = 2131231041;
            cas_ip_ic_circle_red_error = 2131231042;
            cas_ip_ic_click = 2131231043;
            cas_logo_short = 2131231044;
            cas_megaphone = 2131231045;
            cas_star = 2131231047;
        }

        private drawable() {
        }
    }

    public static final class id {
        public static final int Adaptive = 2131361793;
        public static final int Leaderboard728x90 = 2131361798;
        public static final int MediumRectangle300x250 = 2131361800;
        public static final int SmartBanner = 2131361808;
        public static final int Standard320x50 = 2131361809;
        public static final int cas_bg_card_liner_layout;
        public static final int cas_consent_accept;
        public static final int cas_consent_agrees;
        public static final int cas_consent_body;
        public static final int cas_consent_decline;
        public static final int cas_consent_logo = 2131362028;
        public static final int cas_container;
        public static final int cas_image_loader_call_tag;
        public static final int cas_ip_back;
        public static final int cas_ip_background;
        public static final int cas_ip_bg_card_layout;
        public static final int cas_ip_check_integrated;
        public static final int cas_ip_close;
        public static final int cas_ip_container_header;
        public static final int cas_ip_content;
        public static final int cas_ip_displaying_test_ad;
        public static final int cas_ip_logo;
        public static final int cas_ip_main_title;
        public static final int cas_ip_nice_job;
        public static final int cas_ip_root;
        public static final int cas_native_ad_badge;
        public static final int cas_native_ad_choices;
        public static final int cas_native_advertiser;
        public static final int cas_native_body;
        public static final int cas_native_body_divider;
        public static final int cas_native_cta;
        public static final int cas_native_headline;
        public static final int cas_native_icon;
        public static final int cas_native_icon_and_text_layout = 2131362052;
        public static final int cas_native_media_content;
        public static final int cas_native_price;
        public static final int cas_native_rating;
        public static final int cas_native_reviews;
        public static final int cas_native_store;
        public static final int container = 2131362090;
        public static final int coordinator;
        public static final int touch_outside;

        static {
            cas_bg_card_liner_layout = 2131362023;
            cas_consent_accept = 2131362024;
            cas_consent_agrees = 2131362025;
            cas_consent_body = 2131362026;
            cas_consent_decline = 2131362027;
            cas_container = 2131362029;
            cas_image_loader_call_tag = 2131362031;
            cas_ip_back = 2131362032;
            cas_ip_background = 2131362033;
            cas_ip_bg_card_layout = 2131362034;
            cas_ip_check_integrated = 2131362035;
            cas_ip_close = 2131362036;
            cas_ip_container_header = 2131362037;
            cas_ip_content = 2131362038;
            cas_ip_displaying_test_ad = 2131362039;
            cas_ip_logo = 2131362040;
            cas_ip_main_title = 2131362041;
            cas_ip_nice_job = 2131362042;
            cas_ip_root = 2131362043;
            cas_native_ad_badge = 2131362044;
            cas_native_ad_choices = 2131362045;
            cas_native_advertiser = 2131362046;
            cas_native_body = 2131362047;
            cas_native_body_divider = 2131362048;
            cas_native_cta = 2131362049;
            cas_native_headline = 2131362050;
            cas_native_icon = 2131362051;
            cas_native_media_content = 2131362053;
            cas_native_price = 2131362054;
            cas_native_rating = 2131362055;
            cas_native_reviews = 2131362056;
            cas_native_store = 2131362057;
            coordinator = 2131362097;
            touch_outside = 2131363087;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int cas_consent_layout;
        public static final int cas_design_bottom_sheet_dialog;
        public static final int cas_ip_activity;
        public static final int cas_ip_fragment_main;
        public static final int cas_native_ad_banner_view;
        public static final int cas_native_ad_fullscreen_landscape;
        public static final int cas_native_ad_fullscreen_portrait;
        public static final int cas_native_ad_info_line = 2131558630;
        public static final int cas_native_ad_mrec_view;
        public static final int cas_native_ad_small_view;
        public static final int cas_powered_mark = 2131558633;

        static {
            cas_consent_layout = 2131558620;
            cas_design_bottom_sheet_dialog = 2131558621;
            cas_ip_activity = 2131558625;
            cas_ip_fragment_main = 2131558626;
            cas_native_ad_banner_view = 2131558627;
            cas_native_ad_fullscreen_landscape = 2131558628;
            cas_native_ad_fullscreen_portrait = 2131558629;
            cas_native_ad_mrec_view = 2131558631;
            cas_native_ad_small_view = 2131558632;
        }

        private layout() {
        }
    }

    public static final class raw {
        public static final int cas_keep;

        static {
            cas_keep = 2131820546;
        }

        private raw() {
        }
    }

    public static final class string {
        public static final int cas_ad_close_btn = 2131886192;
        public static final int cas_ad_open_btn = 2131886193;
        public static final int cas_consent_accept = 2131886194;
        public static final int cas_consent_agree_title = 2131886195;
        public static final int cas_consent_decline = 2131886196;
        public static final int cas_consent_decline_description = 2131886197;
        public static final int cas_consent_do_not_sell;
        public static final int cas_consent_headline = 2131886199;

        static {
            cas_consent_do_not_sell = 2131886198;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int CASOptOutEdgeToEdgeActivityTheme = 2131951855;
        public static final int VelvoVikDivider = 2131951859;
        public static final int com_velvovik_Borderless = 2131952486;
        public static final int com_velvovik_ButtonBar = 2131952487;
        public static final int com_velvovik_Dialog;
        public static final int com_velvovik_DialogWindowTitle = 2131952489;
        public static final int com_velvovik_DialogWindowTitleBackground = 2131952490;
        public static final int com_velvovik_nativeAds_AutoScrollingTextView = 2131952491;
        public static final int com_velvovik_nativeAds_AutoScrollingTextView_Title = 2131952492;

        static {
            com_velvovik_Dialog = 2131952488;
        }

        private style() {
        }
    }

    public static final class styleable {
        public static final int CASBannerView_bannerSize;
        public static final int CASMediaView_maxHeight;
        public static final int CASMediaView_maxWidth;
        public static final int[] CASBannerView;
        public static final int[] CASMediaView;

        static {
            CASBannerView_bannerSize = 0;
            CASMediaView_maxHeight = 0;
            CASMediaView_maxWidth = 1;
            CASBannerView = new int[]{2130968668};
            CASMediaView = new int[]{2130969279, 2130969283};
        }

        private styleable() {
        }
    }
}
