package uk.co.selrarex.emap.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class bool {
        public static final int debug=0x7f090000;
    }
    public static final class color {
        public static final int pressed_holo=0x7f050000;
        public static final int text_blue=0x7f050007;
        public static final int text_color=0x7f050002;
        public static final int text_color_grey_out=0x7f050003;
        public static final int text_color_time_grey=0x7f050005;
        public static final int text_color_time_grey_bright=0x7f050006;
        public static final int text_color_white=0x7f050001;
        public static final int text_terms_and_conditions=0x7f050004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int login_container_margin_top=0x7f060007;
        public static final int login_container_width=0x7f060006;
        public static final int login_field_height=0x7f060008;
        public static final int login_field_marginTop=0x7f060009;
        public static final int login_field_padding=0x7f06000a;
        public static final int login_icon_left_padding=0x7f06000b;
        public static final int safe_driving_blocks_margin=0x7f060003;
        public static final int safe_driving_borders_margin=0x7f060004;
        public static final int safe_driving_default_margin=0x7f060002;
        public static final int safe_driving_text_size=0x7f060005;
    }
    public static final class drawable {
        public static final int ab_bottom_solid_holo=0x7f020000;
        public static final int ab_solid_holo=0x7f020001;
        public static final int ab_stacked_solid_holo=0x7f020002;
        public static final int ab_transparent_holo=0x7f020003;
        public static final int achievements_info_panel_2x=0x7f020004;
        public static final int achievements_lock=0x7f020005;
        public static final int action_btn=0x7f020006;
        public static final int backgound_dark=0x7f020007;
        public static final int backgound_light=0x7f020008;
        public static final int coin=0x7f02000a;
        public static final int cup_of_tea=0x7f020023;
        public static final int cursor_drawable=0x7f020024;
        public static final int driving_panel=0x7f020029;
        public static final int emergency=0x7f02002a;
        public static final int field=0x7f02002e;
        public static final int forgot_password=0x7f02002f;
        public static final int ic_launcher=0x7f020037;
        public static final int icon_emergency=0x7f02003c;
        public static final int icon_journey_time=0x7f02003d;
        public static final int icon_password=0x7f02003e;
        public static final int icon_stop_driving=0x7f02003f;
        public static final int icon_user=0x7f020040;
        public static final int list_focused_holo=0x7f020041;
        public static final int login_btn=0x7f020042;
        public static final int menu_dropdown_panel_holo=0x7f020046;
        public static final int menu_hardkey_panel_holo=0x7f020047;
        public static final int panel=0x7f020055;
        public static final int pressed_background_holo=0x7f02005b;
        public static final int progress_bg_holo=0x7f02005c;
        public static final int progress_horizontal_holo=0x7f02005d;
        public static final int progress_primary_holo=0x7f02005e;
        public static final int progress_secondary_holo=0x7f02005f;
        public static final int selectable_background_holo=0x7f020062;
        public static final int spinner_ab_default_holo=0x7f020064;
        public static final int spinner_ab_disabled_holo=0x7f020065;
        public static final int spinner_ab_focused_holo=0x7f020066;
        public static final int spinner_ab_pressed_holo=0x7f020067;
        public static final int spinner_background_ab_holo=0x7f020068;
        public static final int splash_background=0x7f020069;
        public static final int splash_logo=0x7f02006d;
        public static final int start=0x7f02006e;
        public static final int tab_indicator_ab_holo=0x7f020071;
        public static final int tab_selected_focused_holo=0x7f020073;
        public static final int tab_selected_holo=0x7f020074;
        public static final int tab_selected_pressed_holo=0x7f020075;
        public static final int tab_unselected_focused_holo=0x7f020076;
        public static final int tab_unselected_pressed_holo=0x7f020077;
    }
    public static final class id {
        public static final int action_settings=0x7f0d0070;
        public static final int activation_code=0x7f0d0071;
        public static final int approx_date=0x7f0d0053;
        public static final int car_name=0x7f0d0050;
        public static final int car_reg=0x7f0d0051;
        public static final int container_login=0x7f0d0038;
        public static final int email=0x7f0d0054;
        public static final int firstname=0x7f0d004e;
        public static final int forgot_pwd_email=0x7f0d0029;
        public static final int login=0x7f0d0039;
        public static final int login_root_container=0x7f0d0037;
        public static final int password=0x7f0d003a;
        public static final int postcode=0x7f0d0052;
        public static final int registration=0x7f0d0055;
        public static final int start_login_btn=0x7f0d0058;
        public static final int start_signup_btn=0x7f0d0059;
        public static final int start_termscons_btn=0x7f0d005a;
        public static final int surname=0x7f0d004f;
        public static final int version=0x7f0d003b;
        public static final int web_view=0x7f0d005f;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int forgot_password_layout=0x7f030007;
        public static final int fragment_main=0x7f030008;
        public static final int login_layout=0x7f03000a;
        public static final int registration_layout=0x7f030010;
        public static final int start_layout=0x7f030012;
        public static final int terms_and_conditions_layout=0x7f030014;
    }
    public static final class menu {
        public static final int activity_login=0x7f0c0000;
        public static final int activity_main=0x7f0c0001;
        public static final int main=0x7f0c0002;
    }
    public static final class raw {
        public static final int terms_and_conditions=0x7f040009;
    }
    public static final class string {
        public static final int action_settings=0x7f070003;
        public static final int app_name=0x7f070001;
        public static final int consumer_key=0x7f070004;
        public static final int consumer_secret=0x7f070005;
        public static final int default_error_msg=0x7f070006;
        public static final int default_uri=0x7f070000;
        public static final int developer_email=0x7f07002a;
        public static final int dialog_app_issue=0x7f070026;
        public static final int dialog_error_title=0x7f070015;
        public static final int dialog_forgot_pwd_msg=0x7f07001a;
        public static final int dialog_forgot_pwd_title=0x7f070019;
        public static final int dialog_google_acc_title=0x7f07001e;
        public static final int dialog_gps_is_disabled=0x7f07000f;
        public static final int dialog_has_not_car=0x7f07000e;
        public static final int dialog_msg_logs=0x7f070013;
        public static final int dialog_msg_logs_install=0x7f070012;
        public static final int dialog_no_connection_msg=0x7f070017;
        public static final int dialog_non_valid_auto_confirm_key=0x7f07001f;
        public static final int dialog_non_valid_email=0x7f070020;
        public static final int dialog_non_valid_first_name=0x7f070025;
        public static final int dialog_non_valid_last_name=0x7f070024;
        public static final int dialog_non_valid_model=0x7f070023;
        public static final int dialog_non_valid_postcode=0x7f070021;
        public static final int dialog_non_valid_vrn=0x7f070022;
        public static final int dialog_not_valid_credentials=0x7f07001c;
        public static final int dialog_not_valid_email_msg=0x7f07001b;
        public static final int dialog_not_valid_fields=0x7f07001d;
        public static final int dialog_registration=0x7f070014;
        public static final int dialog_reset_password_msg=0x7f070018;
        public static final int dialog_success_title=0x7f070016;
        public static final int dialog_title_logs=0x7f070010;
        public static final int dialog_title_logs_install=0x7f070011;
        public static final int dialog_title_warning=0x7f07000d;
        public static final int error_msg_app_issue=0x7f07000a;
        public static final int error_msg_empty_field=0x7f070007;
        public static final int error_msg_network_off=0x7f070008;
        public static final int error_msg_server_deny_request=0x7f070009;
        public static final int error_msg_upgrade_required=0x7f07000b;
        public static final int hello_world=0x7f070002;
        public static final int login=0x7f07002e;
        public static final int preference_account_key=0x7f070029;
        public static final int preference_close_after_stop_key=0x7f070028;
        public static final int preference_locker_key=0x7f07002b;
        public static final int preference_url_key=0x7f070027;
        public static final int sign_up=0x7f07002d;
        public static final int storage_key=0x7f07000c;
        public static final int terms_and_conditions=0x7f07002c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int Theme_holo=0x7f080002;
        public static final int holo_solid_ActionBar=0x7f080003;
        public static final int holo_transparent_ActionBar=0x7f080004;
        public static final int holo_PopupMenu=0x7f080005;
        public static final int holo_DropDownListView=0x7f080006;
        public static final int holo_ActionBarTabStyle=0x7f080007;
        public static final int holo_DropDownNav=0x7f080008;
        public static final int holo_ProgressBar=0x7f080009;
        public static final int Theme_holo_widget=0x7f08000a;
        public static final int myEditText=0x7f08000b;
        public static final int ScoreTextView=0x7f08000c;
        public static final int ScoreTextViewContainer=0x7f08000d;
        public static final int LoginEditText=0x7f08000e;
        public static final int StartLayoutButton=0x7f08000f;
        public static final int SafeDriving=0x7f080010;
    }
}
