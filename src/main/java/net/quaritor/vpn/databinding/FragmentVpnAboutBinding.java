package net.quaritor.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.vpn.R;

public final class FragmentVpnAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields are final and set once in the private constructor, so a binding always refers to the
   * views of the one tree it was built from; a new tree needs a new inflate or bind call.
   */
  @NonNull
  public final ImageButton close;

  @NonNull
  public final TextView vpnCopyright;

  @NonNull
  public final TextView vpnCopyright2;

  @NonNull
  public final TextView vpnTitle;

  @NonNull
  public final TextView vpnVersion;

  private FragmentVpnAboutBinding(@NonNull LinearLayout rootView, @NonNull ImageButton close,
      @NonNull TextView vpnCopyright, @NonNull TextView vpnCopyright2, @NonNull TextView vpnTitle,
      @NonNull TextView vpnVersion) {
    this.rootView = rootView;
    this.close = close;
    this.vpnCopyright = vpnCopyright;
    this.vpnCopyright2 = vpnCopyright2;
    this.vpnTitle = vpnTitle;
    this.vpnVersion = vpnVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVpnAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching, so the root gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVpnAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; attaching is done by hand below, so bind
    // always receives the layout's own root rather than the parent. With attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_vpn_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVpnAboutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.close;
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.vpn_copyright;
      TextView vpnCopyright = ViewBindings.findChildViewById(rootView, id);
      if (vpnCopyright == null) {
        break missingId;
      }

      id = R.id.vpn_copyright2;
      TextView vpnCopyright2 = ViewBindings.findChildViewById(rootView, id);
      if (vpnCopyright2 == null) {
        break missingId;
      }

      id = R.id.vpn_title;
      TextView vpnTitle = ViewBindings.findChildViewById(rootView, id);
      if (vpnTitle == null) {
        break missingId;
      }

      id = R.id.vpn_version;
      TextView vpnVersion = ViewBindings.findChildViewById(rootView, id);
      if (vpnVersion == null) {
        break missingId;
      }

      return new FragmentVpnAboutBinding((LinearLayout) rootView, close, vpnCopyright,
          vpnCopyright2, vpnTitle, vpnVersion);
    }
    // For example, if the close view is missing the message reads "Missing required view with ID:
    // net.quaritor.vpn:id/close".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
