/*
 * Binds the main_activity layout, whose ConstraintLayout root holds a FragmentContainerView and a
 * Button. The flow runs the same way as the other bindings: inflate builds the tree, bind checks
 * each required child by id, and only a complete set reaches the private constructor. The root
 * view itself also fills the mainActivityContainer field, so that field needs no lookup.
 */
package net.quaritor.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.quaritor.vpn.R;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, because bind fills both fields from the one cast root.
   */
  @NonNull
  public final ConstraintLayout mainActivityContainer;

  @NonNull
  public final FragmentContainerView parentFragmentContainer;

  @NonNull
  public final Button sendReportButton;

  private MainActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mainActivityContainer,
      @NonNull FragmentContainerView parentFragmentContainer, @NonNull Button sendReportButton) {
    this.rootView = rootView;
    this.mainActivityContainer = mainActivityContainer;
    this.parentFragmentContainer = parentFragmentContainer;
    this.sendReportButton = sendReportButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params. Attaching happens through the addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The root is cast first, so a root of another type throws ClassCastException before any
      // child lookup. Because the container is the root itself, it needs no id check.
      ConstraintLayout mainActivityContainer = (ConstraintLayout) rootView;

      id = R.id.parent_fragment_container;
      // Returns null when no descendant has this id, and that null triggers the break.
      FragmentContainerView parentFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (parentFragmentContainer == null) {
        break missingId;
      }

      id = R.id.send_report_button;
      Button sendReportButton = ViewBindings.findChildViewById(rootView, id);
      if (sendReportButton == null) {
        break missingId;
      }

      // Reached only when both looked-up children are non-null. The same root is passed for
      // rootView and mainActivityContainer.
      return new MainActivityBinding((ConstraintLayout) rootView, mainActivityContainer,
          parentFragmentContainer, sendReportButton);
    }
    // id still holds the id of the lookup that failed, so the resource name in the message points
    // at that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
