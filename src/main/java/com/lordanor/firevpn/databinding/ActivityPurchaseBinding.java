/*
 * Binds the purchase screen: a restore button, a LinearLayoutCompat, a FrameLayout, a product
 * RecyclerView, a toolbar, two text views and an embedded error panel. Creation always runs
 * inflate into bind, which looks the eight children up in one fixed order and throws for the first
 * missing id, so a returned binding has every field set. The error panel is wrapped in its own
 * LayoutErrorBinding, which runs a second, nested set of checks.
 */
package com.lordanor.firevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;

import com.lordanor.firevpn.R;

/**
 * View binding for R.layout.activity_purchase with a ConstraintLayout root.
 */
public final class ActivityPurchaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnRestore;

  /**
   * Typed as the nested binding, so its retry button and message are reached through this field
   * without another lookup.
   */
  @NonNull
  public final LayoutErrorBinding layoutError;

  @NonNull
  public final LinearLayoutCompat lnBenefits;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final RecyclerView rvProducts;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView tvFreeTrial;

  @NonNull
  public final AppCompatTextView tvNoCommitment;

  private ActivityPurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnRestore,
      @NonNull LayoutErrorBinding layoutError,
      @NonNull LinearLayoutCompat lnBenefits,
      @NonNull FrameLayout progressLayout,
      @NonNull RecyclerView rvProducts,
      @NonNull Toolbar toolbar,
      @NonNull AppCompatTextView tvFreeTrial,
      @NonNull AppCompatTextView tvNoCommitment) {
    this.rootView = rootView;
    this.btnRestore = btnRestore;
    this.layoutError = layoutError;
    this.lnBenefits = lnBenefits;
    this.progressLayout = progressLayout;
    this.rvProducts = rvProducts;
    this.toolbar = toolbar;
    this.tvFreeTrial = tvFreeTrial;
    this.tvNoCommitment = tvNoCommitment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: the root's layout_ attributes have no parent to resolve against, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view below keeps the returned view the layout root; with
    // true the inflater would return parent, and bind would receive that instead.
    View root = inflater.inflate(R.layout.activity_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPurchaseBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order, and a break leaves id at the failed one, so if tvFreeTrial and
    // tvNoCommitment are both missing only tvFreeTrial is reported.
    missingId: {
      id = R.id.btnRestore;
      MaterialButton btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.layoutError;
      // The panel is fetched as a plain View; LayoutErrorBinding.bind then casts it to
      // ConstraintLayout and checks btnTryAgain and tvErrorMessage, throwing from there with their
      // ids if absent.
      View layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }
      LayoutErrorBinding binding_layoutError = LayoutErrorBinding.bind(layoutError);

      id = R.id.lnBenefits;
      LinearLayoutCompat lnBenefits = ViewBindings.findChildViewById(rootView, id);
      if (lnBenefits == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.rvProducts;
      RecyclerView rvProducts = ViewBindings.findChildViewById(rootView, id);
      if (rvProducts == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvFreeTrial;
      AppCompatTextView tvFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeTrial == null) {
        break missingId;
      }

      id = R.id.tvNoCommitment;
      AppCompatTextView tvNoCommitment = ViewBindings.findChildViewById(rootView, id);
      if (tvNoCommitment == null) {
        break missingId;
      }

      // The root cast throws ClassCastException, not NullPointerException, when the layout's top
      // element is another type.
      return new ActivityPurchaseBinding((ConstraintLayout) rootView, btnRestore, binding_layoutError, lnBenefits, progressLayout, rvProducts, toolbar, tvFreeTrial, tvNoCommitment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
