/*
 * Binds the VPN details layout, rooted in a ConstraintLayout, to an object with twenty required
 * child views. They include cards, nested layouts, a guideline, a separator, a test button and
 * text views for status, upload and download figures and units, the time stamp, the server heading
 * and the IP address. inflate creates the tree and calls bind, which looks up each child by ID in
 * the same order as the fields. bind builds the binding only when all twenty are present;
 * otherwise it throws, naming the first absent ID.
 */
package net.quaritor.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.vpn.R;

public final class FragmentVpnDetailsBinding implements ViewBinding {
  /**
   * getRoot returns this same object typed as ConstraintLayout, so callers can use
   * ConstraintLayout methods without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView backBtn;

  @NonNull
  public final CardView dataTransferCard;

  @NonNull
  public final ConstraintLayout dataTransferLayout;

  @NonNull
  public final TextView dataTransferTimeStamp;

  @NonNull
  public final TextView dataTransferredTv;

  @NonNull
  public final TextView downloadIndicator;

  @NonNull
  public final TextView downloadTv;

  @NonNull
  public final TextView downloadUnit;

  /**
   * guide1 is a ConstraintLayout Guideline that positions other views; it is still required, so
   * removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guide1;

  @NonNull
  public final TextView indicatorText;

  /**
   * separator is held as a plain View, so a view of any class with this ID satisfies the lookup.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final CardView statusCard;

  @NonNull
  public final TextView statusIndicatorDescription;

  @NonNull
  public final ConstraintLayout statusLayout;

  /**
   * testButton is a LinearLayout rather than a Button widget, so code using it gets only View and
   * LinearLayout methods.
   */
  @NonNull
  public final LinearLayout testButton;

  @NonNull
  public final TextView uploadIndicator;

  @NonNull
  public final TextView uploadTv;

  @NonNull
  public final TextView uploadUnit;

  @NonNull
  public final TextView vpnIpAddr;

  @NonNull
  public final TextView vpnServerHeading;

  /**
   * Arguments come in the same order as the fields; adding a view means updating this list, the
   * fields and the return in bind together.
   */
  private FragmentVpnDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView backBtn, @NonNull CardView dataTransferCard,
      @NonNull ConstraintLayout dataTransferLayout, @NonNull TextView dataTransferTimeStamp,
      @NonNull TextView dataTransferredTv, @NonNull TextView downloadIndicator,
      @NonNull TextView downloadTv, @NonNull TextView downloadUnit, @NonNull Guideline guide1,
      @NonNull TextView indicatorText, @NonNull View separator, @NonNull CardView statusCard,
      @NonNull TextView statusIndicatorDescription, @NonNull ConstraintLayout statusLayout,
      @NonNull LinearLayout testButton, @NonNull TextView uploadIndicator,
      @NonNull TextView uploadTv, @NonNull TextView uploadUnit, @NonNull TextView vpnIpAddr,
      @NonNull TextView vpnServerHeading) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.dataTransferCard = dataTransferCard;
    this.dataTransferLayout = dataTransferLayout;
    this.dataTransferTimeStamp = dataTransferTimeStamp;
    this.dataTransferredTv = dataTransferredTv;
    this.downloadIndicator = downloadIndicator;
    this.downloadTv = downloadTv;
    this.downloadUnit = downloadUnit;
    this.guide1 = guide1;
    this.indicatorText = indicatorText;
    this.separator = separator;
    this.statusCard = statusCard;
    this.statusIndicatorDescription = statusIndicatorDescription;
    this.statusLayout = statusLayout;
    this.testButton = testButton;
    this.uploadIndicator = uploadIndicator;
    this.uploadTv = uploadTv;
    this.uploadUnit = uploadUnit;
    this.vpnIpAddr = vpnIpAddr;
    this.vpnServerHeading = vpnServerHeading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVpnDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument inflate with no parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVpnDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's own ConstraintLayout; if it
    // attached, it would return parent and the cast in bind would apply to the wrong view. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_vpn_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVpnDetailsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.back_btn;
      // The generic lookup is cast to CardView at this assignment, so a view of another class
      // under back_btn throws ClassCastException here, before the null check.
      CardView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        // Breaking leaves id holding back_btn, which the code after the block turns into a
        // resource name.
        break missingId;
      }

      id = R.id.data_transfer_card;
      CardView dataTransferCard = ViewBindings.findChildViewById(rootView, id);
      if (dataTransferCard == null) {
        break missingId;
      }

      id = R.id.data_transfer_layout;
      ConstraintLayout dataTransferLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataTransferLayout == null) {
        break missingId;
      }

      id = R.id.data_transfer_time_stamp;
      TextView dataTransferTimeStamp = ViewBindings.findChildViewById(rootView, id);
      if (dataTransferTimeStamp == null) {
        break missingId;
      }

      id = R.id.data_transferred_tv;
      TextView dataTransferredTv = ViewBindings.findChildViewById(rootView, id);
      if (dataTransferredTv == null) {
        break missingId;
      }

      id = R.id.download_indicator;
      TextView downloadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (downloadIndicator == null) {
        break missingId;
      }

      id = R.id.download_tv;
      TextView downloadTv = ViewBindings.findChildViewById(rootView, id);
      if (downloadTv == null) {
        break missingId;
      }

      id = R.id.download_unit;
      TextView downloadUnit = ViewBindings.findChildViewById(rootView, id);
      if (downloadUnit == null) {
        break missingId;
      }

      // Lookup order matters only for the error: if both guide1 and separator are absent, id is
      // left as guide1 and only that name is reported.
      id = R.id.guide1;
      Guideline guide1 = ViewBindings.findChildViewById(rootView, id);
      if (guide1 == null) {
        break missingId;
      }

      id = R.id.indicator_text;
      TextView indicatorText = ViewBindings.findChildViewById(rootView, id);
      if (indicatorText == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.status_card;
      CardView statusCard = ViewBindings.findChildViewById(rootView, id);
      if (statusCard == null) {
        break missingId;
      }

      id = R.id.status_indicator_description;
      TextView statusIndicatorDescription = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicatorDescription == null) {
        break missingId;
      }

      id = R.id.status_layout;
      ConstraintLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.test_button;
      LinearLayout testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      id = R.id.upload_indicator;
      TextView uploadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (uploadIndicator == null) {
        break missingId;
      }

      id = R.id.upload_tv;
      TextView uploadTv = ViewBindings.findChildViewById(rootView, id);
      if (uploadTv == null) {
        break missingId;
      }

      id = R.id.upload_unit;
      TextView uploadUnit = ViewBindings.findChildViewById(rootView, id);
      if (uploadUnit == null) {
        break missingId;
      }

      id = R.id.vpn_ip_addr;
      TextView vpnIpAddr = ViewBindings.findChildViewById(rootView, id);
      if (vpnIpAddr == null) {
        break missingId;
      }

      id = R.id.vpn_server_heading;
      TextView vpnServerHeading = ViewBindings.findChildViewById(rootView, id);
      if (vpnServerHeading == null) {
        break missingId;
      }

      // Reached only after all twenty lookups returned non-null; the cast throws
      // ClassCastException if bind was given a root that is not a ConstraintLayout.
      return new FragmentVpnDetailsBinding((ConstraintLayout) rootView, backBtn, dataTransferCard,
          dataTransferLayout, dataTransferTimeStamp, dataTransferredTv, downloadIndicator,
          downloadTv, downloadUnit, guide1, indicatorText, separator, statusCard,
          statusIndicatorDescription, statusLayout, testButton, uploadIndicator, uploadTv,
          uploadUnit, vpnIpAddr, vpnServerHeading);
    }
    // For example, a missing upload_unit gives "Missing required view with ID:
    // net.quaritor.vpn:id/upload_unit".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that want to handle a missing view must catch NullPointerException, the type thrown
    // here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
