package net.quaritor.vpn;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int arrow = 2131230840;
        public static int download = 2131230856;
        public static int error = 2131230857;
        public static int export = 2131230858;
        public static int ic_close = 2131230863;
        public static int ic_launcher_background = 2131230865;
        public static int ic_launcher_foreground = 2131230866;
        public static int ic_menu = 2131230870;
        public static int ic_notification_vpn = 2131230875;
        public static int list_icon_no_recent_activity = 2131230876;
        public static int list_item_arrow = 2131230877;
        public static int list_item_error = 2131230878;
        public static int list_item_success = 2131230879;
        public static int no_recent = 2131230936;
        public static int soti_logo = 2131230950;
        public static int soti_vpn_logo = 2131230951;
        public static int success = 2131230952;
    }

    public static final class font {
        private font() {
        }

        public static int source_sans_pro = 2131296256;
        public static int source_sans_pro_bold = 2131296257;
        public static int source_sans_pro_semibold = 2131296258;
    }

    public static final class string {
        private string() {
        }

        public static int about = 2131951643;
        public static int active = 2131951644;
        public static int active_description = 2131951645;
        public static int all_rights_reserved = 2131951646;
        public static int always_allow_location_access = 2131951647;
        public static int app_name = 2131951649;
        public static int app_version = 2131951650;
        public static int bytes = 2131951658;
        public static int chat_notification_channel_description = 2131951662;
        public static int configuration_failed_heading = 2131951664;
        public static int configuration_failed_text = 2131951665;
        public static int configured = 2131951666;
        public static int copyright = 2131951669;
        public static int data_transferred = 2131951670;
        public static int debug_android_version_text = 2131951671;
        public static int debug_device_model_text = 2131951672;
        public static int download = 2131951675;
        public static int failed = 2131951682;
        public static int failed_description = 2131951683;
        public static int label_ok = 2131951697;
        public static int no_recent_activity = 2131951794;
        public static int no_recent_activity_description = 2131951795;
        public static int not_configured_heading = 2131951796;
        public static int not_configured_text = 2131951797;
        public static int peer_last_touched_time_stamp = 2131951804;
        public static int send_log_dialog = 2131951807;
        public static int send_logs = 2131951808;
        public static int send_report = 2131951809;
        public static int soti_vpn_title = 2131951810;
        public static int ssid_permission_request = 2131951811;
        public static int upload = 2131951814;
        public static int vpn_foreground_channel_description = 2131951817;
        public static int vpn_foreground_channel_name = 2131951818;
        public static int vpn_foreground_notification_text = 2131951819;
        public static int vpn_notification_channel_name = 2131951820;
        public static int vpn_permission_request = 2131951821;
        public static int vpn_server = 2131951822;
        public static int vpn_servers = 2131951823;
        public static int your_ip_address = 2131951824;
        public static int zero = 2131951825;
    }

    public static final class plurals {
        private plurals() {
        }

        public static int active_time_days = 2131820544;
        public static int active_time_hours = 2131820545;
        public static int active_time_milliseconds = 2131820546;
        public static int active_time_minutes = 2131820547;
        public static int active_time_seconds = 2131820548;
    }

    public static final class id {
        private id() {
        }

        public static int about = 2131361806;
        public static int back_btn = 2131361881;
        public static int close = 2131361914;
        public static int current_ip_addr = 2131361930;
        public static int data_transfer_card = 2131361935;
        public static int data_transfer_layout = 2131361936;
        public static int data_transfer_time_stamp = 2131361937;
        public static int data_transferred_tv = 2131361938;
        public static int dialog_message = 2131361952;
        public static int download_indicator = 2131361960;
        public static int download_tv = 2131361961;
        public static int download_unit = 2131361962;
        public static int endpoint = 2131361981;
        public static int error_description = 2131361984;
        public static int error_parent = 2131361985;
        public static int guide1 = 2131362018;
        public static int indicator_text = 2131362036;
        public static int item_change_listener = 2131362041;
        public static int list_item_arrow = 2131362055;
        public static int list_parent = 2131362056;
        public static int main_activity_container = 2131362059;
        public static int menuButton = 2131362083;
        public static int parent_fragment_container = 2131362149;
        public static int send_logs = 2131362202;
        public static int send_report_button = 2131362203;
        public static int separator = 2131362204;
        public static int soti_logo = 2131362219;
        public static int status = 2131362240;
        public static int status_card = 2131362241;
        public static int status_indicator_description = 2131362242;
        public static int status_indicator_layout = 2131362243;
        public static int status_layout = 2131362244;
        public static int status_linear_layout = 2131362245;
        public static int test_button = 2131362266;
        public static int upload_indicator = 2131362304;
        public static int upload_tv = 2131362305;
        public static int upload_unit = 2131362306;
        public static int vpn_copyright = 2131362317;
        public static int vpn_copyright2 = 2131362318;
        public static int vpn_ip_addr = 2131362319;
        public static int vpn_list = 2131362320;
        public static int vpn_logo = 2131362321;
        public static int vpn_server_heading = 2131362322;
        public static int vpn_title = 2131362323;
        public static int vpn_version = 2131362324;
        public static int your_ip_addr = 2131362334;
    }

    public static final class style {
        private style() {
        }

        public static int FullScreenNoActionBar = 2132017426;
        public static int SotiCard = 2132017553;
        public static int SotiHeading = 2132017554;
        public static int SotiHintText = 2132017555;
        public static int SotiSubHeading = 2132017556;
        public static int SotiSubHeading_Bold = 2132017557;
        public static int SotiText = 2132017558;
        public static int SotiText_Bold_WithDrawable = 2132017559;
        public static int SotiText_SemiBold = 2132017560;
        public static int popupMenuCustomStyle = 2132018243;
        public static int popupMenuStyle = 2132018244;
    }

    public static final class array {
        private array() {
        }

        public static int preloaded_fonts = 2130903045;
    }

    public static final class color {
        private color() {
        }

        public static int btn_primary = 2131099688;
        public static int card_background_color = 2131099691;
        public static int fragment_background_color = 2131099742;
        public static int soti_grey = 2131100248;
        public static int text_hint = 2131100255;
        public static int text_primary = 2131100256;
        public static int white = 2131100259;
    }

    public static final class layout {
        private layout() {
        }

        public static int fragment_send_logs_dialog = 2131558446;
        public static int fragment_vpn_about = 2131558447;
        public static int fragment_vpn_details = 2131558448;
        public static int fragment_vpn_list = 2131558449;
        public static int main_activity = 2131558455;
        public static int vpn_list_item = 2131558526;
    }

    public static final class menu {
        private menu() {
        }

        public static int vpn_menu = 2131689472;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131755008;
        public static int ic_launcher_round = 2131755009;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] custom_color = {2130968809};

        public static int[] Multiselected = {2130968818, 2130969576};

        public static int Multiselected_colorMultiselectActiveBackground = 0;

        public static int Multiselected_state_multiselected = 1;

        public static int custom_color_colorBackground = 0;
    }

    public static final class attr {
        private attr() {
        }

        public static int colorBackground = 2130968809;
        public static int colorMultiselectActiveBackground = 2130968818;
        public static int state_multiselected = 2130969576;
    }
}
