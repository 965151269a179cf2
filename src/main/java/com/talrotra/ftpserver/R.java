package com.talrotra.ftpserver;

public final class R {
    public static final class style {
        public static final int AppTheme=2131296257;
    }
    public static final class string {
        public static final int app_name=2130968617;
        public static final int hello_world=2130968625;
        public static final int instruction=2130968627;
        public static final int instruction_pre=2130968628;
        public static final int menu_settings=2130968631;
        public static final int no_wifi=2130968637;
        public static final int no_wifi_hint=2130968638;
        public static final int no_wifi_intro=2130968639;
        public static final int notif_server_starting=2130968640;
        public static final int notif_title=2130968641;
        public static final int setup_btn=2130968648;
        public static final int start_server=2130968649;
        public static final int stop_server=2130968650;
        public static final int storage_warning=2130968651;
        public static final int tips_btn_no=2130968652;
        public static final int tips_btn_yes=2130968653;
        public static final int tips_desc=2130968654;
        public static final int tips_title=2130968655;
        public static final int title_activity_main=2130968656;
        public static final int wifi_state=2130968666;
    }
    public static final class menu {
        public static final int activity_main=2131361792;
    }
    public static final class layout {
        public static final int activity_main=2130903040;
        public static final int server_control_activity=2130903048;
    }
    public static final class id {
        public static final int instruction=2131427377;
        public static final int instruction_pre=2131427376;
        public static final int ip_address=2131427378;
        public static final int menu_settings=2131427389;
        public static final int setup_button=2131427374;
        public static final int start_stop_button=2131427379;
        public static final int start_stop_button_text=2131427380;
        public static final int wifi_state=2131427373;
        public static final int wifi_state_image=2131427375;
    }
    public static final class drawable {
        public static final int bg=2130837509;
        public static final int btn_bottom_last=2130837510;
        public static final int btn_bottom_last_normal=2130837511;
        public static final int btn_bottom_last_pressed=2130837512;
        public static final int connect=2130837558;
        public static final int disconnect=2130837563;
        public static final int ic_action_search=2130837568;
        public static final int ic_launcher=2130837569;
        public static final int ipaddress_bg=2130837570;
        public static final int notification=2130837579;
        public static final int titlebar_bg_nor=2130837592;
        public static final int umeng_common_gradient_green=2130837593;
        public static final int umeng_common_gradient_orange=2130837594;
        public static final int umeng_common_gradient_red=2130837595;
        public static final int wifi_state0=2130837608;
        public static final int wifi_state4=2130837609;
    }
    public static final class color {
        public static final int deepcolor=2131099668;
        public static final int remote_connect_text=2131099686;
        public static final int remote_disconnect_text=2131099687;
        public static final int tab_text=2131099688;
    }
}
