package mx.lorneno.android;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130968869;
        public static final int fontProviderAuthority = 2130968871;
        public static final int fontProviderCerts = 2130968872;
        public static final int fontProviderFetchStrategy = 2130968873;
        public static final int fontProviderFetchTimeout = 2130968874;
        public static final int fontProviderPackage = 2130968875;
        public static final int fontProviderQuery = 2130968876;
        public static final int fontStyle = 2130968877;
        public static final int fontWeight = 2130968879;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099902;
        public static final int notification_icon_bg_color = 2131099903;
        public static final int notification_material_background_media_default_color = 2131099904;
        public static final int primary_text_default_material_dark = 2131099928;
        public static final int ripple_material_light = 2131100285;
        public static final int secondary_text_default_material_dark = 2131100286;
        public static final int secondary_text_default_material_light = 2131100287;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165282;
        public static final int compat_button_inset_vertical_material = 2131165283;
        public static final int compat_button_padding_horizontal_material = 2131165284;
        public static final int compat_button_padding_vertical_material = 2131165285;
        public static final int compat_control_corner_material = 2131165286;
        public static final int notification_action_icon_size = 2131165436;
        public static final int notification_action_text_size = 2131165437;
        public static final int notification_big_circle_margin = 2131165438;
        public static final int notification_content_margin_start = 2131165439;
        public static final int notification_large_icon_height = 2131165440;
        public static final int notification_large_icon_width = 2131165441;
        public static final int notification_main_column_padding_top = 2131165442;
        public static final int notification_media_narrow_margin = 2131165443;
        public static final int notification_right_icon_size = 2131165444;
        public static final int notification_right_side_padding_top = 2131165445;
        public static final int notification_small_icon_background_padding = 2131165446;
        public static final int notification_small_icon_size_as_large = 2131165447;
        public static final int notification_subtext_size = 2131165448;
        public static final int notification_top_pad = 2131165449;
        public static final int notification_top_pad_large_text = 2131165450;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231107;
        public static final int notification_bg = 2131231108;
        public static final int notification_bg_low = 2131231109;
        public static final int notification_bg_low_normal = 2131231110;
        public static final int notification_bg_low_pressed = 2131231111;
        public static final int notification_bg_normal = 2131231112;
        public static final int notification_bg_normal_pressed = 2131231113;
        public static final int notification_icon_background = 2131231114;
        public static final int notification_template_icon_bg = 2131231115;
        public static final int notification_template_icon_low_bg = 2131231116;
        public static final int notification_tile_bg = 2131231117;
        public static final int notify_panel_notification_icon_bg = 2131231118;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131296296;
        public static final int action_container = 2131296304;
        public static final int action_divider = 2131296306;
        public static final int action_image = 2131296307;
        public static final int action_text = 2131296314;
        public static final int actions = 2131296315;
        public static final int async = 2131296326;
        public static final int blocking = 2131296335;
        public static final int cancel_action = 2131296362;
        public static final int chronometer = 2131296380;
        public static final int end_padder = 2131296439;
        public static final int forever = 2131296466;
        public static final int icon = 2131296479;
        public static final int icon_group = 2131296480;
        public static final int info = 2131296486;
        public static final int italic = 2131296493;
        public static final int line1 = 2131296520;
        public static final int line3 = 2131296521;
        public static final int media_actions = 2131296614;
        public static final int normal = 2131296652;
        public static final int notification_background = 2131296653;
        public static final int notification_main_column = 2131296654;
        public static final int notification_main_column_container = 2131296655;
        public static final int right_icon = 2131296715;
        public static final int right_side = 2131296716;
        public static final int status_bar_latest_event_content = 2131296800;
        public static final int tag_transition_group = 2131296817;
        public static final int text = 2131296821;
        public static final int text2 = 2131296822;
        public static final int time = 2131296832;
        public static final int title = 2131296834;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361809;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493002;
        public static final int notification_action_tombstone = 2131493003;
        public static final int notification_media_action = 2131493004;
        public static final int notification_media_cancel_action = 2131493005;
        public static final int notification_template_big_media = 2131493006;
        public static final int notification_template_big_media_custom = 2131493007;
        public static final int notification_template_big_media_narrow = 2131493008;
        public static final int notification_template_big_media_narrow_custom = 2131493009;
        public static final int notification_template_custom_big = 2131493010;
        public static final int notification_template_icon_group = 2131493011;
        public static final int notification_template_lines_media = 2131493012;
        public static final int notification_template_media = 2131493013;
        public static final int notification_template_media_custom = 2131493014;
        public static final int notification_template_part_chronometer = 2131493015;
        public static final int notification_template_part_time = 2131493016;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755050;
        public static final int status_bar_notification_info_overflow = 2131755492;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820895;
        public static final int TextAppearance_Compat_Notification_Info = 2131820896;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820897;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820898;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820899;
        public static final int TextAppearance_Compat_Notification_Media = 2131820900;
        public static final int TextAppearance_Compat_Notification_Time = 2131820901;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820902;
        public static final int TextAppearance_Compat_Notification_Title = 2131820903;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820904;
        public static final int Widget_Compat_NotificationActionContainer = 2131821096;
        public static final int Widget_Compat_NotificationActionText = 2131821097;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130968871, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968869, 2130968877, 2130968878, 2130968879, 2130969230};

        private styleable() {
        }
    }
}
