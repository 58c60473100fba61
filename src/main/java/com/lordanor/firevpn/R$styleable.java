package com.lordanor.firevpn;

/**
 * Pairs attribute arrays with indexes into them. GaugeView_* give positions 0 to 5 in GaugeView,
 * whose entries equal R$attr's gauge_* ids in the same order, matching the TypedArray indexes from
 * obtainStyledAttributes.
 */
public final class R$styleable {
  public static int GaugeView_gauge_angles=0x00000000;

  public static int GaugeView_gauge_backgroundColor=0x00000001;

  public static int GaugeView_gauge_fillColor=0x00000002;

  public static int GaugeView_gauge_maxValue=0x00000003;

  public static int GaugeView_gauge_startAngle=0x00000004;

  public static int GaugeView_gauge_strokeWidth=0x00000005;

  /**
   * Index 0 of verticaltextview, which holds R$attr.direction's id 0x7f040182.
   */
  public static int verticaltextview_direction=0x00000000;

  public static int[] GaugeView={ 0x7f040214, 0x7f040215, 0x7f040216, 0x7f040217, 0x7f040218, 0x7f040219 };

  public static int[] verticaltextview={ 0x7f040182 };
}
