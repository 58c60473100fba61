package com.lordanor.firevpn;

/**
 * Holds attribute resource ids. R$styleable lists the gauge_* ids, in declaration order, as the
 * array GaugeView, and direction as the array verticaltextview.
 */
public final class R$attr {
  public static int direction=0x7f040182;

  public static int gauge_angles=0x7f040214;

  public static int gauge_backgroundColor=0x7f040215;

  public static int gauge_fillColor=0x7f040216;

  public static int gauge_maxValue=0x7f040217;

  public static int gauge_startAngle=0x7f040218;

  public static int gauge_strokeWidth=0x7f040219;
}
