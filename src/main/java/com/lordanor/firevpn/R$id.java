package com.lordanor.firevpn;

/**
 * Holds view ids as mutable static ints, looked up with findViewById or compared against a view's
 * id. Every value here starts with 0x7f0a, while R$layout ids start with 0x7f0d, so passing a
 * layout id where a view id is expected never matches. Values ascend with the names in ASCII
 * order. Being non-final, these cannot be used as switch case labels.
 */
public final class R$id {
  /**
   * Lowest id here, 0x7f0a003d. The next, adView, is 0x7f0a0048, so ids are not consecutive and
   * must never be computed from one another.
   */
  public static int action_countries=0x7f0a003d;

  public static int adView=0x7f0a0048;

  public static int animation_view=0x7f0a0053;

  public static int arcCountrye=0x7f0a0057;

  public static int btStealthMode=0x7f0a006f;

  public static int btnAll=0x7f0a0070;

  public static int btnCancel=0x7f0a0071;

  public static int btnChangeYourPlan=0x7f0a0072;

  public static int btnConnect=0x7f0a0073;

  public static int btnContinue=0x7f0a0074;

  public static int btnForgetPassword=0x7f0a0075;

  public static int btnGroup=0x7f0a0076;

  public static int btnLogin=0x7f0a0077;

  public static int btnP2P=0x7f0a0078;

  public static int btnPremium=0x7f0a0079;

  public static int btnRestore=0x7f0a007a;

  public static int btnSendResetPassword=0x7f0a007b;

  public static int btnSignUp=0x7f0a007c;

  public static int btnStreaming=0x7f0a007d;

  public static int btnTryAgain=0x7f0a007e;

  public static int btnTryNow=0x7f0a007f;

  public static int btnUpgrade=0x7f0a0080;

  public static int btnYes=0x7f0a0081;

  public static int bvOfferMessage=0x7f0a0083;

  /**
   * Separate from btStealthMode (0x7f0a006f) and viewStealthMode (0x7f0a0279); each lookup must
   * use the id of the exact view wanted.
   */
  public static int cbStealthMode=0x7f0a0089;

  public static int checkbox=0x7f0a0092;

  public static int consContainer=0x7f0a009e;

  public static int consError=0x7f0a009f;

  public static int consToolbar=0x7f0a00a0;

  public static int consUser=0x7f0a00a1;

  public static int downtoup=0x7f0a00c7;

  public static int drawerLayout=0x7f0a00d0;

  public static int etConfirmPassword=0x7f0a00e1;

  public static int etEmail=0x7f0a00e2;

  public static int etPassword=0x7f0a00e3;

  public static int header=0x7f0a0102;

  public static int inConfirmPassword=0x7f0a0112;

  public static int inEmail=0x7f0a0113;

  public static int inPassword=0x7f0a0114;

  public static int ivAboutApp=0x7f0a011d;

  public static int ivBecomeVip=0x7f0a011e;

  public static int ivChangeLanguage=0x7f0a011f;

  public static int ivContactUs=0x7f0a0120;

  public static int ivCrown=0x7f0a0121;

  public static int ivError=0x7f0a0122;

  public static int ivFlag=0x7f0a0123;

  public static int ivFollowUs=0x7f0a0124;

  public static int ivLocationIcon=0x7f0a0125;

  public static int ivLogout=0x7f0a0126;

  public static int ivMenu=0x7f0a0127;

  public static int ivOptimal=0x7f0a0128;

  public static int ivPrivacyPolicy=0x7f0a0129;

  public static int ivRateUs=0x7f0a012a;

  public static int ivShareWithFriends=0x7f0a012b;

  public static int ivUserImage=0x7f0a012c;

  public static int layoutError=0x7f0a0131;

  /**
   * lefttoright, righttoleft, uptodown and downtoup are ids in this class like any other, with no
   * relation between their values beyond name order.
   */
  public static int lefttoright=0x7f0a0134;

  /**
   * line0, line02, line1, line11, line2, line22 and line3 ascend from 0x7f0a0137 to 0x7f0a013d in
   * string order, not numeric order, so line02 sits between line0 and line1.
   */
  public static int line0=0x7f0a0137;

  public static int line02=0x7f0a0138;

  public static int line1=0x7f0a0139;

  public static int line11=0x7f0a013a;

  public static int line2=0x7f0a013b;

  public static int line22=0x7f0a013c;

  public static int line3=0x7f0a013d;

  public static int lnBenefits=0x7f0a0141;

  public static int lnButtons=0x7f0a0142;

  public static int lnOffer=0x7f0a0143;

  public static int navigationView=0x7f0a0182;

  /**
   * progress, progressBar, progressLayout and progressSplash are four different ids, 0x7f0a01c3 to
   * 0x7f0a01c6. findViewById with the wrong one returns another view or null.
   */
  public static int progress=0x7f0a01c3;

  public static int progressBar=0x7f0a01c4;

  public static int progressLayout=0x7f0a01c5;

  public static int progressSplash=0x7f0a01c6;

  public static int righttoleft=0x7f0a01d4;

  public static int rvCountries=0x7f0a01d7;

  public static int rvCrown=0x7f0a01d8;

  public static int rvLanguages=0x7f0a01d9;

  public static int rvProducts=0x7f0a01da;

  public static int toolbar=0x7f0a023e;

  public static int toolbarCountry=0x7f0a023f;

  public static int toolbarLanguage=0x7f0a0240;

  /**
   * tvAbout and tvAboutApp differ by one, at 0x7f0a024c and 0x7f0a024d, and are separate ids.
   */
  public static int tvAbout=0x7f0a024c;

  public static int tvAboutApp=0x7f0a024d;

  public static int tvAppName=0x7f0a024e;

  public static int tvAppVersion=0x7f0a024f;

  public static int tvBecomeVip=0x7f0a0250;

  public static int tvChangeLanguage=0x7f0a0251;

  public static int tvContactUs=0x7f0a0252;

  public static int tvCountryName=0x7f0a0253;

  public static int tvDescription=0x7f0a0254;

  public static int tvEmail=0x7f0a0255;

  public static int tvErrorMessage=0x7f0a0256;

  public static int tvFollowUs=0x7f0a0257;

  public static int tvFreeTrial=0x7f0a0258;

  public static int tvLanguage=0x7f0a0259;

  public static int tvLanguageName=0x7f0a025a;

  public static int tvLoadingMessage=0x7f0a025b;

  /**
   * tvName, tvUserName and tvCountryName are distinct ids; sharing a suffix does not link them.
   */
  public static int tvName=0x7f0a025c;

  public static int tvNoCommitment=0x7f0a025d;

  public static int tvOffer=0x7f0a025e;

  public static int tvOfferMessage=0x7f0a025f;

  public static int tvPer=0x7f0a0260;

  public static int tvPlan=0x7f0a0261;

  public static int tvPremium=0x7f0a0262;

  public static int tvPrivacy=0x7f0a0263;

  public static int tvPrivacyPolicy=0x7f0a0264;

  public static int tvRateUs=0x7f0a0265;

  public static int tvRateUsDesc=0x7f0a0266;

  public static int tvSelectServer=0x7f0a0267;

  public static int tvShareWithFriends=0x7f0a0268;

  public static int tvStatus=0x7f0a0269;

  public static int tvTitle=0x7f0a026a;

  public static int tvTryForFree=0x7f0a026b;

  public static int tvUpgradeToVIP=0x7f0a026c;

  public static int tvUserId=0x7f0a026d;

  public static int tvUserName=0x7f0a026e;

  public static int tvValue=0x7f0a026f;

  public static int uptodown=0x7f0a0274;

  public static int viewBg=0x7f0a0277;

  public static int viewHeader=0x7f0a0278;

  /**
   * Last and highest id; every id in this class falls between 0x7f0a003d and this value.
   */
  public static int viewStealthMode=0x7f0a0279;
}
