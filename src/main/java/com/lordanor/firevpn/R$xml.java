package com.lordanor.firevpn;

/**
 * Holds three xml resource ids, consecutive from 0x7f160004.
 */
public final class R$xml {
  public static int keep=0x7f160004;

  public static int remote_config_defaults=0x7f160005;

  public static int security_config=0x7f160006;
}
