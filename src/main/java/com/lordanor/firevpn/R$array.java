/*
 * Holds three array resource ids as static int fields, numbered consecutively from 0x7f030000.
 */
package com.lordanor.firevpn;

public final class R$array {
  public static int com_google_firebase_crashlytics_build_ids_arch=0x7f030000;

  public static int com_google_firebase_crashlytics_build_ids_build_id=0x7f030001;

  public static int com_google_firebase_crashlytics_build_ids_lib=0x7f030002;
}
