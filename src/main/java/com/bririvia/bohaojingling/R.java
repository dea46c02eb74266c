package com.bririvia.bohaojingling;

public final class R {
    public static final class styleable {
        public static final int[] ButtonGrid = {
                2130771978, 2130771979, 2130771980
        };
        public static final int ButtonGrid_gap = 0;
        public static final int ButtonGrid_column = 1;
        public static final int ButtonGrid_row = 2;
        public static final int[] ContactsDataKind = {
                2130771969, 2130771970, 2130771971, 2130771972, 2130771973
        };
        public static final int ContactsDataKind_mimeType = 0;
        public static final int ContactsDataKind_summaryColumn = 2;
        public static final int ContactsDataKind_detailSocialSummary = 4;
        public static final int ContactsDataKind_detailColumn = 3;
        public static final int ContactsDataKind_icon = 1;
        public static final int[] RoundProgressBar = {
                2130771982, 2130771983, 2130771984, 2130771985, 2130771986,
                2130771987, 2130771988, 2130771989
        };

        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textSize = 4;
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_style = 7;
        public static final int[] SlidingTab = {
                2130771968
        };
        public static final int SlidingTab_orientation = 0;
        public static final int[] TabButton = {
                2130771990, 2130771991, 2130771992, 2130771993, 2130771994
        };
        public static final int TabButton_lefttext = 0;
        public static final int TabButton_centertext = 1;
        public static final int TabButton_righttext = 2;

        public static final int TabButton_righttext2 = 3;
        public static final int TabButton_fouth_visiable = 4;

        public static final int[] Testlala = {
                2130771981
        };
        public static final int Testlala_rootview = 0;

        public static final int[] TextImageButton = {
                2130771974, 2130771975, 2130771976, 2130771977
        };

        public static final int TextImageButton_textImageColor = 0;

        public static final int TextImageButton_textImageSize = 1;

        public static final int TextImageButton_textImageText = 2;

        public static final int TextImageButton_textImageWidth = 3;
    }
    public static final class xml {
        public static final int default_settings = 2131034112;

        public static final int skb_qwerty = 2131034113;

        public static final int skb_template1 = 2131034114;
    }
    public static final class style {
        public static final int AlertDialog = 2131296258;

        public static final int AppBaseTheme = 2131296256;

        public static final int AppTheme = 2131296257;

        public static final int BackgroundOnly = 2131296262;

        public static final int ContactsSearchAnimation = 2131296265;

        public static final int ContactsSearchTheme = 2131296260;

        public static final int ContentOverlay = 2131296286;

        public static final int CustomProgressStyle = 2131296288;

        public static final int CustomWindowTitleBackground = 2131296298;

        public static final int DialtactsTheme = 2131296259;

        public static final int DummyAnimation = 2131296266;

        public static final int FullyTranslucent = 2131296263;

        public static final int FullyTranslucent_QuickContact = 2131296264;

        public static final int MyCheckBox = 2131296300;

        public static final int StyleBlacklistSettingSelect = 2131296284;

        public static final int StyleBlacklistSettingUnselect = 2131296285;

        public static final int StyleTextView = 2131296272;

        public static final int StyleTextViewPopupContactControl = 2131296277;

        public static final int StyleTextViewPopupWindow = 2131296276;

        public static final int StyleTextViewSetting = 2131296274;

        public static final int StyleTextViewSettingSmall = 2131296275;

        public static final int StyleTextViewToast = 2131296281;

        public static final int StyleTitleText = 2131296283;

        public static final int TallTitleBarTheme = 2131296261;

        public static final int Theme_CustomDialog = 2131296271;

        public static final int Theme_bule = 2131296282;

        public static final int Transparent_Blur = 2131296289;

        public static final int activityAnimation = 2131296297;

        public static final int bottomStyle = 2131296291;

        public static final int button_gray_small_size = 2131296295;

        public static final int custom_checkbox_bulksms = 2131296278;

        public static final int custom_checkbox_setting = 2131296279;

        public static final int dialogWindowAnim = 2131296280;

        public static final int edit_view_with_no_bg = 2131296293;

        public static final int hfx_title = 2131296299;

        public static final int line_hori = 2131296294;

        public static final int mulNumberSeletion = 2131296268;

        public static final int myProgressDialog = 2131296269;

        public static final int popuStyle = 2131296290;

        public static final int popupmenu = 2131296267;

        public static final int standard_textview = 2131296296;

        public static final int style_composemsg_time = 2131296273;

        public static final int translucent = 2131296270;

        public static final int white_content_item = 2131296292;

        public static final int words_shadow = 2131296287;
    }
    public static final class string {
        public static final int Cancel = 2131231432;
        public static final int Ensure = 2131231431;

        public static final int about_cheap_call = 2131231427;
        public static final int account_phone = 2131230885;

        public static final int active = 2131231247;
        public static final int active_call_meeting = 2131231420;
        public static final int active_cheap_btn = 2131231418;
        public static final int active_cheap_call = 2131231416;
        public static final int active_cheap_call_confirm = 2131231419;
        public static final int active_cheap_call_in_tongxingzheng = 2131231422;
        public static final int active_cheap_call_success = 2131231426;
        public static final int active_cloud_first = 2131231423;
        public static final int active_code = 2131231261;
        public static final int active_code_empty = 2131231259;
        public static final int active_code_error = 2131231265;
        public static final int active_code_text = 2131231329;
        public static final int active_failure = 2131231252;

        public static final int active_failure_no_network = 2131231257;
        public static final int active_first = 2131231327;
        public static final int active_or_not = 2131231457;
        public static final int active_or_not_sc = 2131231458;
        public static final int active_read_agreement = 2131231306;
        public static final int active_sc_call = 2131231417;
        public static final int active_service = 2131231456;
        public static final int active_success = 2131231251;
        public static final int active_tongxingzheng = 2131231318;

        public static final int active_tongxingzheng_first = 2131231421;
        public static final int active_tongxingzheng_tv1 = 2131231304;
        public static final int active_tongxingzheng_tv2 = 2131231305;

        public static final int activity_not_found = 2131231070;
        public static final int add_backup_alart = 2131231331;
        public static final int add_backup_fail = 2131231338;
        public static final int add_backup_success = 2131231337;

        public static final int add_contactlist_title = 2131231361;

        public static final int add_contacts_fail_toast = 2131231330;
        public static final int add_group = 2131231170;

        public static final int add_member_message = 2131231413;
        public static final int add_members = 2131231182;
        public static final int add_to_blacklist = 2131231061;

        public static final int add_to_whitelist = 2131231062;

        public static final int addcontact_fail = 2131231363;
        public static final int addcontact_success = 2131231362;
        public static final int agreement = 2131231172;
        public static final int alert_message = 2131231404;
        public static final int alert_title = 2131231403;
        public static final int all_call_log_count = 2131231100;

        public static final int allcontacts_displayname = 2131230763;
        public static final int already_in_blacklist_warning = 2131231068;

        public static final int already_in_whitelist_warning = 2131231069;
        public static final int already_latest_ver = 2131231167;

        public static final int answer_by_number = 2131231472;

        public static final int app_name = 2131230789;

        public static final int app_version_name = 2131231096;
        public static final int attachToContact = 2131230841;
        public static final int attention = 2131231171;

        public static final int authentication = 2131231454;
        public static final int authentication_alert = 2131231473;
        public static final int authentication_text = 2131231474;
        public static final int back = 2131231437;

        public static final int back_up_instruction = 2131231382;
        public static final int backup_compress_error = 2131231320;
        public static final int backup_confirm_dlg_message = 2131231322;
        public static final int backup_confirm_dlg_title = 2131231321;
        public static final int backup_delete = 2131231316;
        public static final int backup_dlg_msg = 2131231334;

        public static final int backup_dlg_msg_insert_count = 2131231336;
        public static final int backup_dlg_title = 2131231333;


        public static final int backup_dlg_title_delete = 2131231314;

        public static final int backup_dlg_title_fail = 2131231339;
        public static final int backup_dlg_title_success = 2131231335;
        public static final int backup_item_count = 2131231313;
        public static final int backup_label_delete = 2131231312;
        public static final int backup_label_list = 2131231310;

        public static final int backup_label_list_none = 2131231311;
        public static final int backup_label_list_warn = 2131231309;
        public static final int backup_no_contact = 2131231319;
        public static final int backup_recovery = 2131231315;
        public static final int backup_title = 2131231308;
        public static final int batch_group_operation = 2131231086;
        public static final int batch_importexport = 2131231029;
        public static final int batch_operation = 2131231142;

        public static final int batch_operation_addgroup = 2131231027;
        public static final int batch_operation_addgroup_hint = 2131231042;
        public static final int batch_operation_addgroup_sendlabel = 2131231038;
        public static final int batch_operation_del = 2131231097;
        public static final int batch_operation_delete = 2131231024;
        public static final int batch_operation_delete_call_log = 2131231025;
        public static final int batch_operation_delete_warning = 2131231043;
        public static final int batch_operation_multi_call = 2131231035;
        public static final int batch_operation_ringtong_complete = 2131231040;
        public static final int batch_operation_sendcard = 2131231028;

        public static final int batch_operation_sendcard_sendlabel = 2131231041;
        public static final int batch_operation_sendsms = 2131231026;
        public static final int batch_operation_sendsms_sendlabel = 2131231037;
        public static final int batch_operation_sim_sendlabel = 2131231036;
        public static final int batch_operation_upload = 2131231039;


        public static final int batch_persons_to_group = 2131231138;
        public static final int batch_ringtone = 2131231030;
        public static final int batch_send_sms = 2131231139;

        public static final int batch_to_cheap_add = 2131231235;
        public static final int batch_to_cheap_meeting = 2131231234;
        public static final int batch_to_del = 2131231237;
        public static final int batch_to_del_calllog = 2131231238;
        public static final int batch_to_fenzu = 2131231236;
        public static final int batch_to_ringtone = 2131231239;
        public static final int batch_to_sendcard = 2131231231;
        public static final int batch_to_sendsms = 2131231232;
        public static final int batch_to_voice_sms = 2131231233;
        public static final int batching_none_select = 2131231023;
        public static final int bill = 2131231466;
        public static final int black_white_list_management_title = 2131231102;

        public static final int blacklist_set_hint = 2131231066;
        public static final int blacklist_tab_count = 2131231063;
        public static final int blackwhitelist_tab_count = 2131231065;

        public static final int bonded = 2131231287;

        public static final int btn_allsel = 2131230791;

        public static final int btn_back = 2131230756;

        public static final int btn_batchop = 2131230793;
        public static final int btn_fresh = 2131230790;
        public static final int btn_import = 2131230795;
        public static final int btn_send_cheap_sms = 2131230798;
        public static final int btn_stop_tongxingzheng = 2131231303;
        public static final int btn_unallsel = 2131230792;

        public static final int btn_undosel = 2131230794;

        public static final int caching_vcard_message = 2131231199;
        public static final int caching_vcard_title = 2131231198;

        public static final int call_assistant = 2131230905;
        public static final int call_callback = 2131230894;
        public static final int call_car = 2131230895;
        public static final int call_company_main = 2131230896;
        public static final int call_count = 2131231099;
        public static final int call_custom = 2131230886;
        public static final int call_home = 2131230887;
        public static final int call_isdn = 2131230897;
        public static final int call_log_day_before = 2131231054;
        public static final int call_log_hours = 2131231053;
        public static final int call_log_minutes = 2131231052;
        public static final int call_log_yesterday = 2131231055;
        public static final int call_main = 2131230898;
        public static final int call_mms = 2131230906;
        public static final int call_mobile = 2131230888;
        public static final int call_other = 2131230893;
        public static final int call_other_fax = 2131230899;
        public static final int call_pager = 2131230892;
        public static final int call_fax_home = 2131230891;
        public static final int call_fax_work = 2131230890;
        public static final int call_radio = 2131230900;
        public static final int call_telex = 2131230901;
        public static final int call_tty_tdd = 2131230902;
        public static final int call_work = 2131230889;
        public static final int call_work_mobile = 2131230903;
        public static final int call_work_pager = 2131230904;
        public static final int calllog_count = 2131231442;
        public static final int calllog_detail_info = 2131231402;
        public static final int calllog_displayname = 2131230764;
        public static final int calllog_duration = 2131231021;
        public static final int calllog_duration_less1 = 2131231022;
        public static final int cancel = 2131230722;

        public static final int cancel_export_confirmation_message = 2131231192;

        public static final int cancel_import_confirmation_message = 2131231191;
        public static final int cancel_install_alipay = 2131230729;
        public static final int cancel_install_msp = 2131230728;
        public static final int cancel_vcard_import_or_export_failed = 2131231193;
        public static final int changePicture = 2131230844;
        public static final int chat = 2131230946;
        public static final int chat_aim = 2131230938;
        public static final int chat_gtalk = 2131230943;
        public static final int chat_icq = 2131230944;
        public static final int chat_jabber = 2131230945;
        public static final int chat_msn = 2131230939;
        public static final int chat_qq = 2131230942;
        public static final int chat_skype = 2131230941;
        public static final int chat_yahoo = 2131230940;

        public static final int cheap_call = 2131231414;

        public static final int cheap_call_agreement = 2131231425;

        public static final int cheap_sms_title = 2131230828;
        public static final int check_sign_failed = 2131231433;

        public static final int choose_city = 2131230779;
        public static final int choose_last_name = 2131230780;
        public static final int city_group_header_str = 2131230775;

        public static final int city_group_summary = 2131230772;
        public static final int city_group_total_count = 2131230773;
        public static final int clean_up = 2131231148;
        public static final int clear_temp_data = 2131231056;
        public static final int clear_temp_data_hint = 2131231057;
        public static final int clear_temp_data_ok = 2131231058;
        public static final int click_to_show = 2131231459;
        public static final int click_to_show_login = 2131231461;
        public static final int click_to_show_sc = 2131231460;
        public static final int click_to_show_telephony_meetting = 2131231463;
        public static final int close = 2131231014;

        public static final int cloud_conn_error_msg = 2131231374;
        public static final int cloud_conn_error_title = 2131231373;
        public static final int cloud_contact_active_notice = 2131231390;
        public static final int cloud_contact_count = 2131231359;
        public static final int cloud_contact_delete_confirm_msg = 2131231380;
        public static final int cloud_contacts = 2131231444;
        public static final int cloud_content = 2131231446;
        public static final int cloud_group_more = 2131231370;
        public static final int cloud_operation = 2131231141;

        public static final int cloud_title = 2131231445;
        public static final int composer_failed_to_get_database_infomation = 2131230874;
        public static final int composer_has_no_exportable_contact = 2131230875;
        public static final int composer_not_initialized = 2131230876;
        public static final int config_export_dir = 2131231218;
        public static final int config_export_extensions_to_consider = 2131231212;
        public static final int config_export_file_extension = 2131231221;
        public static final int config_export_file_prefix = 2131231219;
        public static final int config_export_file_suffix = 2131231220;
        public static final int config_export_vcard_type = 2131231217;
        public static final int config_import_vcard_type = 2131230733;

        public static final int confirm_export_message = 2131230863;
        public static final int confirm_export_title = 2131230862;
        public static final int confirm_install = 2131231430;
        public static final int confirm_install_hint = 2131231429;
        public static final int confirm_title = 2131230720;
        public static final int contactSavedErrorToast = 2131230848;
        public static final int contactSavedToast = 2131230847;
        public static final int contact_read_only = 2131230962;
        public static final int contacts_clean_up = 2131231161;
        public static final int contacts_detail_info = 2131231401;
        public static final int content_description_icon = 2131230723;
        public static final int copy_success = 2131231013;

        public static final int create_contact_shortcut = 2131230787;

        public static final int create_friendship_error = 2131231280;
        public static final int create_group_string = 2131231350;
        public static final int create_number_group = 2131231351;
        public static final int create_yellow_page = 2131231352;

        public static final int current_address_prefix = 2131230970;

        public static final int customLabelPickerTitle = 2131230842;

        public static final int deactive = 2131231268;
        public static final int deactive_failure = 2131231270;
        public static final int deactive_success = 2131231269;

        public static final int default_ringtone = 2131230843;
        public static final int delete = 2131230758;

        public static final int deleteConfirmation = 2131230824;
        public static final int deleteConfirmation_title = 2131230820;

        public static final int delete_contact = 2131231381;

        public static final int delete_success = 2131231317;

        public static final int detail_info = 2131231389;
        public static final int dial_button_label = 2131230878;
        public static final int dialog_label_confirm_note = 2131230754;
        public static final int dialog_label_confirm_textview = 2131231005;
        public static final int dialog_label_dial_btn = 2131230986;
        public static final int dialog_label_dial_none = 2131230984;
        public static final int dialog_label_dial_note = 2131230985;

        public static final int dialog_label_find_namecard = 2131230990;
        public static final int dialog_label_new_namecard = 2131230989;
        public static final int dialog_label_set_namecard = 2131230988;
        public static final int dialog_label_set_title = 2131230987;
        public static final int dialog_label_share_multicard = 2131230991;
        public static final int dialog_label_warning_text = 2131231006;
        public static final int dialog_new_contact_account = 2131230884;
        public static final int display_name_only = 2131231385;
        public static final int download = 2131230726;
        public static final int download_fail = 2131230727;
        public static final int download_skin_more = 2131231137;
        public static final int download_skin_success = 2131231124;
        public static final int dx_call = 2131231470;
        public static final int editContactDescription = 2131230788;
        public static final int editContact_title_edit = 2131230826;

        public static final int editContact_title_insert = 2131230827;
        public static final int effect_time = 2131231452;
        public static final int email = 2131230933;
        public static final int emailLabelsGroup = 2131230836;
        public static final int email_content = 2131231020;
        public static final int email_custom = 2131230932;
        public static final int email_home = 2131230928;
        public static final int email_mobile = 2131230929;
        public static final int email_other = 2131230931;
        public static final int email_work = 2131230930;
        public static final int emergency_mode = 2131231125;
        public static final int emergency_mode_desc = 2131231126;
        public static final int empty_group = 2131231174;
        public static final int end_call_text = 2131230815;
        public static final int ensure = 2131230721;
        public static final int err_acc_sensor = 2131231428;
        public static final int err_fresh_cloud_contact = 2131231379;
        public static final int error_get_cloud_contact = 2131231358;
        public static final int error_parse_contact_url = 2131231378;
        public static final int error_parse_data = 2131231297;
        public static final int eventLabelsGroup = 2131230883;
        public static final int everybody = 2131230819;

        public static final int exit_cloud_select = 2131231395;
        public static final int exit_group_confirm = 2131231360;

        public static final int exit_group_error = 2131231364;

        public static final int exporting_contact_failed_message = 2131230865;

        public static final int exporting_contact_failed_title = 2131230864;

        public static final int exporting_contact_list_message = 2131230871;

        public static final int exporting_contact_list_title = 2131230870;

        public static final int exporting_vcard_canceled_title = 2131231195;

        public static final int exporting_vcard_finished_title = 2131231194;

        public static final int fail_reason_cannot_open_destination_dir = 2131230869;
        public static final int fail_reason_could_not_initialize_exporter = 2131230872;
        public static final int fail_reason_could_not_open_file = 2131230877;
        public static final int fail_reason_error_occurred_during_export = 2131230873;
        public static final int fail_reason_io_error = 2131230858;
        public static final int fail_reason_low_memory_during_import = 2131231197;
        public static final int fail_reason_no_exportable_contact = 2131230866;
        public static final int fail_reason_not_supported = 2131231196;
        public static final int fail_reason_too_long_filename = 2131230868;
        public static final int fail_reason_too_many_vcard = 2131230867;
        public static final int fail_reason_unknown = 2131230859;
        public static final int find_good_app = 2131231143;
        public static final int first_use_guide_message = 2131231079;
        public static final int first_use_guide_title = 2131231078;
        public static final int floatWindow_describe = 2131230802;
        public static final int floatWindow_setting = 2131230801;
        public static final int footer_view_match = 2131231010;
        public static final int footer_view_search = 2131231011;

        public static final int for_more = 2131231375;
        public static final int fujian_dx = 2131231453;
        public static final int get_active_code = 2131231266;
        public static final int get_active_code_wait = 2131231267;
        public static final int get_address_failed = 2131230972;
        public static final int get_available = 2131231012;
        public static final int get_backup_confirm_dlg_message = 2131231324;
        public static final int get_backup_confirm_dlg_title = 2131231323;
        public static final int get_cloud_group_waiting = 2131231368;
        public static final int get_grouplist_error = 2131231369;

        public static final int get_namecard_fail = 2131231367;
        public static final int get_namecard_success = 2131231366;

    }


}
