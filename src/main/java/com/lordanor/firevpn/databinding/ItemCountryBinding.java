/*
 * Holds the views of one item_country row: a CardView root containing a ConstraintLayout, two
 * image views and two text views. inflate builds the view tree and passes its root to bind, which
 * finds the five children by id in declaration order and builds the binding only when none is
 * missing. Otherwise it throws before any object exists, so callers never see a partly filled
 * binding.
 */
package com.lordanor.firevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lordanor.firevpn.R;

public final class ItemCountryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout consContainer;

  @NonNull
  public final AppCompatImageView ivFlag;

  @NonNull
  public final AppCompatImageView ivOptimal;

  @NonNull
  public final AppCompatTextView tvCountryName;

  @NonNull
  public final AppCompatTextView tvPremium;

  private ItemCountryBinding(@NonNull CardView rootView, @NonNull ConstraintLayout consContainer,
      @NonNull AppCompatImageView ivFlag, @NonNull AppCompatImageView ivOptimal,
      @NonNull AppCompatTextView tvCountryName, @NonNull AppCompatTextView tvPremium) {
    this.rootView = rootView;
    this.consContainer = consContainer;
    this.ivFlag = ivFlag;
    this.ivOptimal = ivOptimal;
    this.tvCountryName = tvCountryName;
    this.tvPremium = tvPremium;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCountryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the root gets layout params matching it, while attachToRoot stays false
    // so the inflater returns the row's own root rather than parent.
    View root = inflater.inflate(R.layout.item_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCountryBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.consContainer;
      // findChildViewById returns the requested type directly; a view under this id that is not a
      // ConstraintLayout fails with ClassCastException at this assignment.
      ConstraintLayout consContainer = ViewBindings.findChildViewById(rootView, id);
      if (consContainer == null) {
        break missingId;
      }

      id = R.id.ivFlag;
      AppCompatImageView ivFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivFlag == null) {
        break missingId;
      }

      id = R.id.ivOptimal;
      AppCompatImageView ivOptimal = ViewBindings.findChildViewById(rootView, id);
      if (ivOptimal == null) {
        break missingId;
      }

      id = R.id.tvCountryName;
      AppCompatTextView tvCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryName == null) {
        break missingId;
      }

      id = R.id.tvPremium;
      AppCompatTextView tvPremium = ViewBindings.findChildViewById(rootView, id);
      if (tvPremium == null) {
        break missingId;
      }

      // All five lookups succeeded; the cast requires the row root to be a CardView.
      return new ItemCountryBinding((CardView) rootView, consContainer, ivFlag, ivOptimal,
          tvCountryName, tvPremium);
    }
    // Example: if consContainer, ivFlag and ivOptimal resolve but tvCountryName does not, id still
    // equals R.id.tvCountryName and tvPremium is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
