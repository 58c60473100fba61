/*
 * Binds the country chooser layout: four Material buttons, their toggle group, a progress bar, a
 * RecyclerView and an embedded error panel. inflate always hands the fresh root to bind, which
 * finds each view by id in a fixed order and either returns a binding with every field set or
 * throws for the first id it cannot find. The error panel arrives already wrapped in its own
 * LayoutErrorBinding.
 */
package com.lordanor.firevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import com.lordanor.firevpn.R;

/**
 * View binding for R.layout.activity_choose_country with a ConstraintLayout root.
 */
public final class ActivityChooseCountryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAll;

  @NonNull
  public final MaterialButtonToggleGroup btnGroup;

  @NonNull
  public final MaterialButton btnP2P;

  @NonNull
  public final MaterialButton btnPremium;

  @NonNull
  public final MaterialButton btnStreaming;

  /**
   * Nested binding rather than a raw view, so the retry button and message text are reached as
   * layoutError.btnTryAgain and layoutError.tvErrorMessage.
   */
  @NonNull
  public final LayoutErrorBinding layoutError;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvCountries;

  private ActivityChooseCountryBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAll,
      @NonNull MaterialButtonToggleGroup btnGroup,
      @NonNull MaterialButton btnP2P,
      @NonNull MaterialButton btnPremium,
      @NonNull MaterialButton btnStreaming,
      @NonNull LayoutErrorBinding layoutError,
      @NonNull ProgressBar progress,
      @NonNull RecyclerView rvCountries) {
    this.rootView = rootView;
    this.btnAll = btnAll;
    this.btnGroup = btnGroup;
    this.btnP2P = btnP2P;
    this.btnPremium = btnPremium;
    this.btnStreaming = btnStreaming;
    this.layoutError = layoutError;
    this.progress = progress;
    this.rvCountries = rvCountries;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseCountryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout root's own layout_ attributes are not resolved against one;
    // attaching is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root instead of the parent; when
    // asked, it is added to parent afterwards so bind still receives the root.
    View root = inflater.inflate(R.layout.activity_choose_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseCountryBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is reassigned before each one, so after a break it names
    // the first missing view, e.g. progress when both progress and rvCountries are absent.
    missingId: {
      id = R.id.btnAll;
      MaterialButton btnAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.btnGroup;
      MaterialButtonToggleGroup btnGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnGroup == null) {
        break missingId;
      }

      id = R.id.btnP2P;
      MaterialButton btnP2P = ViewBindings.findChildViewById(rootView, id);
      if (btnP2P == null) {
        break missingId;
      }

      id = R.id.btnPremium;
      MaterialButton btnPremium = ViewBindings.findChildViewById(rootView, id);
      if (btnPremium == null) {
        break missingId;
      }

      id = R.id.btnStreaming;
      MaterialButton btnStreaming = ViewBindings.findChildViewById(rootView, id);
      if (btnStreaming == null) {
        break missingId;
      }

      id = R.id.layoutError;
      // Looked up as a plain View and handed to LayoutErrorBinding.bind, which casts it to
      // ConstraintLayout and checks its own two ids, so a fault inside the panel surfaces from
      // that nested call.
      View layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }
      LayoutErrorBinding binding_layoutError = LayoutErrorBinding.bind(layoutError);

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rvCountries;
      RecyclerView rvCountries = ViewBindings.findChildViewById(rootView, id);
      if (rvCountries == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top element is not a
      // ConstraintLayout.
      return new ActivityChooseCountryBinding((ConstraintLayout) rootView, btnAll, btnGroup, btnP2P, btnPremium, btnStreaming, binding_layoutError, progress, rvCountries);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
