/*
 * Binds the fragment_free layout, a FrameLayout root holding a progress bar, a RecyclerView and an
 * included error layout. inflate turns the layout into views and hands the root to bind, which
 * resolves the three children by id and returns a binding whose fields are all non-null, or throws
 * naming the first absent id.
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

public final class FragmentFreeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds a nested binding rather than a view: bind fills it with the result of passing the view
   * found under R.id.layoutError to LayoutErrorBinding.bind.
   */
  @NonNull
  public final LayoutErrorBinding layoutError;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvCountries;

  private FragmentFreeBinding(@NonNull FrameLayout rootView, @NonNull LayoutErrorBinding layoutError,
      @NonNull ProgressBar progress, @NonNull RecyclerView rvCountries) {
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
  public static FragmentFreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, which bind requires.
    View root = inflater.inflate(R.layout.fragment_free, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFreeBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.layoutError;
      View layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }
      // Runs before progress and rvCountries are looked up, so any exception from the nested bind
      // surfaces before a missing progress or rvCountries would be reported.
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

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new FragmentFreeBinding((FrameLayout) rootView, binding_layoutError, progress,
          rvCountries);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
