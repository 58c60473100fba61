package com.lordanor.firevpn;

/**
 * Holds string resource ids only, not the text. Code passes a field to getString or setText, and
 * the platform resolves the text for the current locale at run time, so editing the text never
 * changes these numbers. Values ascend with the names in ASCII order, which puts the capitalised
 * Streaming first at 0x7f130000, ahead of every lowercase name. The fields are mutable, non-final
 * statics, so they are not compile-time constants and cannot be switch case labels.
 */
public final class R$string {
  public static int Streaming=0x7f130000;

  /**
   * Ids skip values: Streaming is 0x7f130000 and app_name is 0x7f13001d, a jump of 29, so no code
   * may derive one id by adding to another.
   */
  public static int app_name=0x7f13001d;

  public static int app_open_ad_unit_id=0x7f13001e;

  public static int banner_ad_unit_id=0x7f130020;

  public static int become_vip=0x7f130021;

  /**
   * bth_continue and bth_try_now must be referenced by exactly these field names.
   */
  public static int bth_continue=0x7f130028;

  public static int bth_try_now=0x7f130029;

  public static int btn_cancel=0x7f13002a;

  public static int btn_close=0x7f13002b;

  public static int btn_enable=0x7f13002c;

  public static int btn_not_now=0x7f13002d;

  public static int btn_okay=0x7f13002e;

  public static int btn_purchase=0x7f13002f;

  public static int btn_restore_purchase=0x7f130030;

  public static int btn_try_again=0x7f130031;

  public static int btn_try_free_trial=0x7f130032;

  public static int cancel_permission=0x7f13003a;

  public static int change_plan=0x7f13003b;

  public static int choose_country=0x7f13003f;

  public static int choose_language=0x7f130040;

  public static int com_google_firebase_crashlytics_mapping_file_id=0x7f130042;

  public static int confirm_password_not_match=0x7f130055;

  public static int connection_vpn_lost=0x7f130056;

  public static int default_web_client_id=0x7f130058;

  public static int email_connected_to_other_accounts=0x7f130059;

  /**
   * Code must match the field name as it stands here; the text it resolves to plays no part in the
   * lookup.
   */
  public static int email_not_xist=0x7f13005a;

  public static int email_or_password_wrong=0x7f13005b;

  public static int enter_the_password=0x7f13005c;

  /**
   * enter_your_firsr_name and enter_your_second_name are adjacent ids, 0x7f13005d and 0x7f13005e,
   * but separate strings.
   */
  public static int enter_your_firsr_name=0x7f13005d;

  public static int enter_your_second_name=0x7f13005e;

  public static int error_vpn_transport=0x7f130061;

  /**
   * faild_connect_vpn and faild_switch_vpn are adjacent, at 0x7f130065 and 0x7f130066, but
   * separate strings.
   */
  public static int faild_connect_vpn=0x7f130065;

  public static int faild_switch_vpn=0x7f130066;

  public static int firebase_database_url=0x7f13006b;

  public static int flag_url=0x7f13006c;

  public static int free=0x7f13006d;

  public static int gcm_defaultSenderId=0x7f13006e;

  public static int google_api_key=0x7f130070;

  public static int google_app_id=0x7f130071;

  public static int google_crash_reporting_api_key=0x7f130072;

  public static int google_storage_bucket=0x7f130073;

  public static int interstitial_ad_unit_id=0x7f130076;

  public static int invalid_email=0x7f130077;

  /**
   * The jump from invalid_email at 0x7f130077 to 0x7f1300a3 shows again that neighbouring names
   * need not have neighbouring ids.
   */
  public static int medium_rectangle_ad_unit_id=0x7f1300a3;

  public static int password_lenth_validation=0x7f1300f2;

  public static int per_month=0x7f1300f8;

  public static int place_id_banner=0x7f1300fc;

  public static int place_id_interstitial=0x7f1300fd;

  public static int place_id_rectangle=0x7f1300fe;

  /**
   * pleas_disconnect_vpn, pleas_disconnect_vpn_2 and pleas_disconnect_vpn_to_change_the_mode are
   * three distinct ids, 0x7f1300ff to 0x7f130101, in name order.
   */
  public static int pleas_disconnect_vpn=0x7f1300ff;

  public static int pleas_disconnect_vpn_2=0x7f130100;

  public static int pleas_disconnect_vpn_to_change_the_mode=0x7f130101;

  public static int please_wait=0x7f130102;

  public static int project_id=0x7f130103;

  public static int publickey=0x7f130104;

  public static int rate_our_app=0x7f130105;

  public static int rate_our_app_desc=0x7f130106;

  public static int reconnecting_to_smart_proxy=0x7f130107;

  public static int revoked_permission=0x7f130108;

  public static int something_wrong=0x7f130116;

  public static int stealth_mode=0x7f130118;

  public static int text_about_us=0x7f130119;

  /**
   * text_access_all_servers and text_access_all_servers1 differ only by the trailing 1, at
   * 0x7f13011a and 0x7f13011b. The same holds for the ultra_speed and unlimited_connection pairs.
   */
  public static int text_access_all_servers=0x7f13011a;

  public static int text_access_all_servers1=0x7f13011b;

  public static int text_ad_space=0x7f13011c;

  public static int text_all=0x7f13011d;

  public static int text_already_have_account=0x7f13011e;

  public static int text_auto_generate_password=0x7f13011f;

  public static int text_auto_generate_password_desc=0x7f130120;

  public static int text_auto_select=0x7f130121;

  public static int text_back_login=0x7f130122;

  public static int text_change_language=0x7f130123;

  public static int text_change_plan=0x7f130124;

  /**
   * Renaming this field alone leaves every other reference to the old name unresolved, so callers
   * must change with it.
   */
  public static int text_check_intenet_connection=0x7f130125;

  public static int text_confirm_password=0x7f130126;

  public static int text_connect=0x7f130127;

  public static int text_connected=0x7f130128;

  public static int text_connecting=0x7f130129;

  public static int text_contact_us=0x7f13012a;

  public static int text_disconnect=0x7f13012b;

  public static int text_disconnecting=0x7f13012c;

  public static int text_discount_30=0x7f13012d;

  public static int text_do_you=0x7f13012e;

  public static int text_email=0x7f13012f;

  public static int text_enjoying_secure_vpn=0x7f130130;

  public static int text_enjoying_secure_vpn_desc=0x7f130131;

  public static int text_error_loading_servers=0x7f130132;

  public static int text_fastest_server=0x7f130133;

  public static int text_first_name=0x7f130134;

  public static int text_follow_us=0x7f130135;

  public static int text_forget_passowrd=0x7f130136;

  public static int text_free_trial=0x7f130137;

  public static int text_get_unlimited_access=0x7f130138;

  public static int text_link_reset_password=0x7f130139;

  public static int text_link_up=0x7f13013a;

  public static int text_login=0x7f13013b;

  public static int text_logout=0x7f13013c;

  public static int text_my_account=0x7f13013d;

  public static int text_no_ads=0x7f13013e;

  public static int text_no_commitment=0x7f13013f;

  /**
   * The trailing underscore is part of the field name and must be kept in every reference.
   */
  public static int text_no_network_found_=0x7f130140;

  public static int text_no_purchase=0x7f130141;

  public static int text_one_six_months_vip=0x7f130142;

  public static int text_p2p=0x7f130143;

  public static int text_password=0x7f130144;

  public static int text_premium=0x7f130145;

  public static int text_privacy_policy=0x7f130146;

  public static int text_purchase_restored=0x7f130147;

  public static int text_purchase_vip=0x7f130148;

  public static int text_q_try_for_free=0x7f130149;

  public static int text_rate=0x7f13014a;

  public static int text_reset=0x7f13014b;

  public static int text_reset_password=0x7f13014c;

  public static int text_second_name=0x7f13014d;

  public static int text_select_server=0x7f13014e;

  public static int text_share=0x7f13014f;

  public static int text_share_with_friends=0x7f130150;

  public static int text_signup=0x7f130151;

  public static int text_stealth_mode_desc=0x7f130152;

  public static int text_subsc_success=0x7f130153;

  public static int text_tap_to_connect=0x7f130154;

  public static int text_title_confirmation=0x7f130155;

  public static int text_title_congratulations=0x7f130156;

  public static int text_title_limited_today=0x7f130157;

  public static int text_title_limited_today_desc=0x7f130158;

  public static int text_title_logout_desc=0x7f130159;

  public static int text_title_success=0x7f13015a;

  public static int text_ultra_speed=0x7f13015b;

  public static int text_ultra_speed1=0x7f13015c;

  public static int text_unlimited_connection=0x7f13015d;

  public static int text_unlimited_connection1=0x7f13015e;

  public static int text_upgrade=0x7f13015f;

  public static int text_upgrade_to_premium=0x7f130160;

  public static int text_your_plan=0x7f130161;

  /**
   * trafic_exceeded at 0x7f130162 is followed by 0x7f130164, a step of 2, so even adjacent fields
   * need not differ by one.
   */
  public static int trafic_exceeded=0x7f130162;

  /**
   * Last and highest id here; every string id in this class lies from 0x7f130000 to 0x7f130164.
   */
  public static int your_account_creared_successfuly=0x7f130164;
}
