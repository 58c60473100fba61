/*
 * Gives typed access to the views of the activity_main layout through final fields, so callers
 * need no lookups of their own. Both inflate overloads create the layout and pass its root to
 * bind, which can also be called on a view hierarchy inflated elsewhere. bind looks up each
 * required id in a fixed order, stops at the first one it cannot find, and otherwise hands every
 * view to the private constructor. The root must be a DrawerLayout: bind casts it, getRoot returns
 * it, and it is also stored as drawerLayout. An instance holds only these references, set once
 * when it is built and never changed.
 */
package com.lordanor.firevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.lordanor.firevpn.R;

import io.github.florent37.shapeofview.shapes.ArcView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; it is the same object as drawerLayout, because
   * bind passes the cast root for both arguments.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Each public field is filled from the view that carries the matching id in activity_main. bind
   * calls the constructor only after every lookup has returned a view, so none of these fields is
   * null on a built instance.
   */
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final ArcView arcCountrye;

  @NonNull
  public final AppCompatImageView btStealthMode;

  @NonNull
  public final AppCompatButton btnConnect;

  @NonNull
  public final MaterialButton btnUpgrade;

  @NonNull
  public final AppCompatCheckBox cbStealthMode;

  @NonNull
  public final ConstraintLayout consContainer;

  @NonNull
  public final ConstraintLayout consToolbar;

  /**
   * This one is not found by id: bind sets it to the root view itself, so it and getRoot() refer
   * to the same DrawerLayout.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final AppCompatImageView ivAboutApp;

  @NonNull
  public final AppCompatImageView ivBecomeVip;

  @NonNull
  public final AppCompatImageView ivChangeLanguage;

  @NonNull
  public final AppCompatImageView ivContactUs;

  @NonNull
  public final AppCompatImageView ivCrown;

  @NonNull
  public final AppCompatImageView ivFollowUs;

  @NonNull
  public final AppCompatImageView ivLocationIcon;

  @NonNull
  public final AppCompatImageView ivMenu;

  @NonNull
  public final AppCompatImageView ivOptimal;

  @NonNull
  public final AppCompatImageView ivPrivacyPolicy;

  @NonNull
  public final AppCompatImageView ivRateUs;

  @NonNull
  public final AppCompatImageView ivShareWithFriends;

  /**
   * The line fields are typed as plain View, so callers get only View methods on them unless they
   * cast.
   */
  @NonNull
  public final View line0;

  @NonNull
  public final View line02;

  @NonNull
  public final View line1;

  @NonNull
  public final View line11;

  @NonNull
  public final View line2;

  @NonNull
  public final View line22;

  @NonNull
  public final View line3;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final AppCompatTextView tvAboutApp;

  @NonNull
  public final AppCompatTextView tvAppName;

  @NonNull
  public final AppCompatTextView tvAppVersion;

  @NonNull
  public final AppCompatTextView tvBecomeVip;

  @NonNull
  public final AppCompatTextView tvChangeLanguage;

  @NonNull
  public final AppCompatTextView tvContactUs;

  @NonNull
  public final AppCompatTextView tvCountryName;

  @NonNull
  public final AppCompatTextView tvFollowUs;

  @NonNull
  public final AppCompatTextView tvPrivacyPolicy;

  @NonNull
  public final AppCompatTextView tvRateUs;

  @NonNull
  public final AppCompatTextView tvRateUsDesc;

  @NonNull
  public final AppCompatTextView tvSelectServer;

  @NonNull
  public final AppCompatTextView tvShareWithFriends;

  @NonNull
  public final AppCompatTextView tvStatus;

  /**
   * viewBg and viewHeader are also plain View fields, so any view class carrying their ids
   * satisfies bind.
   */
  @NonNull
  public final View viewBg;

  @NonNull
  public final View viewHeader;

  /**
   * Private, so bind is the only way to build an instance. The arguments follow the field order
   * and are stored without checks, relying on bind having already rejected missing views.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull ArcView arcCountrye,
      @NonNull AppCompatImageView btStealthMode, @NonNull AppCompatButton btnConnect,
      @NonNull MaterialButton btnUpgrade, @NonNull AppCompatCheckBox cbStealthMode,
      @NonNull ConstraintLayout consContainer, @NonNull ConstraintLayout consToolbar,
      @NonNull DrawerLayout drawerLayout, @NonNull AppCompatImageView ivAboutApp,
      @NonNull AppCompatImageView ivBecomeVip, @NonNull AppCompatImageView ivChangeLanguage,
      @NonNull AppCompatImageView ivContactUs, @NonNull AppCompatImageView ivCrown,
      @NonNull AppCompatImageView ivFollowUs, @NonNull AppCompatImageView ivLocationIcon,
      @NonNull AppCompatImageView ivMenu, @NonNull AppCompatImageView ivOptimal,
      @NonNull AppCompatImageView ivPrivacyPolicy, @NonNull AppCompatImageView ivRateUs,
      @NonNull AppCompatImageView ivShareWithFriends, @NonNull View line0, @NonNull View line02,
      @NonNull View line1, @NonNull View line11, @NonNull View line2, @NonNull View line22,
      @NonNull View line3, @NonNull NavigationView navigationView,
      @NonNull AppCompatTextView tvAboutApp, @NonNull AppCompatTextView tvAppName,
      @NonNull AppCompatTextView tvAppVersion, @NonNull AppCompatTextView tvBecomeVip,
      @NonNull AppCompatTextView tvChangeLanguage, @NonNull AppCompatTextView tvContactUs,
      @NonNull AppCompatTextView tvCountryName, @NonNull AppCompatTextView tvFollowUs,
      @NonNull AppCompatTextView tvPrivacyPolicy, @NonNull AppCompatTextView tvRateUs,
      @NonNull AppCompatTextView tvRateUsDesc, @NonNull AppCompatTextView tvSelectServer,
      @NonNull AppCompatTextView tvShareWithFriends, @NonNull AppCompatTextView tvStatus,
      @NonNull View viewBg, @NonNull View viewHeader) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.arcCountrye = arcCountrye;
    this.btStealthMode = btStealthMode;
    this.btnConnect = btnConnect;
    this.btnUpgrade = btnUpgrade;
    this.cbStealthMode = cbStealthMode;
    this.consContainer = consContainer;
    this.consToolbar = consToolbar;
    this.drawerLayout = drawerLayout;
    this.ivAboutApp = ivAboutApp;
    this.ivBecomeVip = ivBecomeVip;
    this.ivChangeLanguage = ivChangeLanguage;
    this.ivContactUs = ivContactUs;
    this.ivCrown = ivCrown;
    this.ivFollowUs = ivFollowUs;
    this.ivLocationIcon = ivLocationIcon;
    this.ivMenu = ivMenu;
    this.ivOptimal = ivOptimal;
    this.ivPrivacyPolicy = ivPrivacyPolicy;
    this.ivRateUs = ivRateUs;
    this.ivShareWithFriends = ivShareWithFriends;
    this.line0 = line0;
    this.line02 = line02;
    this.line1 = line1;
    this.line11 = line11;
    this.line2 = line2;
    this.line22 = line22;
    this.line3 = line3;
    this.navigationView = navigationView;
    this.tvAboutApp = tvAboutApp;
    this.tvAppName = tvAppName;
    this.tvAppVersion = tvAppVersion;
    this.tvBecomeVip = tvBecomeVip;
    this.tvChangeLanguage = tvChangeLanguage;
    this.tvContactUs = tvContactUs;
    this.tvCountryName = tvCountryName;
    this.tvFollowUs = tvFollowUs;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvRateUs = tvRateUs;
    this.tvRateUsDesc = tvRateUsDesc;
    this.tvSelectServer = tvSelectServer;
    this.tvShareWithFriends = tvShareWithFriends;
    this.tvStatus = tvStatus;
    this.viewBg = viewBg;
    this.viewHeader = viewHeader;
  }

  /**
   * Meets the ViewBinding contract with the narrower DrawerLayout return type, so callers can use
   * drawer methods on the root without a cast.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and nothing attached, so the root gets no layout params from a
   * container.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root that suit the parent's
    // type. attachToRoot is false so that the call returns the layout's own root rather than
    // parent, and that root is what bind must receive.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, because parent.addView on a null
    // parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose hierarchy matches activity_main. It throws NullPointerException naming
   * the first id it cannot find, and ClassCastException if a found view does not match its field
   * type or the root is not a DrawerLayout.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the listed order, so when several views are missing only the first in this
    // order is reported. The block ends in a return, so the code after it runs only after a break.
    missingId: {
      id = R.id.animation_view;
      // The result type comes from the variable it is assigned to. A view that has this id but the
      // wrong class therefore fails with ClassCastException here instead of yielding null and
      // taking the break.
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.arcCountrye;
      ArcView arcCountrye = ViewBindings.findChildViewById(rootView, id);
      if (arcCountrye == null) {
        break missingId;
      }

      id = R.id.btStealthMode;
      AppCompatImageView btStealthMode = ViewBindings.findChildViewById(rootView, id);
      if (btStealthMode == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      AppCompatButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnUpgrade;
      MaterialButton btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      id = R.id.cbStealthMode;
      AppCompatCheckBox cbStealthMode = ViewBindings.findChildViewById(rootView, id);
      if (cbStealthMode == null) {
        break missingId;
      }

      id = R.id.consContainer;
      ConstraintLayout consContainer = ViewBindings.findChildViewById(rootView, id);
      if (consContainer == null) {
        break missingId;
      }

      id = R.id.consToolbar;
      ConstraintLayout consToolbar = ViewBindings.findChildViewById(rootView, id);
      if (consToolbar == null) {
        break missingId;
      }

      // The drawer is the root itself, so it is cast rather than looked up. A root that is not a
      // DrawerLayout fails here, but only after the eight lookups above have succeeded.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.ivAboutApp;
      AppCompatImageView ivAboutApp = ViewBindings.findChildViewById(rootView, id);
      if (ivAboutApp == null) {
        break missingId;
      }

      id = R.id.ivBecomeVip;
      AppCompatImageView ivBecomeVip = ViewBindings.findChildViewById(rootView, id);
      if (ivBecomeVip == null) {
        break missingId;
      }

      id = R.id.ivChangeLanguage;
      AppCompatImageView ivChangeLanguage = ViewBindings.findChildViewById(rootView, id);
      if (ivChangeLanguage == null) {
        break missingId;
      }

      id = R.id.ivContactUs;
      AppCompatImageView ivContactUs = ViewBindings.findChildViewById(rootView, id);
      if (ivContactUs == null) {
        break missingId;
      }

      id = R.id.ivCrown;
      AppCompatImageView ivCrown = ViewBindings.findChildViewById(rootView, id);
      if (ivCrown == null) {
        break missingId;
      }

      id = R.id.ivFollowUs;
      AppCompatImageView ivFollowUs = ViewBindings.findChildViewById(rootView, id);
      if (ivFollowUs == null) {
        break missingId;
      }

      id = R.id.ivLocationIcon;
      AppCompatImageView ivLocationIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLocationIcon == null) {
        break missingId;
      }

      id = R.id.ivMenu;
      AppCompatImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.ivOptimal;
      AppCompatImageView ivOptimal = ViewBindings.findChildViewById(rootView, id);
      if (ivOptimal == null) {
        break missingId;
      }

      id = R.id.ivPrivacyPolicy;
      AppCompatImageView ivPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.ivRateUs;
      AppCompatImageView ivRateUs = ViewBindings.findChildViewById(rootView, id);
      if (ivRateUs == null) {
        break missingId;
      }

      id = R.id.ivShareWithFriends;
      AppCompatImageView ivShareWithFriends = ViewBindings.findChildViewById(rootView, id);
      if (ivShareWithFriends == null) {
        break missingId;
      }

      id = R.id.line0;
      // Because the target type is plain View, any view class with this id passes; only an absent
      // view can send control to the break.
      View line0 = ViewBindings.findChildViewById(rootView, id);
      if (line0 == null) {
        break missingId;
      }

      id = R.id.line02;
      View line02 = ViewBindings.findChildViewById(rootView, id);
      if (line02 == null) {
        break missingId;
      }

      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line11;
      View line11 = ViewBindings.findChildViewById(rootView, id);
      if (line11 == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line22;
      View line22 = ViewBindings.findChildViewById(rootView, id);
      if (line22 == null) {
        break missingId;
      }

      id = R.id.line3;
      View line3 = ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.navigationView;
      // NavigationView is a separate type from DrawerLayout, so this lookup needs its own id and
      // cannot reuse the root cast above.
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.tvAboutApp;
      AppCompatTextView tvAboutApp = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutApp == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      AppCompatTextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvAppVersion;
      AppCompatTextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvBecomeVip;
      AppCompatTextView tvBecomeVip = ViewBindings.findChildViewById(rootView, id);
      if (tvBecomeVip == null) {
        break missingId;
      }

      id = R.id.tvChangeLanguage;
      AppCompatTextView tvChangeLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeLanguage == null) {
        break missingId;
      }

      id = R.id.tvContactUs;
      AppCompatTextView tvContactUs = ViewBindings.findChildViewById(rootView, id);
      if (tvContactUs == null) {
        break missingId;
      }

      id = R.id.tvCountryName;
      AppCompatTextView tvCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryName == null) {
        break missingId;
      }

      id = R.id.tvFollowUs;
      AppCompatTextView tvFollowUs = ViewBindings.findChildViewById(rootView, id);
      if (tvFollowUs == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicy;
      AppCompatTextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tvRateUs;
      AppCompatTextView tvRateUs = ViewBindings.findChildViewById(rootView, id);
      if (tvRateUs == null) {
        break missingId;
      }

      id = R.id.tvRateUsDesc;
      AppCompatTextView tvRateUsDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRateUsDesc == null) {
        break missingId;
      }

      id = R.id.tvSelectServer;
      AppCompatTextView tvSelectServer = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectServer == null) {
        break missingId;
      }

      id = R.id.tvShareWithFriends;
      AppCompatTextView tvShareWithFriends = ViewBindings.findChildViewById(rootView, id);
      if (tvShareWithFriends == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.viewBg;
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      // This is the last of the 44 lookups. Reaching the return below means every required id was
      // found with a compatible type.
      id = R.id.viewHeader;
      View viewHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewHeader == null) {
        break missingId;
      }

      // rootView is cast a second time for the private root field. Together with the earlier cast
      // for drawerLayout, both constructor slots receive the same object.
      return new ActivityMainBinding((DrawerLayout) rootView, animationView, arcCountrye,
          btStealthMode, btnConnect, btnUpgrade, cbStealthMode, consContainer, consToolbar,
          drawerLayout, ivAboutApp, ivBecomeVip, ivChangeLanguage, ivContactUs, ivCrown,
          ivFollowUs, ivLocationIcon, ivMenu, ivOptimal, ivPrivacyPolicy, ivRateUs,
          ivShareWithFriends, line0, line02, line1, line11, line2, line22, line3, navigationView,
          tvAboutApp, tvAppName, tvAppVersion, tvBecomeVip, tvChangeLanguage, tvContactUs,
          tvCountryName, tvFollowUs, tvPrivacyPolicy, tvRateUs, tvRateUsDesc, tvSelectServer,
          tvShareWithFriends, tvStatus, viewBg, viewHeader);
    }
    // id still holds the value that failed, so the message names that view's resource, for example
    // "com.lordanor.firevpn:id/tvStatus". A NullPointerException is thrown even though nothing was
    // dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    // If getResourceName could not resolve id, it would already have thrown
    // Resources.NotFoundException, and this line would not be reached.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
