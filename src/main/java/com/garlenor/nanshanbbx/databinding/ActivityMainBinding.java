/*
 * Gives typed access to the activity_main layout: a ConstraintLayout root holding a frame
 * container and a bottom navigation row of five tabs, each made of a container, an icon and a
 * label. inflate builds the layout and passes its root to bind, which resolves all seventeen child
 * ids in a fixed order and only then builds the binding, so every public field is non-null
 * afterwards. Callers attach getRoot and reach the tabs through the fields.
 */
package com.garlenor.nanshanbbx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenor.nanshanbbx.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView ivTabDrama;

  @NonNull
  public final ImageView ivTabSettings;

  @NonNull
  public final ImageView ivTabShelf;

  @NonNull
  public final ImageView ivTabStore2;

  @NonNull
  public final ImageView ivTabVideo;

  @NonNull
  public final LinearLayout layoutBottomNav;

  @NonNull
  public final LinearLayout tabDramaContainer;

  @NonNull
  public final LinearLayout tabSettingsContainer;

  @NonNull
  public final LinearLayout tabShelfContainer;

  @NonNull
  public final LinearLayout tabStore2Container;

  @NonNull
  public final LinearLayout tabVideoContainer;

  @NonNull
  public final TextView tvTabDrama;

  @NonNull
  public final TextView tvTabSettings;

  @NonNull
  public final TextView tvTabShelf;

  @NonNull
  public final TextView tvTabStore2;

  @NonNull
  public final TextView tvTabVideo;

  /**
   * Stores the views that bind has already checked. Being private and called only from bind, it
   * adds no checks of its own.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull ImageView ivTabDrama,
      @NonNull ImageView ivTabSettings, @NonNull ImageView ivTabShelf,
      @NonNull ImageView ivTabStore2, @NonNull ImageView ivTabVideo,
      @NonNull LinearLayout layoutBottomNav, @NonNull LinearLayout tabDramaContainer,
      @NonNull LinearLayout tabSettingsContainer, @NonNull LinearLayout tabShelfContainer,
      @NonNull LinearLayout tabStore2Container, @NonNull LinearLayout tabVideoContainer,
      @NonNull TextView tvTabDrama, @NonNull TextView tvTabSettings, @NonNull TextView tvTabShelf,
      @NonNull TextView tvTabStore2, @NonNull TextView tvTabVideo) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.ivTabDrama = ivTabDrama;
    this.ivTabSettings = ivTabSettings;
    this.ivTabShelf = ivTabShelf;
    this.ivTabStore2 = ivTabStore2;
    this.ivTabVideo = ivTabVideo;
    this.layoutBottomNav = layoutBottomNav;
    this.tabDramaContainer = tabDramaContainer;
    this.tabSettingsContainer = tabSettingsContainer;
    this.tabShelfContainer = tabShelfContainer;
    this.tabStore2Container = tabStore2Container;
    this.tabVideoContainer = tabVideoContainer;
    this.tvTabDrama = tvTabDrama;
    this.tvTabSettings = tvTabSettings;
    this.tvTabShelf = tvTabShelf;
    this.tvTabStore2 = tvTabStore2;
    this.tvTabVideo = tvTabVideo;
  }

  /**
   * Returns the same ConstraintLayout instance on every call, the one cast and stored by bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and no attaching, so the root receives no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false lets the inflater derive the root's layout
    // params from it, while attaching is left to the next step. attachToParent true therefore
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call with id still
    // holding that lookup's id. Lookups run top to bottom and stop at the first miss: if both
    // iv_tab_video and tv_tab_video are absent, the exception names iv_tab_video because it is
    // checked earlier.
    missingId: {
      id = R.id.fragment_container;
      // The generic result is cast to FrameLayout on assignment, so a view of another class under
      // this id throws ClassCastException rather than breaking out.
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.iv_tab_drama;
      ImageView ivTabDrama = ViewBindings.findChildViewById(rootView, id);
      if (ivTabDrama == null) {
        break missingId;
      }

      id = R.id.iv_tab_settings;
      ImageView ivTabSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivTabSettings == null) {
        break missingId;
      }

      id = R.id.iv_tab_shelf;
      ImageView ivTabShelf = ViewBindings.findChildViewById(rootView, id);
      if (ivTabShelf == null) {
        break missingId;
      }

      id = R.id.iv_tab_store2;
      ImageView ivTabStore2 = ViewBindings.findChildViewById(rootView, id);
      if (ivTabStore2 == null) {
        break missingId;
      }

      id = R.id.iv_tab_video;
      ImageView ivTabVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivTabVideo == null) {
        break missingId;
      }

      // Each id is searched through the whole subtree below the root. Whether the tab views sit
      // inside layout_bottom_nav does not change whether they are found.
      id = R.id.layout_bottom_nav;
      LinearLayout layoutBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomNav == null) {
        break missingId;
      }

      id = R.id.tab_drama_container;
      LinearLayout tabDramaContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabDramaContainer == null) {
        break missingId;
      }

      id = R.id.tab_settings_container;
      LinearLayout tabSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabSettingsContainer == null) {
        break missingId;
      }

      id = R.id.tab_shelf_container;
      LinearLayout tabShelfContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabShelfContainer == null) {
        break missingId;
      }

      id = R.id.tab_store2_container;
      LinearLayout tabStore2Container = ViewBindings.findChildViewById(rootView, id);
      if (tabStore2Container == null) {
        break missingId;
      }

      id = R.id.tab_video_container;
      LinearLayout tabVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabVideoContainer == null) {
        break missingId;
      }

      id = R.id.tv_tab_drama;
      TextView tvTabDrama = ViewBindings.findChildViewById(rootView, id);
      if (tvTabDrama == null) {
        break missingId;
      }

      id = R.id.tv_tab_settings;
      TextView tvTabSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvTabSettings == null) {
        break missingId;
      }

      id = R.id.tv_tab_shelf;
      TextView tvTabShelf = ViewBindings.findChildViewById(rootView, id);
      if (tvTabShelf == null) {
        break missingId;
      }

      id = R.id.tv_tab_store2;
      TextView tvTabStore2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTabStore2 == null) {
        break missingId;
      }

      id = R.id.tv_tab_video;
      TextView tvTabVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvTabVideo == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout to match the return type of getRoot. A root of any
      // other class throws ClassCastException here, after all lookups succeed.
      return new ActivityMainBinding((ConstraintLayout) rootView, fragmentContainer, ivTabDrama,
          ivTabSettings, ivTabShelf, ivTabStore2, ivTabVideo, layoutBottomNav, tabDramaContainer,
          tabSettingsContainer, tabShelfContainer, tabStore2Container, tabVideoContainer,
          tvTabDrama, tvTabSettings, tvTabShelf, tvTabStore2, tvTabVideo);
    }
    // getResourceName turns the id left by the break into its full resource name, so the
    // NullPointerException message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
