/*
 * Inflates or wraps the activity_read layout and gives typed, non-null access to its views: a
 * drawer root, top and bottom menus, a reading view, a catalog list, font size and line spacing
 * controls, a brightness seek bar, a floating card with an icon and close image, and several
 * containers. Both inflate overloads hand the inflated root to bind. bind finds 27 children by id
 * and takes the drawer from the root itself. An instance exists only when every lookup succeeds;
 * otherwise bind throws, naming the first id it could not find.
 */
package com.garlenor.niukoumanyou.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garlenor.niukoumanyou.R;

import org.peyilo.libreadview.basic.BasicReadView;

/**
 * All 28 public fields are final and set once in the private constructor, so the references never
 * change for the life of an instance.
 */
public final class ActivityReadBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot typed as DrawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final MaterialCardView bottomMenu;

  @NonNull
  public final TextView btnAddToBookshelf;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnCatalogTop;

  @NonNull
  public final ImageView btnFloatingListenClose;

  @NonNull
  public final TextView btnFontBig;

  @NonNull
  public final TextView btnFontSmall;

  @NonNull
  public final TextView btnLineSpacingLabel;

  @NonNull
  public final TextView btnLineSpacingMinus;

  @NonNull
  public final TextView btnLineSpacingPlus;

  @NonNull
  public final TextView btnListen;

  @NonNull
  public final LinearLayout colorContainer;

  @NonNull
  public final CardView cvFloatingListen;

  /**
   * Always the same object as rootView: bind fills it by casting the root, not by a lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout effectContainer;

  @NonNull
  public final FrameLayout headerContainer;

  @NonNull
  public final ImageView ivFloatingListenIcon;

  @NonNull
  public final LinearLayout llChapterContainer;

  @NonNull
  public final ListView lvCatalog;

  @NonNull
  public final FrameLayout readContainer;

  /**
   * Typed as the library class BasicReadView. The generic lookup's result is cast on assignment,
   * so the XML element must be that class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final BasicReadView readView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SeekBar seekBrightness;

  @NonNull
  public final LinearLayout topMenu;

  @NonNull
  public final TextView tvFloatingListenText;

  @NonNull
  public final TextView tvFontSizeNum;

  @NonNull
  public final TextView tvStickyHeader;

  /**
   * Private, so only bind creates instances, and it passes the root both as rootView and as
   * drawerLayout.
   */
  private ActivityReadBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull MaterialCardView bottomMenu,
      @NonNull TextView btnAddToBookshelf, @NonNull TextView btnBack,
      @NonNull TextView btnCatalogTop, @NonNull ImageView btnFloatingListenClose,
      @NonNull TextView btnFontBig, @NonNull TextView btnFontSmall,
      @NonNull TextView btnLineSpacingLabel, @NonNull TextView btnLineSpacingMinus,
      @NonNull TextView btnLineSpacingPlus, @NonNull TextView btnListen,
      @NonNull LinearLayout colorContainer, @NonNull CardView cvFloatingListen,
      @NonNull DrawerLayout drawerLayout, @NonNull LinearLayout effectContainer,
      @NonNull FrameLayout headerContainer, @NonNull ImageView ivFloatingListenIcon,
      @NonNull LinearLayout llChapterContainer, @NonNull ListView lvCatalog,
      @NonNull FrameLayout readContainer, @NonNull BasicReadView readView,
      @NonNull ScrollView scrollView, @NonNull SeekBar seekBrightness,
      @NonNull LinearLayout topMenu, @NonNull TextView tvFloatingListenText,
      @NonNull TextView tvFontSizeNum, @NonNull TextView tvStickyHeader) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.bottomMenu = bottomMenu;
    this.btnAddToBookshelf = btnAddToBookshelf;
    this.btnBack = btnBack;
    this.btnCatalogTop = btnCatalogTop;
    this.btnFloatingListenClose = btnFloatingListenClose;
    this.btnFontBig = btnFontBig;
    this.btnFontSmall = btnFontSmall;
    this.btnLineSpacingLabel = btnLineSpacingLabel;
    this.btnLineSpacingMinus = btnLineSpacingMinus;
    this.btnLineSpacingPlus = btnLineSpacingPlus;
    this.btnListen = btnListen;
    this.colorContainer = colorContainer;
    this.cvFloatingListen = cvFloatingListen;
    this.drawerLayout = drawerLayout;
    this.effectContainer = effectContainer;
    this.headerContainer = headerContainer;
    this.ivFloatingListenIcon = ivFloatingListenIcon;
    this.llChapterContainer = llChapterContainer;
    this.lvCatalog = lvCatalog;
    this.readContainer = readContainer;
    this.readView = readView;
    this.scrollView = scrollView;
    this.seekBrightness = seekBrightness;
    this.topMenu = topMenu;
    this.tvFloatingListenText = tvFloatingListenText;
    this.tvFontSizeNum = tvFontSizeNum;
    this.tvStickyHeader = tvStickyHeader;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // Same object as drawerLayout, exposed through the ViewBinding interface.
    return rootView;
  }

  @NonNull
  public static ActivityReadBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes go unresolved and the drawer is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the call returns the DrawerLayout root rather than the
    // parent. parent is still passed so the root can get matching layout params.
    View root = inflater.inflate(R.layout.activity_read, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReadBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: id is set before each lookup, so any break leaves id holding the absent view
    // for the message below. The order is alphabetical by field name, which decides which id is
    // reported when several are absent.
    missingId: {
      id = R.id.bannerAdContainer;
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.bottomMenu;
      MaterialCardView bottomMenu = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.btnFloatingListenClose;
      ImageView btnFloatingListenClose = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingListenClose == null) {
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

      id = R.id.btnLineSpacingLabel;
      TextView btnLineSpacingLabel = ViewBindings.findChildViewById(rootView, id);
      if (btnLineSpacingLabel == null) {
        break missingId;
      }

      id = R.id.btnLineSpacingMinus;
      TextView btnLineSpacingMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnLineSpacingMinus == null) {
        break missingId;
      }

      id = R.id.btnLineSpacingPlus;
      TextView btnLineSpacingPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnLineSpacingPlus == null) {
        break missingId;
      }

      id = R.id.btnListen;
      TextView btnListen = ViewBindings.findChildViewById(rootView, id);
      if (btnListen == null) {
        break missingId;
      }

      id = R.id.colorContainer;
      LinearLayout colorContainer = ViewBindings.findChildViewById(rootView, id);
      if (colorContainer == null) {
        break missingId;
      }

      id = R.id.cvFloatingListen;
      CardView cvFloatingListen = ViewBindings.findChildViewById(rootView, id);
      if (cvFloatingListen == null) {
        break missingId;
      }

      // The drawer is the root view itself, so it is taken by cast, not by lookup. If the root is
      // not a DrawerLayout, the cast throws ClassCastException here, before any later missing id
      // can be reported.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.effectContainer;
      LinearLayout effectContainer = ViewBindings.findChildViewById(rootView, id);
      if (effectContainer == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      FrameLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.ivFloatingListenIcon;
      ImageView ivFloatingListenIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFloatingListenIcon == null) {
        break missingId;
      }

      id = R.id.llChapterContainer;
      LinearLayout llChapterContainer = ViewBindings.findChildViewById(rootView, id);
      if (llChapterContainer == null) {
        break missingId;
      }

      id = R.id.lvCatalog;
      ListView lvCatalog = ViewBindings.findChildViewById(rootView, id);
      if (lvCatalog == null) {
        break missingId;
      }

      id = R.id.readContainer;
      FrameLayout readContainer = ViewBindings.findChildViewById(rootView, id);
      if (readContainer == null) {
        break missingId;
      }

      id = R.id.readView;
      // A view under this id with another class fails here with ClassCastException, not through
      // the missing-id path.
      BasicReadView readView = ViewBindings.findChildViewById(rootView, id);
      if (readView == null) {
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

      id = R.id.tvFloatingListenText;
      TextView tvFloatingListenText = ViewBindings.findChildViewById(rootView, id);
      if (tvFloatingListenText == null) {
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

      // rootView is cast again for the private root field, so the root and drawerLayout fields
      // hold the same object.
      return new ActivityReadBinding((DrawerLayout) rootView, bannerAdContainer, bottomMenu,
          btnAddToBookshelf, btnBack, btnCatalogTop, btnFloatingListenClose, btnFontBig,
          btnFontSmall, btnLineSpacingLabel, btnLineSpacingMinus, btnLineSpacingPlus, btnListen,
          colorContainer, cvFloatingListen, drawerLayout, effectContainer, headerContainer,
          ivFloatingListenIcon, llChapterContainer, lvCatalog, readContainer, readView, scrollView,
          seekBrightness, topMenu, tvFloatingListenText, tvFontSizeNum, tvStickyHeader);
    }
    // Reached only through a break. Example: if all views up to cvFloatingListen exist but
    // effectContainer is absent, id equals R.id.effectContainer, and the message ends with
    // package:id/effectContainer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so a missing view surfaces at inflate or bind
    // time rather than later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
