package com.garlenor.nanshanbbx;

public final class R {

    public static final class color {
        public static int black = 2131034170;
        public static int purple_200 = 2131035065;
        public static int purple_500 = 2131035066;
        public static int purple_700 = 2131035067;
        public static int sdm_confirm_dialog_0244e5 = 2131035100;
        public static int teal_200 = 2131035118;
        public static int teal_700 = 2131035119;
        public static int white = 2131035269;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 2131099968;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ad_container_background = 2131165307;
        public static int ad_tag_background = 2131165313;
        public static int ads_bg6 = 2131165314;
        public static int ads_bg_gradient = 2131165315;
        public static int banner_boy_bg = 2131165355;
        public static int banner_featured_bg = 2131165356;
        public static int banner_girl_bg = 2131165357;
        public static int bg_book_card_shape = 2131165454;
        public static int bg_book_cover = 2131165455;
        public static int bg_circle_black = 2131165456;
        public static int bg_font_control = 2131165457;
        public static int bg_gradient_button = 2131165458;
        public static int bg_history_date = 2131165459;
        public static int bg_rank_tag_normal = 2131165466;
        public static int bg_rank_tag_selected = 2131165467;
        public static int bg_rounded_text = 2131165468;
        public static int bg_search_bar = 2131165469;
        public static int bottom_gradient_line = 2131165479;
        public static int btn_import_bg = 2131165484;
        public static int btn_read_now = 2131165489;
        public static int btn_view_all_bg = 2131165490;
        public static int btn_view_all_shape = 2131165491;
        public static int built_in_ad_bg = 2131165492;
        public static int built_in_ad_btn_bg = 2131165493;
        public static int built_in_ad_icon = 2131165494;
        public static int built_in_ad_progress_background = 2131165495;
        public static int built_in_ad_progress_drawable = 2131165496;
        public static int built_in_ad_success = 2131165497;
        public static int circle_decorative = 2131165498;
        public static int gold_circle_background = 2131165655;
        public static int ic_ads_ad = 2131165658;
        public static int ic_arrow_right = 2131165660;
        public static int ic_back_arrow = 2131165661;
        public static int ic_check_circle = 2131165668;
        public static int ic_check_selected = 2131165669;
        public static int ic_check_unselected = 2131165670;
        public static int ic_close = 2131165673;
        public static int ic_delete = 2131165674;
        public static int ic_play_circle = 2131165684;
        public static int ic_search = 2131165685;
        public static int ic_sun = 2131165688;
        public static int ic_welfare = 2131165689;
        public static int img_banner_book = 2131165733;
        public static int img_book_cover = 2131165734;
        public static int ksad_main_color_card_bg = 2131165835;
        public static int out_icon = 2131166083;
        public static int progress_bar_background = 2131166084;
        public static int progress_bar_gradient = 2131166085;
        public static int progress_beautiful_drawable = 2131166086;
        public static int progress_dot_active = 2131166087;
        public static int progress_dot_inactive = 2131166088;
        public static int progress_gold_drawable = 2131166089;
        public static int progress_horizontal = 2131166090;
        public static int progress_title_background = 2131166091;
        public static int radius_10_grey_bg = 2131166092;
        public static int radius_12_gradient_bg = 2131166093;
        public static int radius_12_primary_button = 2131166094;
        public static int radius_12_secondary_button = 2131166095;
        public static int radius_15_white_bg = 2131166096;
        public static int radius_20_white_bg = 2131166097;
        public static int radius_8_gold_bg = 2131166098;
        public static int radius_8_gold_gradient = 2131166099;
        public static int radius_8_outline_button = 2131166100;
        public static int shape_cover_inner_border = 2131166267;
        public static int tab_drama_normal = 2131166269;
        public static int tab_drama_selected = 2131166270;
        public static int tab_settings_normal = 2131166271;
        public static int tab_settings_selected = 2131166272;
        public static int tab_shelf_normal = 2131166273;
        public static int tab_shelf_selected = 2131166274;
        public static int tab_store_normal = 2131166275;
        public static int tab_store_selected = 2131166276;
        public static int tab_video_normal = 2131166277;
        public static int tab_video_selected = 2131166278;
        public static int tab_welfare_normal = 2131166279;
        public static int tab_welfare_selected = 2131166280;
        public static int watch_voice = 2131166661;

        private drawable() {
        }
    }

    public static final class id {
        public static int FirstFragment = 2131230727;
        public static int SecondFragment = 2131230738;
        public static int action_FirstFragment_to_SecondFragment = 2131230779;
        public static int action_SecondFragment_to_FirstFragment = 2131230780;
        public static int action_settings = 2131230797;
        public static int ad_container = 2131230801;
        public static int app_logo = 2131230915;
        public static int background_image = 2131230929;
        public static int bannerAdContainer = 2131230930;
        public static int banner_ad_container = 2131230931;
        public static int barrier_header = 2131230934;
        public static int bottomMenu = 2131230944;
        public static int btnAddToBookshelf = 2131230951;
        public static int btnBack = 2131230952;
        public static int btnCatalogTop = 2131230953;
        public static int btnFontBig = 2131230954;
        public static int btnFontSmall = 2131230955;
        public static int btn_back = 2131230957;
        public static int btn_banner_action_bg = 2131230958;
        public static int btn_close_history = 2131230959;
        public static int btn_confirm_delete_container = 2131230960;
        public static int btn_do_search = 2131230961;
        public static int btn_done = 2131230962;
        public static int btn_edit_mode = 2131230963;
        public static int btn_import_book = 2131230964;
        public static int btn_search_shelf = 2131230967;
        public static int btn_select_all = 2131230968;
        public static int btn_view_all = 2131230969;
        public static int btn_welfare_item_action = 2131230970;
        public static int button = 2131230971;
        public static int button_first = 2131230975;
        public static int button_second = 2131230976;
        public static int button_text = 2131230977;
        public static int cancel = 2131230980;
        public static int card_cover = 2131230984;
        public static int colorContainer = 2131231008;
        public static int content = 2131231017;
        public static int drawerLayout = 2131231299;
        public static int et_search = 2131231320;
        public static int fragment_container = 2131231341;
        public static int headerContainer = 2131231359;
        public static int item_about_us = 2131231388;
        public static int item_privacy_policy = 2131231389;
        public static int item_user_agreement = 2131231392;
        public static int item_version = 2131231393;
        public static int iv_banner_book_cover = 2131231395;
        public static int iv_check = 2131231396;
        public static int iv_cover = 2131231397;
        public static int iv_store_banner_bg = 2131231401;
        public static int iv_tab_drama = 2131231403;
        public static int iv_tab_settings = 2131231404;
        public static int iv_tab_shelf = 2131231405;
        public static int iv_tab_store2 = 2131231406;
        public static int iv_tab_video = 2131231407;
        public static int iv_welfare_item_icon = 2131231408;
        public static int layout_book_content = 2131232110;
        public static int layout_bottom_delete = 2131232111;
        public static int layout_bottom_nav = 2131232112;
        public static int layout_date_header = 2131232113;
        public static int layout_header_edit = 2131232115;
        public static int layout_header_normal = 2131232116;
        public static int layout_shelf_actions = 2131232117;
        public static int layout_shelf_tabs = 2131232118;
        public static int layout_store_content_container = 2131232119;
        public static int layout_store_header = 2131232120;
        public static int layout_store_tabs = 2131232121;
        public static int layout_user_info = 2131232122;
        public static int llChapterContainer = 2131232140;
        public static int loading_layout = 2131232143;
        public static int logo = 2131232145;
        public static int lvCatalog = 2131232147;
        public static int nav_graph = 2131232220;
        public static int nav_host_fragment_content_main = 2131232222;
        public static int overlay_view = 2131232312;
        public static int popupWordsText = 2131232335;
        public static int popup_words_text = 2131232336;
        public static int progressBar = 2131232343;
        public static int progressText = 2131232344;
        public static int progress_bar = 2131232345;
        public static int progress_bar_container = 2131232346;
        public static int progress_bar_text = 2131232347;
        public static int progress_bar_title_container = 2131232348;
        public static int progress_bar_title_image = 2131232349;
        public static int progress_container = 2131232351;
        public static int progress_dot_1 = 2131232352;
        public static int progress_dot_2 = 2131232353;
        public static int progress_dot_3 = 2131232354;
        public static int progress_slider_icon = 2131232357;
        public static int readContainer = 2131232360;
        public static int rv_books = 2131232389;
        public static int rv_history = 2131232390;
        public static int rv_search_results = 2131232391;
        public static int rv_welfare_list = 2131232392;
        public static int scrollView = 2131232403;
        public static int seekBrightness = 2131232702;
        public static int splash_ad_container = 2131232735;
        public static int splash_ad_skip = 2131232736;
        public static int splash_background_image = 2131232737;
        public static int start = 2131232752;
        public static int subtitle = 2131232763;
        public static int subtitle_text = 2131232764;
        public static int successMark = 2131232765;
        public static int sure = 2131232767;
        public static int tab_drama_container = 2131232769;
        public static int tab_settings_container = 2131232770;
        public static int tab_shelf_container = 2131232771;
        public static int tab_store2_container = 2131232772;
        public static int tab_store_boy = 2131232773;
        public static int tab_store_featured = 2131232774;
        public static int tab_store_girl = 2131232775;
        public static int tab_video_container = 2131232776;
        public static int text = 2131232790;
        public static int textview_first = 2131232813;
        public static int textview_second = 2131232814;
        public static int title = 2131232822;
        public static int topIcon = 2131232828;
        public static int topMenu = 2131232829;
        public static int touch_start_time = 2131232833;
        public static int touch_start_x = 2131232834;
        public static int touch_start_y = 2131232835;
        public static int tvChapterContent = 2131233365;
        public static int tvChapterTitle = 2131233366;
        public static int tvFontSizeNum = 2131233367;
        public static int tvStickyHeader = 2131233368;
        public static int tv_author = 2131233374;
        public static int tv_banner_subtitle = 2131233375;
        public static int tv_banner_title = 2131233376;
        public static int tv_category = 2131233378;
        public static int tv_content = 2131233379;
        public static int tv_cover_title = 2131233380;
        public static int tv_current_chapter = 2131233381;
        public static int tv_date_label = 2131233382;
        public static int tv_loading_text = 2131233387;
        public static int tv_progress = 2131233390;
        public static int tv_read_progress = 2131233391;
        public static int tv_score = 2131233392;
        public static int tv_status = 2131233394;
        public static int tv_tab_bookshelf = 2131233395;
        public static int tv_tab_drama = 2131233396;
        public static int tv_tab_history = 2131233397;
        public static int tv_tab_settings = 2131233398;
        public static int tv_tab_shelf = 2131233399;
        public static int tv_tab_store2 = 2131233400;
        public static int tv_tab_video = 2131233401;
        public static int tv_tag_finished = 2131233402;
        public static int tv_title = 2131233403;
        public static int tv_user_uid = 2131233404;
        public static int tv_version_name = 2131233405;
        public static int tv_welfare_item_content = 2131233406;
        public static int tv_welfare_item_title = 2131233407;
        public static int view_divider = 2131233419;
        public static int view_mask = 2131233421;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_ads3 = 2131427356;
        public static int activity_ads3_enhanced = 2131427357;
        public static int activity_main = 2131427359;
        public static int activity_read = 2131427360;
        public static int activity_search = 2131427361;
        public static int activity_startup_progress = 2131427363;
        public static int activity_text_detail = 2131427364;
        public static int content_main = 2131427413;
        public static int dialog_main_ads = 2131427430;
        public static int dialog_main_ads_beautiful = 2131427431;
        public static int fragment_bookshelf = 2131427493;
        public static int fragment_first = 2131427494;
        public static int fragment_second = 2131427495;
        public static int fragment_settings = 2131427496;
        public static int fragment_shelf = 2131427497;
        public static int fragment_store = 2131427498;
        public static int fragment_store_classic = 2131427499;
        public static int fragment_welfare = 2131427500;
        public static int item_book = 2131427504;
        public static int item_bookshelf = 2131427505;
        public static int item_history = 2131427507;
        public static int item_native_ad = 2131427508;
        public static int item_read_chapter = 2131427509;
        public static int item_search_book = 2131427510;
        public static int item_welfare = 2131427511;
        public static int splash_ad_show = 2131427920;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 2131689472;

        private navigation() {
        }
    }

    public static final class string {
        public static int action_settings = 2131886107;
        public static int ads_advertiser = 2131886108;
        public static int app_name = 2131886142;
        public static int channel = 2131886164;
        public static int first_fragment_label = 2131886362;
        public static int lorem_ipsum = 2131886412;
        public static int next = 2131886573;
        public static int previous = 2131886588;
        public static int product_id = 2131886589;
        public static int second_fragment_label = 2131886755;
        public static int sm_appid = 2131886764;
        public static int sm_key = 2131886765;
        public static int sub_channel_id = 2131886768;
        public static int api_base_url = 2131886769;
        public static int novel_site_base_url = 2131886770;
        public static int placement_splash = 2131886771;
        public static int placement_rewarded = 2131886772;
        public static int placement_interstitial = 2131886773;
        public static int placement_banner = 2131886774;
        public static int placement_native = 2131886775;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_一刻 = 2131951737;
        public static int Theme_BeautifulAdsDialog = 2131952192;
        public static int Theme_yikessy = 2131952275;
        public static int Theme_一刻 = 2131952276;
        public static int sdm_myoffer_half_screen = 2131952822;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082690;
        public static int data_extraction_rules = 2132082692;
        public static int keep = 2132082694;
        public static int network_security_config = 2132082696;
        public static int sdm_file_paths = 2132082697;

        private xml() {
        }
    }

    private R() {
    }
}
