/*
 * Gives typed access to the eighteen child views of the activity_ads3_enhanced layout, among them
 * a background image, a logo, an overlay, a button with its label, several text views and a
 * progress area with a bar, three dots and a slider icon. inflate builds the layout and hands its
 * root to bind, which resolves every id before calling the private constructor, so each public
 * field is non-null once a binding exists. getRoot returns the RelativeLayout root for use as a
 * content view.
 */
package com.garlenor.nanshanbbx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenor.nanshanbbx.R;

public final class ActivityAds3EnhancedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final LinearLayout button;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final ImageView logo;

  /**
   * Typed as plain View, so only View members are available without a cast; the same holds for the
   * three progress dot fields.
   */
  @NonNull
  public final View overlayView;

  @NonNull
  public final TextView popupWordsText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout progressBarContainer;

  @NonNull
  public final TextView progressBarText;

  @NonNull
  public final LinearLayout progressBarTitleContainer;

  @NonNull
  public final ImageView progressBarTitleImage;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final View progressDot1;

  @NonNull
  public final View progressDot2;

  @NonNull
  public final View progressDot3;

  @NonNull
  public final ImageView progressSliderIcon;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView text;

  private ActivityAds3EnhancedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull LinearLayout button,
      @NonNull TextView buttonText, @NonNull ImageView logo, @NonNull View overlayView,
      @NonNull TextView popupWordsText, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout progressBarContainer, @NonNull TextView progressBarText,
      @NonNull LinearLayout progressBarTitleContainer, @NonNull ImageView progressBarTitleImage,
      @NonNull LinearLayout progressContainer, @NonNull View progressDot1,
      @NonNull View progressDot2, @NonNull View progressDot3, @NonNull ImageView progressSliderIcon,
      @NonNull TextView subtitleText, @NonNull TextView text) {
    // The constructor only stores references and does no checking of its own. bind is its sole
    // caller and does all the checking, so any new field needs a matching lookup there.
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.button = button;
    this.buttonText = buttonText;
    this.logo = logo;
    this.overlayView = overlayView;
    this.popupWordsText = popupWordsText;
    this.progressBar = progressBar;
    this.progressBarContainer = progressBarContainer;
    this.progressBarText = progressBarText;
    this.progressBarTitleContainer = progressBarTitleContainer;
    this.progressBarTitleImage = progressBarTitleImage;
    this.progressContainer = progressContainer;
    this.progressDot1 = progressDot1;
    this.progressDot2 = progressDot2;
    this.progressDot3 = progressDot3;
    this.progressSliderIcon = progressSliderIcon;
    this.subtitleText = subtitleText;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAds3EnhancedBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent, so the root gets no layout params from a container
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAds3EnhancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to build layout params for the root. Attaching is done by hand
    // afterwards, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_ads3_enhanced, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAds3EnhancedBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // Each lookup stores its id in id before searching, so when a view is absent the break leaves
    // id naming exactly that view. Lookups stop at the first miss, so with both logo and
    // subtitle_text absent only logo is reported.
    missingId: {
      id = R.id.background_image;
      // findChildViewById searches only the views beneath rootView, so the root itself is never
      // matched. If rootView is not a ViewGroup it finds nothing, and this first lookup breaks
      // out.
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.button;
      LinearLayout button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button_text;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.overlay_view;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.popup_words_text;
      TextView popupWordsText = ViewBindings.findChildViewById(rootView, id);
      if (popupWordsText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // The generic lookup result is cast to ProgressBar on assignment, so a view of another class
      // under this id throws ClassCastException rather than breaking out to the missing-view
      // error.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_container;
      LinearLayout progressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar_text;
      TextView progressBarText = ViewBindings.findChildViewById(rootView, id);
      if (progressBarText == null) {
        break missingId;
      }

      id = R.id.progress_bar_title_container;
      LinearLayout progressBarTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarTitleContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar_title_image;
      ImageView progressBarTitleImage = ViewBindings.findChildViewById(rootView, id);
      if (progressBarTitleImage == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_dot_1;
      View progressDot1 = ViewBindings.findChildViewById(rootView, id);
      if (progressDot1 == null) {
        break missingId;
      }

      id = R.id.progress_dot_2;
      View progressDot2 = ViewBindings.findChildViewById(rootView, id);
      if (progressDot2 == null) {
        break missingId;
      }

      id = R.id.progress_dot_3;
      View progressDot3 = ViewBindings.findChildViewById(rootView, id);
      if (progressDot3 == null) {
        break missingId;
      }

      id = R.id.progress_slider_icon;
      ImageView progressSliderIcon = ViewBindings.findChildViewById(rootView, id);
      if (progressSliderIcon == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a RelativeLayout. Given a view of another type, bind
      // throws ClassCastException here even when all ids were found.
      return new ActivityAds3EnhancedBinding((RelativeLayout) rootView, backgroundImage, button,
          buttonText, logo, overlayView, popupWordsText, progressBar, progressBarContainer,
          progressBarText, progressBarTitleContainer, progressBarTitleImage, progressContainer,
          progressDot1, progressDot2, progressDot3, progressSliderIcon, subtitleText, text);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, for example one ending in progress_dot_2, so the message names the view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
