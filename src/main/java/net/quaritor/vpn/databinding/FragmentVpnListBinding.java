/*
 * Gives typed access to the views of the fragment_vpn_list layout, so callers never look a child
 * up by id themselves. inflate builds the view tree from the layout resource and passes its root
 * to bind. bind finds each of the thirteen required children by id and hands them all to the
 * private constructor. A binding therefore exists only when every child is present; otherwise bind
 * throws. getRoot returns the top ConstraintLayout, which is the view the caller attaches or
 * shows.
 */
package net.quaritor.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.vpn.R;

public final class FragmentVpnListBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and reached only through getRoot, which ViewBinding
   * requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView currentIpAddr;

  @NonNull
  public final TextView errorDescription;

  @NonNull
  public final ConstraintLayout errorParent;

  @NonNull
  public final CardView listParent;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ImageView sotiLogo;

  @NonNull
  public final CardView statusCard;

  @NonNull
  public final TextView statusIndicatorLayout;

  @NonNull
  public final TextView statusLinearLayout;

  @NonNull
  public final RecyclerView vpnList;

  @NonNull
  public final ImageView vpnLogo;

  @NonNull
  public final TextView vpnServerHeading;

  @NonNull
  public final TextView yourIpAddr;

  /**
   * Private, so bind is the only way to make an instance, and every field it sets has already
   * passed bind's null checks.
   */
  private FragmentVpnListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView currentIpAddr,
      @NonNull TextView errorDescription, @NonNull ConstraintLayout errorParent,
      @NonNull CardView listParent, @NonNull ImageButton menuButton, @NonNull ImageView sotiLogo,
      @NonNull CardView statusCard, @NonNull TextView statusIndicatorLayout,
      @NonNull TextView statusLinearLayout, @NonNull RecyclerView vpnList,
      @NonNull ImageView vpnLogo, @NonNull TextView vpnServerHeading, @NonNull TextView yourIpAddr) {
    this.rootView = rootView;
    this.currentIpAddr = currentIpAddr;
    this.errorDescription = errorDescription;
    this.errorParent = errorParent;
    this.listParent = listParent;
    this.menuButton = menuButton;
    this.sotiLogo = sotiLogo;
    this.statusCard = statusCard;
    this.statusIndicatorLayout = statusIndicatorLayout;
    this.statusLinearLayout = statusLinearLayout;
    this.vpnList = vpnList;
    this.vpnLogo = vpnLogo;
    this.vpnServerHeading = vpnServerHeading;
    this.yourIpAddr = yourIpAddr;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVpnListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a container
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVpnListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attachment
    // is left to the addView below. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_vpn_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both paths end in bind, so an inflated tree with a missing child fails here instead of
    // yielding a partial binding.
    return bind(root);
  }

  @NonNull
  public static FragmentVpnListBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // The lookups run in a fixed order, so when several views are missing the error names the
    // earliest one. For example, if both error_parent and vpn_list are absent, the loop breaks at
    // error_parent and the message names it.
    missingId: {
      id = R.id.current_ip_addr;
      // findChildViewById searches the descendants of rootView for the id and returns null when
      // nothing matches. A null result leads to the break below.
      TextView currentIpAddr = ViewBindings.findChildViewById(rootView, id);
      if (currentIpAddr == null) {
        break missingId;
      }

      id = R.id.error_description;
      TextView errorDescription = ViewBindings.findChildViewById(rootView, id);
      if (errorDescription == null) {
        break missingId;
      }

      id = R.id.error_parent;
      ConstraintLayout errorParent = ViewBindings.findChildViewById(rootView, id);
      if (errorParent == null) {
        break missingId;
      }

      id = R.id.list_parent;
      CardView listParent = ViewBindings.findChildViewById(rootView, id);
      if (listParent == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.soti_logo;
      ImageView sotiLogo = ViewBindings.findChildViewById(rootView, id);
      if (sotiLogo == null) {
        break missingId;
      }

      id = R.id.status_card;
      CardView statusCard = ViewBindings.findChildViewById(rootView, id);
      if (statusCard == null) {
        break missingId;
      }

      id = R.id.status_indicator_layout;
      TextView statusIndicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicatorLayout == null) {
        break missingId;
      }

      id = R.id.status_linear_layout;
      TextView statusLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLinearLayout == null) {
        break missingId;
      }

      id = R.id.vpn_list;
      RecyclerView vpnList = ViewBindings.findChildViewById(rootView, id);
      if (vpnList == null) {
        break missingId;
      }

      id = R.id.vpn_logo;
      ImageView vpnLogo = ViewBindings.findChildViewById(rootView, id);
      if (vpnLogo == null) {
        break missingId;
      }

      id = R.id.vpn_server_heading;
      TextView vpnServerHeading = ViewBindings.findChildViewById(rootView, id);
      if (vpnServerHeading == null) {
        break missingId;
      }

      id = R.id.your_ip_addr;
      TextView yourIpAddr = ViewBindings.findChildViewById(rootView, id);
      if (yourIpAddr == null) {
        break missingId;
      }

      // The root is cast only after every child has been found, so a root that is not a
      // ConstraintLayout throws ClassCastException at this point.
      return new FragmentVpnListBinding((ConstraintLayout) rootView, currentIpAddr,
          errorDescription, errorParent, listParent, menuButton, sotiLogo, statusCard,
          statusIndicatorLayout, statusLinearLayout, vpnList, vpnLogo, vpnServerHeading, yourIpAddr);
    }
    // The numeric id is turned into its full resource name so the message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise of bind and of both inflate
    // methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
