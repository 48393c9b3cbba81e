/*
 * Binds the shelf layout's views to typed fields, inflating the layout when asked. Both inflate
 * paths inflate without attaching, add the root to parent only when attachToParent is true, and
 * end in bind. bind looks up each required child by id in order; the first one not found aborts
 * with an exception naming that id, and the root itself is cast to LinearLayout.
 */
package com.garlenor.nanshanbbx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenor.nanshanbbx.R;

/**
 * Binds the shelf layout: the two tab labels, the book grid, the history list and the banner
 * container, all required.
 */
public final class FragmentShelfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final RecyclerView rvBooks;

  @NonNull
  public final RecyclerView rvHistory;

  @NonNull
  public final TextView tvTabBookshelf;

  @NonNull
  public final TextView tvTabHistory;

  private FragmentShelfBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull RecyclerView rvBooks,
      @NonNull RecyclerView rvHistory, @NonNull TextView tvTabBookshelf,
      @NonNull TextView tvTabHistory) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.rvBooks = rvBooks;
    this.rvHistory = rvHistory;
    this.tvTabBookshelf = tvTabBookshelf;
    this.tvTabHistory = tvTabHistory;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view that bind received as its argument.
    return rootView;
  }

  @NonNull
  public static FragmentShelfBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no layout params from a parent are generated for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the root gets layout params
    // generated from parent while still detached; parent must be non-null when attachToParent is
    // true, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShelfBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // id is reassigned before each lookup, so when a break lands below it names the first view not
    // found, e.g. rv_history when the banner container and book list were present.
    missingId: {
      id = R.id.banner_ad_container;
      // findChildViewById searches among rootView's children for the id.
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.rv_books;
      RecyclerView rvBooks = ViewBindings.findChildViewById(rootView, id);
      if (rvBooks == null) {
        break missingId;
      }

      id = R.id.rv_history;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      id = R.id.tv_tab_bookshelf;
      TextView tvTabBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (tvTabBookshelf == null) {
        break missingId;
      }

      id = R.id.tv_tab_history;
      TextView tvTabHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvTabHistory == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout.
      return new FragmentShelfBinding((LinearLayout) rootView, bannerAdContainer, rvBooks,
          rvHistory, tvTabBookshelf, tvTabHistory);
    }
    // getResourceName gives the full package:type/entry name used in the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
