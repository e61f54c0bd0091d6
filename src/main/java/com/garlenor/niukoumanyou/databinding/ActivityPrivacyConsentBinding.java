/*
 * Inflates or wraps the activity_privacy_consent layout and exposes its nine child views as
 * non-null public fields, among them the agree and disagree buttons and two text views. Both
 * inflate overloads pass the root to bind. bind checks each id in turn and either builds the
 * holder with every view found or throws, naming the first one it could not find.
 */
package com.garlenor.niukoumanyou.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenor.niukoumanyou.R;

/**
 * Instances come only from bind, so code holding one can use every field without null checks.
 */
public final class ActivityPrivacyConsentBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot with its concrete RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button btnAgree;

  @NonNull
  public final Button btnDisagree;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvUserAgreement;

  /**
   * Private, so every instance is built by bind after all nine lookups have succeeded.
   */
  private ActivityPrivacyConsentBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull Button btnAgree, @NonNull Button btnDisagree,
      @NonNull LinearLayout headerLayout, @NonNull ImageView ivAppIcon,
      @NonNull ScrollView scrollContent, @NonNull TextView tvAppName,
      @NonNull TextView tvPrivacyPolicy, @NonNull TextView tvUserAgreement) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnAgree = btnAgree;
    this.btnDisagree = btnDisagree;
    this.headerLayout = headerLayout;
    this.ivAppIcon = ivAppIcon;
    this.scrollContent = scrollContent;
    this.tvAppName = tvAppName;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvUserAgreement = tvUserAgreement;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are not applied and the returned view is
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the call returns the layout root itself; attaching,
    // when asked, is done by hand on the next line.
    View root = inflater.inflate(R.layout.activity_privacy_consent, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyConsentBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so breaking out of this block leaves it naming the view
    // that failed. The checks run in alphabetical id order.
    missingId: {
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btn_agree;
      Button btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btn_disagree;
      Button btnDisagree = ViewBindings.findChildViewById(rootView, id);
      if (btnDisagree == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.iv_app_icon;
      ImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tv_privacy_policy;
      TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_user_agreement;
      TextView tvUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvUserAgreement == null) {
        break missingId;
      }

      // Expects a RelativeLayout root; a different root type fails here with ClassCastException.
      return new ActivityPrivacyConsentBinding((RelativeLayout) rootView, bottomLayout, btnAgree,
          btnDisagree, headerLayout, ivAppIcon, scrollContent, tvAppName, tvPrivacyPolicy,
          tvUserAgreement);
    }
    // Example: if bottom_layout exists but btn_agree does not, the second check breaks, id equals
    // R.id.btn_agree, and the message ends with package:id/btn_agree.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
