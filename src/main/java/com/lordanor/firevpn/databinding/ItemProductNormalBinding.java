/*
 * Binds the item_product_normal layout, a ConstraintLayout root with a LinearLayoutCompat and four
 * AppCompatTextViews. It has the same field names as ItemProductBinding, but tvOffer here is a
 * plain AppCompatTextView. Callers reach bind either through inflate or directly with an existing
 * root; bind resolves lnOffer, tvName, tvOffer, tvPer and tvValue in that order and calls the
 * private constructor only when all five are present.
 */
package com.lordanor.firevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lordanor.firevpn.R;

public final class ItemProductNormalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat lnOffer;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvOffer;

  @NonNull
  public final AppCompatTextView tvPer;

  @NonNull
  public final AppCompatTextView tvValue;

  private ItemProductNormalBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat lnOffer, @NonNull AppCompatTextView tvName,
      @NonNull AppCompatTextView tvOffer, @NonNull AppCompatTextView tvPer,
      @NonNull AppCompatTextView tvValue) {
    this.rootView = rootView;
    this.lnOffer = lnOffer;
    this.tvName = tvName;
    this.tvOffer = tvOffer;
    this.tvPer = tvPer;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductNormalBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left detached and the inflater builds no layout params
    // for it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and the inflater returns the inflated root; a null
    // parent with attachToParent true makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.item_product_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductNormalBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.lnOffer;
      LinearLayoutCompat lnOffer = ViewBindings.findChildViewById(rootView, id);
      if (lnOffer == null) {
        break missingId;
      }

      id = R.id.tvName;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvOffer;
      AppCompatTextView tvOffer = ViewBindings.findChildViewById(rootView, id);
      if (tvOffer == null) {
        break missingId;
      }

      id = R.id.tvPer;
      AppCompatTextView tvPer = ViewBindings.findChildViewById(rootView, id);
      if (tvPer == null) {
        break missingId;
      }

      id = R.id.tvValue;
      AppCompatTextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // Every view passed here was checked non-null above, which is what backs the @NonNull
      // annotations on the fields; a root other than ConstraintLayout throws ClassCastException at
      // the cast.
      return new ItemProductNormalBinding((ConstraintLayout) rootView, lnOffer, tvName, tvOffer,
          tvPer, tvValue);
    }
    // id is the last value assigned before the break, for example R.id.tvPer when the first three
    // lookups succeed and tvPer does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
