/*
 * Binds the error panel: its root, a retry button and a message text view. It is either inflated
 * on its own or bound to a view that the choose-country and purchase bindings found, and in both
 * cases bind checks the two children before building the binding.
 */
package com.lordanor.firevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;

import com.lordanor.firevpn.R;

/**
 * View binding for R.layout.layout_error with a ConstraintLayout root.
 */
public final class LayoutErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a child: bind sets it to the root cast, so consError and getRoot return the same object.
   */
  @NonNull
  public final ConstraintLayout consError;

  @NonNull
  public final MaterialButton btnTryAgain;

  @NonNull
  public final AppCompatTextView tvErrorMessage;

  private LayoutErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout consError,
      @NonNull MaterialButton btnTryAgain,
      @NonNull AppCompatTextView tvErrorMessage) {
    this.rootView = rootView;
    this.consError = consError;
    this.btnTryAgain = btnTryAgain;
    this.tvErrorMessage = tvErrorMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the panel root; addView attaches it when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutErrorBinding bind(@NonNull View rootView) {
    int id;
    // The two children are checked in order, and id names the one that failed when the block is
    // left early.
    missingId: {
      id = R.id.btnTryAgain;
      MaterialButton btnTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnTryAgain == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      AppCompatTextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      // consError needs no lookup, so it can never be the reported id; the cast throws
      // ClassCastException if the view handed in, including one passed by an enclosing binding, is
      // not a ConstraintLayout.
      ConstraintLayout consError = (ConstraintLayout) rootView;

      return new LayoutErrorBinding((ConstraintLayout) rootView, consError, btnTryAgain, tvErrorMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
