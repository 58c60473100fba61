/*
 * Gives code typed, final references to the views of the activity_home layout, so callers need no
 * lookups of their own. Callers start with an inflate overload, which inflates the layout,
 * optionally attaches it to a parent, and hands the root view to bind. bind looks up each child by
 * its R.id in a fixed order, casts the root to DrawerLayout, and passes every reference to the
 * private constructor. If any lookup returns null, bind throws and names that ID, so an instance
 * exists only when every listed view was found. The object holds only these references, each set
 * once, and keeps no other state.
 */
package com.lordanor.firevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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

import io.github.florent37.shapeofview.shapes.RoundRectView;

/**
 * Implementing ViewBinding lets generic code get the inflated hierarchy from getRoot without
 * knowing this type. Every public field below is final and set only by the constructor, so a
 * binding keeps pointing at the views it was built with. If the layout is inflated again, a new
 * binding is needed.
 */
public final class ActivityHomeBinding implements ViewBinding {
    /**
     * The layout's top-level view, returned by getRoot. bind gets it by casting the view it is
     * given, so it is the same object as drawerLayout.
     */
    @NonNull
    private final DrawerLayout rootView;

    @NonNull
    public final FrameLayout adView;

    @NonNull
    public final LottieAnimationView animationView;

    @NonNull
    public final io.github.florent37.shapeofview.shapes.ArcView arcCountrye;

    @NonNull
    public final AppCompatImageView btStealthMode;

    @NonNull
    public final AppCompatButton btnConnect;

    @NonNull
    public final MaterialButton btnUpgrade;

    @NonNull
    public final io.github.florent37.shapeofview.shapes.BubbleView bvOfferMessage;

    @NonNull
    public final AppCompatCheckBox cbStealthMode;

    @NonNull
    public final ConstraintLayout consContainer;

    @NonNull
    public final ConstraintLayout consToolbar;

    @NonNull
    public final ConstraintLayout consUser;

    /**
     * The root view again, held under its layout name: bind fills it by casting rootView, not by a
     * child lookup. drawerLayout and getRoot() therefore return the identical object.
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
    public final AppCompatImageView ivFlag;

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

    @NonNull
    public final AppCompatImageView ivUserImage;

    /**
     * The line fields are typed as plain View, so only View methods reach them without a cast. If
     * the layout changes such an element to a more specific class, this field type and the
     * matching local in bind must change together.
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
    public final RoundRectView rvCrown;

    @NonNull
    public final AppCompatTextView tvAboutApp;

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
    public final AppCompatTextView tvOfferMessage;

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

    @NonNull
    public final AppCompatTextView tvUserId;

    @NonNull
    public final AppCompatTextView tvUserName;

    @NonNull
    public final View viewBg;

    @NonNull
    public final View viewHeader;

    @NonNull
    public final View viewStealthMode;

    /**
     * Private so that only bind can build an instance, after checking every view. The parameters
     * follow the field order, and bind's call passes its arguments in the same order. Many
     * parameters share one type, so a swapped argument would still compile and would silently bind
     * the wrong view to a field.
     */
    private ActivityHomeBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout adView,
            @NonNull LottieAnimationView animationView,
            @NonNull io.github.florent37.shapeofview.shapes.ArcView arcCountrye,
            @NonNull AppCompatImageView btStealthMode, @NonNull AppCompatButton btnConnect,
            @NonNull MaterialButton btnUpgrade,
            @NonNull io.github.florent37.shapeofview.shapes.BubbleView bvOfferMessage,
            @NonNull AppCompatCheckBox cbStealthMode, @NonNull ConstraintLayout consContainer,
            @NonNull ConstraintLayout consToolbar, @NonNull ConstraintLayout consUser,
            @NonNull DrawerLayout drawerLayout, @NonNull AppCompatImageView ivAboutApp,
            @NonNull AppCompatImageView ivBecomeVip, @NonNull AppCompatImageView ivChangeLanguage,
            @NonNull AppCompatImageView ivContactUs, @NonNull AppCompatImageView ivCrown,
            @NonNull AppCompatImageView ivFlag, @NonNull AppCompatImageView ivFollowUs,
            @NonNull AppCompatImageView ivLocationIcon, @NonNull AppCompatImageView ivMenu,
            @NonNull AppCompatImageView ivOptimal, @NonNull AppCompatImageView ivPrivacyPolicy,
            @NonNull AppCompatImageView ivRateUs, @NonNull AppCompatImageView ivShareWithFriends,
            @NonNull AppCompatImageView ivUserImage, @NonNull View line0, @NonNull View line02,
            @NonNull View line1, @NonNull View line11, @NonNull View line2, @NonNull View line22,
            @NonNull View line3, @NonNull NavigationView navigationView,
            @NonNull RoundRectView rvCrown, @NonNull AppCompatTextView tvAboutApp,
            @NonNull AppCompatTextView tvAppVersion, @NonNull AppCompatTextView tvBecomeVip,
            @NonNull AppCompatTextView tvChangeLanguage, @NonNull AppCompatTextView tvContactUs,
            @NonNull AppCompatTextView tvCountryName, @NonNull AppCompatTextView tvFollowUs,
            @NonNull AppCompatTextView tvOfferMessage, @NonNull AppCompatTextView tvPrivacyPolicy,
            @NonNull AppCompatTextView tvRateUs, @NonNull AppCompatTextView tvRateUsDesc,
            @NonNull AppCompatTextView tvSelectServer,
            @NonNull AppCompatTextView tvShareWithFriends, @NonNull AppCompatTextView tvStatus,
            @NonNull AppCompatTextView tvUserId, @NonNull AppCompatTextView tvUserName,
            @NonNull View viewBg, @NonNull View viewHeader, @NonNull View viewStealthMode) {
        // Pure assignment with no checks: the non-null guarantee comes entirely from bind having
        // tested each reference before calling here.
        this.rootView = rootView;
        this.adView = adView;
        this.animationView = animationView;
        this.arcCountrye = arcCountrye;
        this.btStealthMode = btStealthMode;
        this.btnConnect = btnConnect;
        this.btnUpgrade = btnUpgrade;
        this.bvOfferMessage = bvOfferMessage;
        this.cbStealthMode = cbStealthMode;
        this.consContainer = consContainer;
        this.consToolbar = consToolbar;
        this.consUser = consUser;
        this.drawerLayout = drawerLayout;
        this.ivAboutApp = ivAboutApp;
        this.ivBecomeVip = ivBecomeVip;
        this.ivChangeLanguage = ivChangeLanguage;
        this.ivContactUs = ivContactUs;
        this.ivCrown = ivCrown;
        this.ivFlag = ivFlag;
        this.ivFollowUs = ivFollowUs;
        this.ivLocationIcon = ivLocationIcon;
        this.ivMenu = ivMenu;
        this.ivOptimal = ivOptimal;
        this.ivPrivacyPolicy = ivPrivacyPolicy;
        this.ivRateUs = ivRateUs;
        this.ivShareWithFriends = ivShareWithFriends;
        this.ivUserImage = ivUserImage;
        this.line0 = line0;
        this.line02 = line02;
        this.line1 = line1;
        this.line11 = line11;
        this.line2 = line2;
        this.line22 = line22;
        this.line3 = line3;
        this.navigationView = navigationView;
        this.rvCrown = rvCrown;
        this.tvAboutApp = tvAboutApp;
        this.tvAppVersion = tvAppVersion;
        this.tvBecomeVip = tvBecomeVip;
        this.tvChangeLanguage = tvChangeLanguage;
        this.tvContactUs = tvContactUs;
        this.tvCountryName = tvCountryName;
        this.tvFollowUs = tvFollowUs;
        this.tvOfferMessage = tvOfferMessage;
        this.tvPrivacyPolicy = tvPrivacyPolicy;
        this.tvRateUs = tvRateUs;
        this.tvRateUsDesc = tvRateUsDesc;
        this.tvSelectServer = tvSelectServer;
        this.tvShareWithFriends = tvShareWithFriends;
        this.tvStatus = tvStatus;
        this.tvUserId = tvUserId;
        this.tvUserName = tvUserName;
        this.viewBg = viewBg;
        this.viewHeader = viewHeader;
        this.viewStealthMode = viewStealthMode;
    }

    /**
     * Returns the stored root and not drawerLayout, though both hold the same reference. Callers
     * typically pass this to setContentView or use it as a fragment's view.
     */
    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attachment. Layout parameters set on the root
     * element are then not resolved against any container, which suits an activity's content view.
     */
    @NonNull
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: when attachToParent is true, parent must be non-null. Otherwise parent.addView
     * throws a NullPointerException after the layout has already been inflated.
     */
    @NonNull
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false for attachment even when the caller asked to attach. LayoutInflater returns
        // the parent, not the new view, when it attaches, and bind must receive the layout's own
        // root. Passing the parent still lets the inflater build layout parameters that fit that
        // container.
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        // The attachment is done by hand so that root stays the inflated DrawerLayout. The view is
        // added to the end of the parent's children.
        if (attachToParent) {
            parent.addView(root);
        }
        // Shares the lookup and validation with callers that already hold an inflated view, so
        // both paths fail the same way on a missing ID.
        return bind(root);
    }

    /**
     * Accepts a view inflated elsewhere, for example by a fragment or an include, and checks that
     * it matches this layout. The view must be a DrawerLayout; otherwise the cast further down
     * throws a ClassCastException instead of the missing-ID error.
     */
    @NonNull
    public static ActivityHomeBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, the code below still knows
        // which ID failed. Each step writes the ID here before its lookup, so the value always
        // belongs to the view that was being sought.
        int id;
        // Each failed lookup breaks out of this block and skips the constructor call, landing on
        // the throw at the end. Only the first missing view in this sequence is reported. If
        // btnConnect and tvStatus were both absent, the message would name btnConnect alone,
        // because its check comes first.
        missingId: {
            id = R.id.adView;
            // ViewBindings.findChildViewById searches the descendants of rootView, not rootView
            // itself, and returns null when nothing carries the ID. The result is assigned to the
            // declared type without a runtime check in this code, so a view of another class under
            // the same ID fails only where the value is cast.
            FrameLayout adView = ViewBindings.findChildViewById(rootView, id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.animation_view;
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }

            id = R.id.arcCountrye;
            io.github.florent37.shapeofview.shapes.ArcView arcCountrye = ViewBindings.findChildViewById(rootView, id);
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

            id = R.id.bvOfferMessage;
            io.github.florent37.shapeofview.shapes.BubbleView bvOfferMessage = ViewBindings.findChildViewById(rootView, id);
            if (bvOfferMessage == null) {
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

            id = R.id.consUser;
            ConstraintLayout consUser = ViewBindings.findChildViewById(rootView, id);
            if (consUser == null) {
                break missingId;
            }

            // Not a lookup: the root itself is the drawer, so it is cast instead of searched for.
            // This step sets no id and has no null check, and a non-DrawerLayout root fails here
            // with a ClassCastException.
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

            id = R.id.ivFlag;
            AppCompatImageView ivFlag = ViewBindings.findChildViewById(rootView, id);
            if (ivFlag == null) {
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

            id = R.id.ivUserImage;
            AppCompatImageView ivUserImage = ViewBindings.findChildViewById(rootView, id);
            if (ivUserImage == null) {
                break missingId;
            }

            id = R.id.line0;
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

            // navigationView is found among the root's descendants like any other child. Its
            // presence is therefore checked, while the drawer above is not, since it is the root.
            id = R.id.navigationView;
            NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
            if (navigationView == null) {
                break missingId;
            }

            id = R.id.rvCrown;
            RoundRectView rvCrown = ViewBindings.findChildViewById(rootView, id);
            if (rvCrown == null) {
                break missingId;
            }

            id = R.id.tvAboutApp;
            AppCompatTextView tvAboutApp = ViewBindings.findChildViewById(rootView, id);
            if (tvAboutApp == null) {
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

            id = R.id.tvOfferMessage;
            AppCompatTextView tvOfferMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvOfferMessage == null) {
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

            id = R.id.tvUserId;
            AppCompatTextView tvUserId = ViewBindings.findChildViewById(rootView, id);
            if (tvUserId == null) {
                break missingId;
            }

            id = R.id.tvUserName;
            AppCompatTextView tvUserName = ViewBindings.findChildViewById(rootView, id);
            if (tvUserName == null) {
                break missingId;
            }

            id = R.id.viewBg;
            View viewBg = ViewBindings.findChildViewById(rootView, id);
            if (viewBg == null) {
                break missingId;
            }

            id = R.id.viewHeader;
            View viewHeader = ViewBindings.findChildViewById(rootView, id);
            if (viewHeader == null) {
                break missingId;
            }

            // The last lookup. Once it passes, every local is known to be non-null and the code
            // falls straight through to the constructor call.
            id = R.id.viewStealthMode;
            View viewStealthMode = ViewBindings.findChildViewById(rootView, id);
            if (viewStealthMode == null) {
                break missingId;
            }

            // Reached only when all the checks above passed. rootView is cast a second time for
            // the constructor's first argument, and drawerLayout carries the result of the earlier
            // cast, so both fields end up holding the same instance.
            return new ActivityHomeBinding((DrawerLayout) rootView, adView, animationView,
                    arcCountrye, btStealthMode, btnConnect, btnUpgrade, bvOfferMessage,
                    cbStealthMode, consContainer, consToolbar, consUser, drawerLayout, ivAboutApp,
                    ivBecomeVip, ivChangeLanguage, ivContactUs, ivCrown, ivFlag, ivFollowUs,
                    ivLocationIcon, ivMenu, ivOptimal, ivPrivacyPolicy, ivRateUs,
                    ivShareWithFriends, ivUserImage, line0, line02, line1, line11, line2, line22,
                    line3, navigationView, rvCrown, tvAboutApp, tvAppVersion, tvBecomeVip,
                    tvChangeLanguage, tvContactUs, tvCountryName, tvFollowUs, tvOfferMessage,
                    tvPrivacyPolicy, tvRateUs, tvRateUsDesc, tvSelectServer, tvShareWithFriends,
                    tvStatus, tvUserId, tvUserName, viewBg, viewHeader, viewStealthMode);
        }
        // Only reached through a break, so id holds the ID whose lookup returned null.
        // getResourceName turns it into a package:type/entry string such as
        // com.lordanor.firevpn:id/btnConnect for a readable error. If the ID has no resource
        // entry, this call itself throws Resources.NotFoundException.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown instead of returning null, so inflate and bind always
        // either hand back a complete binding or fail at once. The failure then surfaces where the
        // layout is bound, not later where a view is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
