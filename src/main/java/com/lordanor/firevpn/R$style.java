package com.lordanor.firevpn;

/**
 * Holds style resource ids. bold and regular here have different ids from R$font's bold and
 * regular.
 */
public final class R$style {
  public static int AppTheme=0x7f14000b;

  public static int DialogAnimationPopup=0x7f140123;

  public static int MyAlertDialogStyle=0x7f140138;

  public static int ToolbarTheme=0x7f1402ed;

  public static int bold=0x7f140467;

  public static int regular=0x7f140468;
}
