package uk.co.selrarex.emap.drivem8;

public final class R {
    public static final class color {
        public static final int pressed_holo=0x7f050000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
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
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int fragment_main=0x7f030008;
    }
    public static final class menu {
        public static final int main=0x7f0c0002;
    }
    public static final class raw {
        public static final int terms_and_conditions=0x7f040009;
    }
    public static final class string {
        public static final int action_settings=0x7f070003;
        public static final int app_name=0x7f070001;
        public static final int default_uri=0x7f070000;
        public static final int hello_world=0x7f070002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int Theme_holo=0x7f080002;
        public static final int Theme_holo_widget=0x7f08000a;
        public static final int holo_ActionBarTabStyle=0x7f080007;
        public static final int holo_DropDownListView=0x7f080006;
        public static final int holo_DropDownNav=0x7f080008;
        public static final int holo_PopupMenu=0x7f080005;
        public static final int holo_ProgressBar=0x7f080009;
        public static final int holo_solid_ActionBar=0x7f080003;
        public static final int holo_transparent_ActionBar=0x7f080004;
    }
}
