/*
 * Inflates or wraps the activity_main layout and holds typed, non-null references to its views: a
 * fragment container and a bottom bar of four tabs, each with a container, an icon and a label.
 * Both inflate overloads end in bind. bind looks up every child by id and builds an instance only
 * when all of them are found, so an instance never carries a missing view. The only state is these
 * final references, set once at construction.
 */
package com.garlenor.niukoumanyou.databinding;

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

import com.garlenor.niukoumanyou.R;

/**
 * Implementing ViewBinding lets callers reach the layout root generically through getRoot, while
 * the public fields give direct typed access to each child.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot with its concrete ConstraintLayout type rather than plain
   * View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView ivTabLink;

  @NonNull
  public final ImageView ivTabSettings;

  @NonNull
  public final ImageView ivTabShelf;

  @NonNull
  public final ImageView ivTabWelfare;

  @NonNull
  public final LinearLayout layoutBottomNav;

  @NonNull
  public final LinearLayout tabLinkContainer;

  @NonNull
  public final LinearLayout tabSettingsContainer;

  @NonNull
  public final LinearLayout tabShelfContainer;

  @NonNull
  public final LinearLayout tabWelfareContainer;

  @NonNull
  public final TextView tvTabLink;

  @NonNull
  public final TextView tvTabSettings;

  @NonNull
  public final TextView tvTabShelf;

  @NonNull
  public final TextView tvTabWelfare;

  /**
   * Private, so bind is the only way in, and bind passes a view here only after finding it.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull ImageView ivTabLink,
      @NonNull ImageView ivTabSettings, @NonNull ImageView ivTabShelf,
      @NonNull ImageView ivTabWelfare, @NonNull LinearLayout layoutBottomNav,
      @NonNull LinearLayout tabLinkContainer, @NonNull LinearLayout tabSettingsContainer,
      @NonNull LinearLayout tabShelfContainer, @NonNull LinearLayout tabWelfareContainer,
      @NonNull TextView tvTabLink, @NonNull TextView tvTabSettings, @NonNull TextView tvTabShelf,
      @NonNull TextView tvTabWelfare) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.ivTabLink = ivTabLink;
    this.ivTabSettings = ivTabSettings;
    this.ivTabShelf = ivTabShelf;
    this.ivTabWelfare = ivTabWelfare;
    this.layoutBottomNav = layoutBottomNav;
    this.tabLinkContainer = tabLinkContainer;
    this.tabSettingsContainer = tabSettingsContainer;
    this.tabShelfContainer = tabShelfContainer;
    this.tabWelfareContainer = tabWelfareContainer;
    this.tvTabLink = tvTabLink;
    this.tvTabSettings = tvTabSettings;
    this.tvTabShelf = tvTabShelf;
    this.tvTabWelfare = tvTabWelfare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to be resolved against, and the
    // view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because LayoutInflater would otherwise
    // return the parent instead of the layout root. Passing parent still lets the root build
    // layout params suited to it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each step stores its id before the lookup, so a break leaves id holding the
    // first absent view and the code after the block can name it. Lookups run in alphabetical id
    // order, which decides which id is reported when several are absent.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.iv_tab_link;
      ImageView ivTabLink = ViewBindings.findChildViewById(rootView, id);
      if (ivTabLink == null) {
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

      id = R.id.iv_tab_welfare;
      ImageView ivTabWelfare = ViewBindings.findChildViewById(rootView, id);
      if (ivTabWelfare == null) {
        break missingId;
      }

      id = R.id.layout_bottom_nav;
      LinearLayout layoutBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomNav == null) {
        break missingId;
      }

      id = R.id.tab_link_container;
      LinearLayout tabLinkContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabLinkContainer == null) {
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

      id = R.id.tab_welfare_container;
      LinearLayout tabWelfareContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabWelfareContainer == null) {
        break missingId;
      }

      id = R.id.tv_tab_link;
      TextView tvTabLink = ViewBindings.findChildViewById(rootView, id);
      if (tvTabLink == null) {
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

      id = R.id.tv_tab_welfare;
      TextView tvTabWelfare = ViewBindings.findChildViewById(rootView, id);
      if (tvTabWelfare == null) {
        break missingId;
      }

      // The cast expects the inflated root to be a ConstraintLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityMainBinding((ConstraintLayout) rootView, fragmentContainer, ivTabLink,
          ivTabSettings, ivTabShelf, ivTabWelfare, layoutBottomNav, tabLinkContainer,
          tabSettingsContainer, tabShelfContainer, tabWelfareContainer, tvTabLink, tvTabSettings,
          tvTabShelf, tvTabWelfare);
    }
    // Reached only through a break. Example: if fragment_container and the four icons exist but
    // layout_bottom_nav does not, id equals R.id.layout_bottom_nav, and getResourceName yields its
    // package:id/layout_bottom_nav form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than a checked exception, so callers of inflate or
    // bind are not forced to handle a broken layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
