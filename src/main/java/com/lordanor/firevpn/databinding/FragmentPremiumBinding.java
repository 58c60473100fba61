/*
 * Exposes the fragment_premium views, with the same child ids and types as FragmentFreeBinding: an
 * included error layout, a ProgressBar and a RecyclerView under a FrameLayout root. Either inflate
 * overload ends in bind, which needs all three children; the private constructor is reached only
 * after every lookup succeeds.
 */
package com.lordanor.firevpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lordanor.firevpn.R;

public final class FragmentPremiumBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LayoutErrorBinding layoutError;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvCountries;

  private FragmentPremiumBinding(@NonNull FrameLayout rootView,
      @NonNull LayoutErrorBinding layoutError, @NonNull ProgressBar progress,
      @NonNull RecyclerView rvCountries) {
    this.rootView = rootView;
    this.layoutError = layoutError;
    this.progress = progress;
    this.rvCountries = rvCountries;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_premium, parent, false);
    // parent may be null only when attachToParent is false; otherwise addView on it throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPremiumBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.layoutError;
      View layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }
      // The included view is converted here, so the layoutError field holds a LayoutErrorBinding
      // rather than the bare View that was found.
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

      return new FragmentPremiumBinding((FrameLayout) rootView, binding_layoutError, progress,
          rvCountries);
    }
    // id holds whichever lookup broke out. With layoutError and progress present but rvCountries
    // absent, it is R.id.rvCountries, and getResourceName turns it into the package:type/entry
    // form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
