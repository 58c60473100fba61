/*
 * Gives typed access to six views of the activity_my_profile layout, which has a ConstraintLayout
 * root. The inflate overloads create the layout and pass its root to bind. bind looks up each id
 * in turn and throws NullPointerException naming the first one it cannot find; otherwise it builds
 * the instance through the private constructor. Fields are set once, and getRoot returns the root
 * that bind casts.
 */
package com.lordanor.firevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lordanor.firevpn.R;

import io.github.florent37.shapeofview.shapes.DiagonalView;

public final class ActivityMyProfileBinding implements ViewBinding {
  /**
   * Unlike in ActivityMainBinding, the root is not repeated among the public fields; callers reach
   * it only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnChangeYourPlan;

  @NonNull
  public final DiagonalView header;

  @NonNull
  public final AppCompatImageView ivLogout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView tvEmail;

  @NonNull
  public final AppCompatTextView tvPlan;

  /**
   * Private, so bind is the only caller, and it arrives here only after all six lookups have
   * returned views.
   */
  private ActivityMyProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnChangeYourPlan, @NonNull DiagonalView header,
      @NonNull AppCompatImageView ivLogout, @NonNull Toolbar toolbar,
      @NonNull AppCompatTextView tvEmail, @NonNull AppCompatTextView tvPlan) {
    this.rootView = rootView;
    this.btnChangeYourPlan = btnChangeYourPlan;
    this.header = header;
    this.ivLogout = ivLogout;
    this.toolbar = toolbar;
    this.tvEmail = tvEmail;
    this.tvPlan = tvPlan;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching is left to the check below, so the layout
    // root, not parent, is what bind receives.
    View root = inflater.inflate(R.layout.activity_my_profile, parent, false);
    // When attachToParent is true, a null parent makes parent.addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after a break it names the view that was missing, and only
    // the first missing view in this order is reported.
    missingId: {
      id = R.id.btnChangeYourPlan;
      MaterialButton btnChangeYourPlan = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeYourPlan == null) {
        break missingId;
      }

      id = R.id.header;
      DiagonalView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.ivLogout;
      AppCompatImageView ivLogout = ViewBindings.findChildViewById(rootView, id);
      if (ivLogout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      AppCompatTextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvPlan;
      AppCompatTextView tvPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvPlan == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout is caught only here, as a ClassCastException, after
      // all six lookups have succeeded.
      return new ActivityMyProfileBinding((ConstraintLayout) rootView, btnChangeYourPlan, header,
          ivLogout, toolbar, tvEmail, tvPlan);
    }
    // getResourceName gives the package:type/entry form of id, so the message names the view that
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
