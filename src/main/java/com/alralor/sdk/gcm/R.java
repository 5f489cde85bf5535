package com.alralor.sdk.gcm;

public final class R {

	public static final class string {
	    public static final int app_name=0x7f060026;
		public static final int app_id = 0x7f060025;
		public static final int button_back = 0x7f060035;
		public static final int button_close = 0x7f060036;
		public static final int accept = 0x7f060012;
		public static final int decline = 0x7f06009a;
		public static final int create_calendar_title = 0x7f060099;
		public static final int create_calendar_message = 0x7f060098;
		public static final int wait = 0x7f060143;
		public static final int id_ad_tag_key = 0x7f0600ee;
		public static final int hello = 0x7f0600ea;
		public static final int gcm_keystore_password = 0x7f0600e6;
		public static final int common_google_play_services_enable_text = 0x7f060078;
		public static final int wallet_buy_button_place_holder = 0x7f060144;
		public static final int store_picture_title = 0x7f060130;
		public static final int store_picture_message = 0x7f06012f;
		public static final int millennial_download_error = 0x7f060107;
		public static final int ivdopia_download_error = 0x7f0600f1;
		public static final int grey_stripe_download_error = 0x7f0600e9;
		public static final int use_test_servers = 0x7f060142;
		public static final int common_google_play_services_install_title = 0x7f06007e;
		public static final int common_android_wear_update_title = 0x7f060076;
		public static final int common_google_play_services_install_text_phone = 0x7f06007c;
		public static final int common_google_play_services_network_error_title = 0x7f060083;
		public static final int common_android_wear_update_text = 0x7f060075;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f060087;
		public static final int common_google_play_services_invalid_account_title = 0x7f060080;
		public static final int common_google_play_services_unsupported_text = 0x7f06008a;
		public static final int common_google_play_services_update_text = 0x7f06008d;
		public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f06007a;
		public static final int common_google_play_services_enable_button = 0x7f060077;
		public static final int common_android_wear_notification_needs_update_text = 0x7f060074;
		public static final int common_google_play_services_notification_ticker = 0x7f060086;
		public static final int common_signin_button_text = 0x7f060090;
		public static final int common_google_play_services_unknown_issue = 0x7f060089;
		public static final int common_google_play_services_install_button = 0x7f06007b;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f060088;
		public static final int common_google_play_services_install_text_tablet = 0x7f06007d;
		public static final int common_signin_button_text_long = 0x7f060091;
		public static final int common_open_on_phone = 0x7f06008f;
		public static final int common_google_play_services_enable_title = 0x7f060079;
		public static final int common_google_play_services_update_title = 0x7f06008e;
		public static final int commono_google_play_services_api_unavailable_text = 0x7f060092;
		public static final int common_google_play_services_unsupported_title = 0x7f06008b;
		public static final int common_google_play_services_notification_needs_update_title = 0x7f060085;
		public static final int common_google_play_services_network_error_text = 0x7f060082;
		public static final int common_google_play_services_update_button = 0x7f06008c;
		public static final int common_google_play_services_invalid_account_text = 0x7f06007f;
		public static final int common_google_play_services_notification_needs_installation_title = 0x7f060084;
		public static final int common_google_play_services_needs_enabling_title = 0x7f060081;
		public static final int admob_download_error = 0x7f060022;

    	public static final int abc_action_bar_home_description = 0x7f060001;
        public static final int abc_action_bar_home_description_format = 0x7f060002;
        public static final int abc_action_bar_home_subtitle_description_format = 0x7f060003;
        public static final int abc_action_bar_up_description = 0x7f060004;
        public static final int abc_action_menu_overflow_description = 0x7f060005;
        public static final int abc_action_mode_done = 0x7f060006;
        public static final int abc_activity_chooser_view_see_all = 0x7f060007;
        public static final int abc_activitychooserview_choose_application = 0x7f060008;
        public static final int abc_searchview_description_clear = 0x7f060009;
        public static final int abc_searchview_description_query = 0x7f06000a;
        public static final int abc_searchview_description_search = 0x7f06000b;
        public static final int abc_searchview_description_submit = 0x7f06000c;
        public static final int abc_searchview_description_voice = 0x7f06000d;
        public static final int abc_shareactionprovider_share_with = 0x7f06000e;
        public static final int abc_shareactionprovider_share_with_application = 0x7f06000f;
        public static final int abc_toolbar_collapse_description = 0x7f060010;
	}

	public static final class raw {
		public static final int echocerts = 0x7f050001;
		public static final int echocerts2 = 0x7f050002;
		public static final int echocerts3 = 0x7f050003;

		public static final int gtm_analytics = 0x7f050008;
}
}
