/*
 * Maps the drawer_screen layout, whose root is a CoordinatorLayout, to typed fields. inflate
 * builds the view tree and passes it to bind. bind looks up each required child by id in a fixed
 * order, wraps the header child with ControlsBinding.bind, and hands the results to the private
 * constructor. The first child not found stops the lookups and is reported by name in a
 * NullPointerException. satelliteSwitch and userLocationButton are not looked up on their own,
 * because the constructor points them at the same views as toggleSwitch and menuButton.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DrawerScreenBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ControlsBinding headerBinding;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton forwardButton;

  /**
   * Same object that getRoot returns, since bind casts rootView itself instead of searching for a
   * child.
   */
  @NonNull
  public final CoordinatorLayout contentRoot;

  @NonNull
  public final LinearLayout listRow;

  @NonNull
  public final FrameLayout frameTop;

  @NonNull
  public final FrameLayout frameBottom;

  @NonNull
  public final SwitchCompat toggleSwitch;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final SwitchCompat satelliteSwitch;

  @NonNull
  public final ImageButton userLocationButton;

  private DrawerScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ControlsBinding headerBinding, @NonNull ImageButton backButton,
      @NonNull ImageButton forwardButton, @NonNull CoordinatorLayout contentRoot,
      @NonNull LinearLayout listRow, @NonNull FrameLayout frameTop,
      @NonNull FrameLayout frameBottom, @NonNull SwitchCompat toggleSwitch,
      @NonNull ImageButton menuButton) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.backButton = backButton;
    this.forwardButton = forwardButton;
    this.contentRoot = contentRoot;
    this.listRow = listRow;
    this.frameTop = frameTop;
    this.frameBottom = frameBottom;
    this.toggleSwitch = toggleSwitch;
    this.menuButton = menuButton;
    // These two fields alias the switch and button just stored, so a listener or state set through
    // either name is seen through the other.
    this.satelliteSwitch = toggleSwitch;
    this.userLocationButton = menuButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's LayoutParams from
    // parent, while the attach step is left to the addView below. When attachToParent is true,
    // parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.drawer_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing child throws after the root may already sit inside
    // parent.
    return bind(root);
  }

  /**
   * Returning from inside the labeled block skips the throw at its end. Each break leaves the
   * block with id set to the child that was not found, so only the first missing one is reported
   * and later ones are never looked up.
   */
  @NonNull
  public static DrawerScreenBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id for the error message.
    int id;
    missingId: {
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when no view has the id.
      View headerBinding = ViewBindings.findChildViewById(rootView, R.id.headerBinding);
      if (headerBinding == null) {
        id = R.id.headerBinding;
        break missingId;
      }
      ControlsBinding binding_headerBinding = ControlsBinding.bind(headerBinding);

      ImageButton backButton = ViewBindings.findChildViewById(rootView, R.id.backButton);
      if (backButton == null) {
        id = R.id.backButton;
        break missingId;
      }

      ImageButton forwardButton = ViewBindings.findChildViewById(rootView, R.id.forwardButton);
      if (forwardButton == null) {
        id = R.id.forwardButton;
        break missingId;
      }

      // The root is cast rather than searched for. If rootView is not a CoordinatorLayout, this
      // throws ClassCastException here, before the listRow, frameTop, frameBottom, drawerSwitch
      // and menuButton checks run.
      CoordinatorLayout contentRoot = (CoordinatorLayout) rootView;

      LinearLayout listRow = ViewBindings.findChildViewById(rootView, R.id.listRow);
      if (listRow == null) {
        id = R.id.listRow;
        break missingId;
      }

      FrameLayout frameTop = ViewBindings.findChildViewById(rootView, R.id.frameTop);
      if (frameTop == null) {
        id = R.id.frameTop;
        break missingId;
      }

      FrameLayout frameBottom = ViewBindings.findChildViewById(rootView, R.id.frameBottom);
      if (frameBottom == null) {
        id = R.id.frameBottom;
        break missingId;
      }

      // The toggleSwitch field is filled from R.id.drawerSwitch, so a missing switch is reported
      // as drawerSwitch.
      SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, R.id.drawerSwitch);
      if (toggleSwitch == null) {
        id = R.id.drawerSwitch;
        break missingId;
      }

      ImageButton menuButton = ViewBindings.findChildViewById(rootView, R.id.menuButton);
      if (menuButton == null) {
        id = R.id.menuButton;
        break missingId;
      }

      return new DrawerScreenBinding((CoordinatorLayout) rootView, binding_headerBinding,
          backButton, forwardButton, contentRoot, listRow, frameTop, frameBottom, toggleSwitch,
          menuButton);
    }
    // Example: if forwardButton is absent, id is R.id.forwardButton, and getResourceName returns a
    // package:type/entry name ending in id/forwardButton, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
