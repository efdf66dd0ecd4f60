/*
 * Binds the vpn_list_item layout: a ConstraintLayout root with two text views and two image views.
 * Each inflate call builds a new view tree and a new binding, so every inflated item has its own
 * set of references. bind checks the four children in a fixed order and throws on the first
 * missing one, so callers never see a partial binding.
 */
package net.quaritor.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.vpn.R;

public final class VpnListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView endpoint;

  @NonNull
  public final ImageView listItemArrow;

  @NonNull
  public final TextView status;

  /**
   * An ImageView here, while the field of the same name in FragmentVpnListBinding is a TextView.
   * The id R.id.status_linear_layout names a view of a different type in each layout.
   */
  @NonNull
  public final ImageView statusLinearLayout;

  /**
   * Private; instances come only from bind, after all four children have been found.
   */
  private VpnListItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView endpoint,
      @NonNull ImageView listItemArrow, @NonNull TextView status,
      @NonNull ImageView statusLinearLayout) {
    this.rootView = rootView;
    this.endpoint = endpoint;
    this.listItemArrow = listItemArrow;
    this.status = status;
    this.statusLinearLayout = statusLinearLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VpnListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VpnListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and the actual attaching happens in the addView
    // below. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.vpn_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VpnListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each lookup sets id before searching, so if both status and list_item_arrow are missing, the
    // error names list_item_arrow, which is checked first.
    missingId: {
      id = R.id.endpoint;
      // Searches the descendants of rootView, and returns null when the id is absent from the
      // tree.
      TextView endpoint = ViewBindings.findChildViewById(rootView, id);
      if (endpoint == null) {
        break missingId;
      }

      id = R.id.list_item_arrow;
      ImageView listItemArrow = ViewBindings.findChildViewById(rootView, id);
      if (listItemArrow == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_linear_layout;
      ImageView statusLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLinearLayout == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root that is not a ConstraintLayout
      // fails here with ClassCastException.
      return new VpnListItemBinding((ConstraintLayout) rootView, endpoint, listItemArrow, status,
          statusLinearLayout);
    }
    // Turns the id of the failed lookup into its resource name for the exception message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
