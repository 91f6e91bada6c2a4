/*
 * Binds a CoordinatorLayout-rooted layout that hosts a FrameLayout and a FragmentContainerView.
 * inflate creates the tree detached, adds it to the parent only if asked, and calls bind. bind
 * casts the root, then looks up the two children in order and throws a NullPointerException that
 * names the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

public final class CoordinatorBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * Holds the FrameLayout that bind finds as container.
   */
  @NonNull
  public final FrameLayout bottomSheetInner;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  private CoordinatorBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinator, @NonNull FrameLayout container,
      @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.bottomSheetInner = container;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoordinatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558428, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoordinatorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // The root itself serves as coordinator because child lookup never matches the root, so
      // coordinator and getRoot() return the same object.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = 2131361979;
      FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131362491;
      // Checked last, so if both children are missing the error names the FrameLayout id, not this
      // one.
      FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new CoordinatorBinding((CoordinatorLayout) rootView, coordinator, container,
          fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
