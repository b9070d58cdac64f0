package com.apps.authenticator.authie;

public final class R {
    private R() {
    }

    public static final class color {
        public static int arrowIconColor = 0x7f06001d;
        public static int black = 0x7f060022;
        public static int commonBlackColor = 0x7f060036;
        public static int commonButtonColor = 0x7f060037;
        public static int commonCircularTimerFinishColor = 0x7f060038;
        public static int commonIndicatorActiveColor = 0x7f060039;
        public static int commonPrimaryColor = 0x7f06003a;
        public static int commonSecondaryColor = 0x7f06003b;
        public static int commonWhiteColor = 0x7f06003c;
        public static int darkModeBackground = 0x7f06004e;
        public static int fifty_opacity_white = 0x7f060080;
        public static int iconColor = 0x7f06008f;
        public static int indicatorDeActiveColor = 0x7f060090;
        public static int main_button_color = 0x7f060243;
        public static int main_description_color = 0x7f060244;
        public static int main_premium_title_color = 0x7f060245;
        public static int main_recycler_view_description_color = 0x7f060246;
        public static int main_recycler_view_description_two_color = 0x7f060247;
        public static int main_recycler_view_footer_background_color = 0x7f060248;
        public static int main_recycler_view_service_code_color = 0x7f060249;
        public static int main_recycler_view_service_name_color = 0x7f06024a;
        public static int main_recycler_view_timer_progress_color = 0x7f06024b;
        public static int main_recycler_view_timer_progress_finish_color = 0x7f06024c;
        public static int main_recycler_view_title_color = 0x7f06024d;
        public static int main_remium_description_color = 0x7f06024e;
        public static int numpadButtonColor = 0x7f06032d;
        public static int onboarding_background_color = 0x7f06032e;
        public static int onboarding_description_color = 0x7f06032f;
        public static int onboarding_title_color = 0x7f060330;
        public static int pages_title_color = 0x7f060331;
        public static int paywall_background_color = 0x7f060332;
        public static int paywall_button_color = 0x7f060333;
        public static int paywall_second_title_color = 0x7f060334;
        public static int paywall_switch_color = 0x7f060335;
        public static int pin_code_delete_color = 0x7f060336;
        public static int pin_code_numpad_background_color = 0x7f060337;
        public static int pin_code_numpad_colors = 0x7f060338;
        public static int pin_code_title_color = 0x7f060339;
        public static int primaryBackgroundColor = 0x7f06033a;
        public static int primaryDescriptionTextSemiTransparent = 0x7f06033b;
        public static int primaryTextColor = 0x7f06033c;
        public static int recyclerviewFooterBackgroundColor = 0x7f060345;
        public static int searchBarBackgroundColor = 0x7f060348;
        public static int searchTextHintColor = 0x7f060349;
        public static int secondaryTextColor = 0x7f06034a;
        public static int secondaryTextColorSemiTransparent = 0x7f06034b;
        public static int tertiaryTextColor = 0x7f060358;
        public static int unselectedPaywallPackage = 0x7f06035b;
        public static int white = 0x7f060360;
        public static int whiteDarkColor = 0x7f060361;

        private color() {
        }
    }

    public static final class drawable {
        public static int add_button_bg = 0x7f08007a;
        public static int apple = 0x7f08007b;
        public static int arrow = 0x7f08007c;
        public static int back_icon = 0x7f08007f;
        public static int bepremium = 0x7f080080;
        public static int blur_bg = 0x7f080081;
        public static int cancel_sync = 0x7f08008a;
        public static int close = 0x7f08008b;
        public static int cloud_bg = 0x7f08008c;
        public static int cloud_icon = 0x7f08008d;
        public static int cloud_sync = 0x7f08008e;
        public static int common_button = 0x7f080090;
        public static int copied_background = 0x7f0800a4;
        public static int corner_white_bg = 0x7f0800a5;
        public static int delete = 0x7f0800a6;
        public static int discord = 0x7f0800ac;
        public static int dribbble = 0x7f0800ae;
        public static int empty_icon = 0x7f0800af;
        public static int facebook = 0x7f0800b0;
        public static int gallery_icon = 0x7f0800c6;
        public static int google = 0x7f0800c7;
        public static int google_account = 0x7f0800c8;
        public static int grid = 0x7f0800cb;
        public static int grid_view_bg = 0x7f0800cc;
        public static int how_to_one = 0x7f0800cd;
        public static int how_to_three = 0x7f0800ce;
        public static int how_to_two = 0x7f0800cf;
        public static int ic_launcher_background = 0x7f0800da;
        public static int ic_launcher_foreground = 0x7f0800db;
        public static int import_export = 0x7f0800e6;
        public static int importexport = 0x7f0800e7;
        public static int instagram = 0x7f0800e8;
        public static int list_icon = 0x7f0800e9;
        public static int list_view_bg = 0x7f0800ea;
        public static int locked = 0x7f0800eb;
        public static int logo = 0x7f0800ec;
        public static int main_card_view_footer_bg = 0x7f0800f8;
        public static int main_cardview_bg = 0x7f0800f9;
        public static int numpad_button = 0x7f080136;
        public static int onboarding_one = 0x7f080137;
        public static int onboarding_three = 0x7f080138;
        public static int onboarding_two = 0x7f080139;
        public static int paywall_border = 0x7f08013a;
        public static int paywall_close = 0x7f08013b;
        public static int pin_bg = 0x7f08013c;
        public static int pin_code_background = 0x7f08013d;
        public static int pincode = 0x7f08013e;
        public static int premium_bg = 0x7f08013f;
        public static int privacy = 0x7f080140;
        public static int qr_icon = 0x7f080141;
        public static int rate = 0x7f080142;
        public static int resource_default = 0x7f080143;
        public static int right = 0x7f080144;
        public static int scan_area = 0x7f080146;
        public static int search = 0x7f080147;
        public static int search_bar_bg = 0x7f080148;
        public static int search_icon = 0x7f080149;
        public static int search_view_bg = 0x7f08014a;
        public static int semi_transparent_background = 0x7f08014b;
        public static int settings = 0x7f08014c;
        public static int splash_background_image = 0x7f08014d;
        public static int support = 0x7f080150;
        public static int terms = 0x7f080151;
        public static int tick = 0x7f080153;
        public static int tinder = 0x7f080154;
        public static int top_shadow = 0x7f080158;
        public static int twitter = 0x7f080159;
        public static int whatsapp = 0x7f08015a;
        public static int wifi = 0x7f08015b;
        public static int youtube = 0x7f08015e;

        private drawable() {
        }
    }

    public static final class font {
        public static int opensans_bold = 0x7f090004;
        public static int opensans_light = 0x7f090005;
        public static int opensans_regular = 0x7f090006;
        public static int opensans_semibold = 0x7f090007;

        private font() {
        }
    }

    public static final class id {
        public static int account = 0x7f0a0030;
        public static int accountName = 0x7f0a0031;
        public static int addQRButton = 0x7f0a004a;
        public static int autoBackupSwitch = 0x7f0a005d;
        public static int backButton = 0x7f0a0062;
        public static int backupButton = 0x7f0a0063;
        public static int buttonDelete = 0x7f0a0075;
        public static int buttonEight = 0x7f0a0076;
        public static int buttonFive = 0x7f0a0077;
        public static int buttonFour = 0x7f0a0078;
        public static int buttonNine = 0x7f0a0079;
        public static int buttonOne = 0x7f0a007a;
        public static int buttonSeven = 0x7f0a007c;
        public static int buttonSix = 0x7f0a007d;
        public static int buttonThree = 0x7f0a007e;
        public static int buttonTwo = 0x7f0a007f;
        public static int buttonZero = 0x7f0a0080;
        public static int buyButton = 0x7f0a0087;
        public static int cancelInfoText = 0x7f0a008a;
        public static int changePassword = 0x7f0a0096;
        public static int changeRecyclerViewLayout = 0x7f0a0097;
        public static int chooseAnotherButton = 0x7f0a009a;
        public static int circularTimer = 0x7f0a009e;
        public static int closeBottomSheet = 0x7f0a00a3;
        public static int closeButton = 0x7f0a00a4;
        public static int cloudSyncLinearLayout = 0x7f0a00a6;
        public static int code = 0x7f0a00a7;
        public static int constraintLayout = 0x7f0a00b5;
        public static int constraintLayout10 = 0x7f0a00b6;
        public static int constraintLayout11 = 0x7f0a00b7;
        public static int constraintLayout12 = 0x7f0a00b8;
        public static int constraintLayout13 = 0x7f0a00b9;
        public static int constraintLayout14 = 0x7f0a00ba;
        public static int constraintLayout142 = 0x7f0a00bb;
        public static int constraintLayout15 = 0x7f0a00bc;
        public static int constraintLayout2 = 0x7f0a00bd;
        public static int constraintLayout3 = 0x7f0a00be;
        public static int constraintLayout4 = 0x7f0a00bf;
        public static int constraintLayout5 = 0x7f0a00c0;
        public static int constraintLayout6 = 0x7f0a00c1;
        public static int constraintLayout7 = 0x7f0a00c2;
        public static int constraintLayout8 = 0x7f0a00c3;
        public static int constraintLayout9 = 0x7f0a00c4;
        public static int copiedText = 0x7f0a00cc;
        public static int copy = 0x7f0a00cd;
        public static int copyContainer = 0x7f0a00ce;
        public static int description = 0x7f0a00e4;
        public static int dots_indicator = 0x7f0a00f4;
        public static int editTextSearch = 0x7f0a0104;
        public static int emptyView = 0x7f0a010f;
        public static int enablePINCodeButton = 0x7f0a0110;
        public static int enterKey = 0x7f0a0117;
        public static int enterManuallyButton = 0x7f0a0118;
        public static int exportButton = 0x7f0a011c;
        public static int freeTrialText = 0x7f0a0131;
        public static int goPrivacy = 0x7f0a013a;
        public static int goTerms = 0x7f0a013b;
        public static int googleAccountConnect = 0x7f0a013d;
        public static int googleDriveSwitch = 0x7f0a013e;
        public static int gridLayoutContainer = 0x7f0a0141;
        public static int howToUseButton = 0x7f0a0151;
        public static int image = 0x7f0a0158;
        public static int image1 = 0x7f0a0159;
        public static int imageButtonSearch = 0x7f0a015a;
        public static int imageView = 0x7f0a015b;
        public static int imageView12 = 0x7f0a015c;
        public static int imageView1290 = 0x7f0a015d;
        public static int imageView232 = 0x7f0a015e;
        public static int imageView3 = 0x7f0a015f;
        public static int imageView4 = 0x7f0a0160;
        public static int imageView5 = 0x7f0a0161;
        public static int imageView6 = 0x7f0a0162;
        public static int importButton = 0x7f0a0164;
        public static int importExport = 0x7f0a0165;
        public static int importGallery = 0x7f0a0166;
        public static int linearLayout = 0x7f0a017c;
        public static int linearLayout10 = 0x7f0a017d;
        public static int linearLayout11 = 0x7f0a017e;
        public static int linearLayout12 = 0x7f0a017f;
        public static int linearLayout13 = 0x7f0a0180;
        public static int linearLayout14 = 0x7f0a0181;
        public static int linearLayout2 = 0x7f0a0182;
        public static int linearLayout3 = 0x7f0a0183;
        public static int linearLayout4 = 0x7f0a0184;
        public static int linearLayout5 = 0x7f0a0185;
        public static int linearLayout6 = 0x7f0a0186;
        public static int linearLayout7 = 0x7f0a0187;
        public static int linearLayout8 = 0x7f0a0188;
        public static int linearLayout9 = 0x7f0a0189;
        public static int logOutAccount = 0x7f0a018c;
        public static int lottie = 0x7f0a018e;
        public static int lottieLoading = 0x7f0a018f;
        public static int monthlyContainer = 0x7f0a01b7;
        public static int monthlyPrice = 0x7f0a01b8;
        public static int monthlyText = 0x7f0a01b9;
        public static int nextButton = 0x7f0a01e0;
        public static int offlineContainer = 0x7f0a01eb;
        public static int onboarding_image = 0x7f0a01ee;
        public static int onlineContainer = 0x7f0a01ef;
        public static int pinCodeSwitch = 0x7f0a0213;
        public static int pinTitle = 0x7f0a0214;
        public static int pinView = 0x7f0a0215;
        public static int premiumBanner = 0x7f0a0219;
        public static int premiumContainer = 0x7f0a021a;
        public static int previewView = 0x7f0a021c;
        public static int priceText = 0x7f0a021d;
        public static int recyclerView = 0x7f0a0223;
        public static int recyclerViewSettings = 0x7f0a0224;
        public static int restoreButton = 0x7f0a0229;
        public static int rightIcon1 = 0x7f0a022d;
        public static int rightIcon12 = 0x7f0a022e;
        public static int serviceImage = 0x7f0a024e;
        public static int serviceName = 0x7f0a024f;
        public static int settingsButton = 0x7f0a0250;
        public static int skipButton = 0x7f0a025a;
        public static int subscriptionInfoText = 0x7f0a027c;
        public static int switchButton = 0x7f0a027e;
        public static int text1 = 0x7f0a028e;
        public static int textView = 0x7f0a0295;
        public static int textView12 = 0x7f0a0296;
        public static int textView2 = 0x7f0a0297;
        public static int textView21 = 0x7f0a0298;
        public static int textView3 = 0x7f0a0299;
        public static int textView31 = 0x7f0a029a;
        public static int textView32 = 0x7f0a029b;
        public static int textView33 = 0x7f0a029c;
        public static int textView4 = 0x7f0a029d;
        public static int textView5 = 0x7f0a029e;
        public static int textView6 = 0x7f0a029f;
        public static int textView7 = 0x7f0a02a0;
        public static int textView8 = 0x7f0a02a1;
        public static int textView9 = 0x7f0a02a2;
        public static int title = 0x7f0a02ae;
        public static int view = 0x7f0a02c7;
        public static int view2 = 0x7f0a02c8;
        public static int view3 = 0x7f0a02c9;
        public static int view5 = 0x7f0a02ca;
        public static int view6 = 0x7f0a02cb;
        public static int viewPager = 0x7f0a02cc;
        public static int yearlyContainer = 0x7f0a02e6;
        public static int yearlyPrice = 0x7f0a02e7;
        public static int yearlyText = 0x7f0a02e8;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_add_qractivity = 0x7f0d001c;
        public static int activity_cloud_sync = 0x7f0d001d;
        public static int activity_enter_manually = 0x7f0d001e;
        public static int activity_how_to_use = 0x7f0d001f;
        public static int activity_import_export = 0x7f0d0020;
        public static int activity_main = 0x7f0d0021;
        public static int activity_onboarding = 0x7f0d0022;
        public static int activity_paywall = 0x7f0d0023;
        public static int activity_pin_code = 0x7f0d0024;
        public static int activity_pin_option = 0x7f0d0025;
        public static int activity_second_paywall = 0x7f0d0026;
        public static int activity_settings = 0x7f0d0027;
        public static int activity_splash = 0x7f0d0028;
        public static int bottom_sheet_layout = 0x7f0d0029;
        public static int item_grid_layout = 0x7f0d0059;
        public static int item_list_empty = 0x7f0d005a;
        public static int item_list_layout = 0x7f0d005b;
        public static int loading_dialog = 0x7f0d005c;
        public static int onboarding_view_pager = 0x7f0d00a0;
        public static int settings_item_list = 0x7f0d00a5;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int loading = 0x7f110003;
        public static int paywall = 0x7f110004;
        public static int pin_option = 0x7f110005;

        private raw() {
        }
    }

    public static final class string {
        public static int add_qr_button_text = 0x7f12001b;
        public static int add_qr_how_to_use_button_text = 0x7f12001c;
        public static int add_qr_page_title = 0x7f12001d;
        public static int app_name = 0x7f12001f;
        public static int bottom_sheet_enter_manually = 0x7f120022;
        public static int bottom_sheet_import_from_gallery = 0x7f120023;
        public static int cloud_backup_text = 0x7f12002f;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120030;
        public static int enter_manually_account_hint_text = 0x7f120048;
        public static int enter_manually_account_text = 0x7f120049;
        public static int enter_manually_button_text = 0x7f12004a;
        public static int enter_manually_key_hint_text = 0x7f12004b;
        public static int enter_manually_key_text = 0x7f12004c;
        public static int enter_manually_page_title = 0x7f12004d;
        public static int enter_manually_service_hint_text = 0x7f12004e;
        public static int enter_manually_service_text = 0x7f12004f;
        public static int gcm_defaultSenderId = 0x7f1200bb;
        public static int google_api_key = 0x7f1200bc;
        public static int google_app_id = 0x7f1200bd;
        public static int google_crash_reporting_api_key = 0x7f1200be;
        public static int google_storage_bucket = 0x7f1200bf;
        public static int import_export_button_export_text = 0x7f1200c2;
        public static int import_export_button_import_text = 0x7f1200c3;
        public static int import_export_description = 0x7f1200c4;
        public static int import_export_page_title = 0x7f1200c5;
        public static int main_page_premium_description = 0x7f1200d9;
        public static int main_page_premium_title = 0x7f1200da;
        public static int main_page_recyclerview_empty_description = 0x7f1200db;
        public static int main_page_recyclerview_empty_description_two = 0x7f1200dc;
        public static int main_page_recyclerview_empty_title = 0x7f1200dd;
        public static int main_page_search_text = 0x7f1200de;
        public static int main_page_title = 0x7f1200df;
        public static int onboarding_button_text_continue = 0x7f120138;
        public static int onboarding_button_text_skip = 0x7f120139;
        public static int onboarding_button_text_start_to_use = 0x7f12013a;
        public static int onboarding_description_one = 0x7f12013b;
        public static int onboarding_description_three = 0x7f12013c;
        public static int onboarding_description_two = 0x7f12013d;
        public static int onboarding_title_one = 0x7f12013e;
        public static int onboarding_title_three = 0x7f12013f;
        public static int onboarding_title_two = 0x7f120140;
        public static int paywall_button_text = 0x7f120146;
        public static int paywall_description_text = 0x7f120147;
        public static int paywall_price_description_title = 0x7f120148;
        public static int paywall_price_text = 0x7f120149;
        public static int paywall_price_title = 0x7f12014a;
        public static int paywall_restore_text = 0x7f12014b;
        public static int paywall_second_title = 0x7f12014c;
        public static int paywall_title = 0x7f12014d;
        public static int pin_code_button_text = 0x7f12014e;
        public static int pin_code_hint_edit_text = 0x7f12014f;
        public static int pin_code_page_description = 0x7f120150;
        public static int pin_code_page_title = 0x7f120151;
        public static int pin_code_rule_one = 0x7f120152;
        public static int pin_code_rule_two = 0x7f120153;
        public static int pin_option_button_skip_text = 0x7f120154;
        public static int pin_option_button_text = 0x7f120155;
        public static int pin_option_description = 0x7f120156;
        public static int pin_option_title = 0x7f120157;
        public static int project_id = 0x7f120158;
        public static int setting_group_first_title = 0x7f120160;
        public static int setting_group_second_title = 0x7f120161;
        public static int setting_recyclerview_cloud_backup_text = 0x7f120162;
        public static int setting_recyclerview_import_export_text = 0x7f120163;
        public static int setting_recyclerview_pin_text = 0x7f120164;
        public static int setting_recyclerview_privacy_text = 0x7f120165;
        public static int setting_recyclerview_rate_text = 0x7f120166;
        public static int setting_recyclerview_support_text = 0x7f120167;
        public static int setting_recyclerview_terms_text = 0x7f120168;
        public static int settings_page_premium_description = 0x7f120169;
        public static int settings_page_premium_title = 0x7f12016a;
        public static int settings_page_title = 0x7f12016b;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Authie = 0x7f13005a;
        public static int Theme_Authie = 0x7f13025c;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150002;

        private xml() {
        }
    }
}
