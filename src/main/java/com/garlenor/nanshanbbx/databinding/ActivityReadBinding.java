/*
 * Gives typed access to the activity_read layout, whose DrawerLayout root holds two menus, text
 * views used as buttons, a seek bar, a scroll view, a list view and several frame and linear
 * containers. inflate builds the layout and passes its root to bind, which checks seventeen child
 * ids in order and only then builds the binding, so every public field is non-null afterwards. The
 * drawerLayout field is the root itself rather than a looked-up child, and getRoot returns that
 * same instance.
 */
package com.garlenor.nanshanbbx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenor.nanshanbbx.R;

public final class ActivityReadBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final LinearLayout bottomMenu;

  @NonNull
  public final TextView btnAddToBookshelf;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnCatalogTop;

  @NonNull
  public final TextView btnFontBig;

  @NonNull
  public final TextView btnFontSmall;

  @NonNull
  public final LinearLayout colorContainer;

  /**
   * Refers to the same object as rootView; both are filled from casts of the one root view in
   * bind.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout headerContainer;

  @NonNull
  public final LinearLayout llChapterContainer;

  @NonNull
  public final ListView lvCatalog;

  @NonNull
  public final FrameLayout readContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SeekBar seekBrightness;

  @NonNull
  public final LinearLayout topMenu;

  @NonNull
  public final TextView tvFontSizeNum;

  @NonNull
  public final TextView tvStickyHeader;

  /**
   * Receives the root twice, as rootView and as drawerLayout, and stores references only. All
   * existence checks are done in bind beforehand.
   */
  private ActivityReadBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull LinearLayout bottomMenu,
      @NonNull TextView btnAddToBookshelf, @NonNull TextView btnBack,
      @NonNull TextView btnCatalogTop, @NonNull TextView btnFontBig, @NonNull TextView btnFontSmall,
      @NonNull LinearLayout colorContainer, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout headerContainer, @NonNull LinearLayout llChapterContainer,
      @NonNull ListView lvCatalog, @NonNull FrameLayout readContainer, @NonNull ScrollView scrollView,
      @NonNull SeekBar seekBrightness, @NonNull LinearLayout topMenu, @NonNull TextView tvFontSizeNum,
      @NonNull TextView tvStickyHeader) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.bottomMenu = bottomMenu;
    this.btnAddToBookshelf = btnAddToBookshelf;
    this.btnBack = btnBack;
    this.btnCatalogTop = btnCatalogTop;
    this.btnFontBig = btnFontBig;
    this.btnFontSmall = btnFontSmall;
    this.colorContainer = colorContainer;
    this.drawerLayout = drawerLayout;
    this.headerContainer = headerContainer;
    this.llChapterContainer = llChapterContainer;
    this.lvCatalog = lvCatalog;
    this.readContainer = readContainer;
    this.scrollView = scrollView;
    this.seekBrightness = seekBrightness;
    this.topMenu = topMenu;
    this.tvFontSizeNum = tvFontSizeNum;
    this.tvStickyHeader = tvStickyHeader;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReadBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching, so the root gets no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the inflated root. Attaching happens below by
    // hand, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_read, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReadBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // Each step writes its id before searching, so a break leaves id naming the absent view. The
    // first miss ends the block, so with both btnBack and topMenu absent only btnBack is reported.
    missingId: {
      id = R.id.bannerAdContainer;
      // findChildViewById looks only beneath rootView, never at rootView itself. The drawer, being
      // the root, cannot be found this way and is taken by a cast below.
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.bottomMenu;
      LinearLayout bottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.btnAddToBookshelf;
      TextView btnAddToBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToBookshelf == null) {
        break missingId;
      }

      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCatalogTop;
      TextView btnCatalogTop = ViewBindings.findChildViewById(rootView, id);
      if (btnCatalogTop == null) {
        break missingId;
      }

      id = R.id.btnFontBig;
      TextView btnFontBig = ViewBindings.findChildViewById(rootView, id);
      if (btnFontBig == null) {
        break missingId;
      }

      id = R.id.btnFontSmall;
      TextView btnFontSmall = ViewBindings.findChildViewById(rootView, id);
      if (btnFontSmall == null) {
        break missingId;
      }

      id = R.id.colorContainer;
      LinearLayout colorContainer = ViewBindings.findChildViewById(rootView, id);
      if (colorContainer == null) {
        break missingId;
      }

      // The drawer is the root of the layout, so it is taken directly. If bind gets a root of
      // another class, the cast throws ClassCastException before the remaining lookups run.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.headerContainer;
      FrameLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.llChapterContainer;
      LinearLayout llChapterContainer = ViewBindings.findChildViewById(rootView, id);
      if (llChapterContainer == null) {
        break missingId;
      }

      id = R.id.lvCatalog;
      // The generic lookup result is cast to ListView on assignment, so a view of another class
      // under lvCatalog throws ClassCastException instead of breaking out to the missing-view
      // error.
      ListView lvCatalog = ViewBindings.findChildViewById(rootView, id);
      if (lvCatalog == null) {
        break missingId;
      }

      id = R.id.readContainer;
      FrameLayout readContainer = ViewBindings.findChildViewById(rootView, id);
      if (readContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.seekBrightness;
      SeekBar seekBrightness = ViewBindings.findChildViewById(rootView, id);
      if (seekBrightness == null) {
        break missingId;
      }

      id = R.id.topMenu;
      LinearLayout topMenu = ViewBindings.findChildViewById(rootView, id);
      if (topMenu == null) {
        break missingId;
      }

      id = R.id.tvFontSizeNum;
      TextView tvFontSizeNum = ViewBindings.findChildViewById(rootView, id);
      if (tvFontSizeNum == null) {
        break missingId;
      }

      id = R.id.tvStickyHeader;
      TextView tvStickyHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvStickyHeader == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, so rootView and drawerLayout end up as
      // one object.
      return new ActivityReadBinding((DrawerLayout) rootView, bannerAdContainer, bottomMenu,
          btnAddToBookshelf, btnBack, btnCatalogTop, btnFontBig, btnFontSmall, colorContainer,
          drawerLayout, headerContainer, llChapterContainer, lvCatalog, readContainer, scrollView,
          seekBrightness, topMenu, tvFontSizeNum, tvStickyHeader);
    }
    // getResourceName turns the id left by the break into its full resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
