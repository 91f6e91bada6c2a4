/*
 * Binds a layout whose root is a ConstraintLayout to its included header and a
 * FragmentContainerView. Both inflate overloads end in bind. bind finds the header, wraps it in
 * its own SearchAppBarBinding, then finds the fragment container. The root itself is exposed a
 * second time as mainContainer.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SearchAppBarBinding headerBinding;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Not a looked-up child: bind passes the root here, so this field and getRoot() return the same
   * object.
   */
  @NonNull
  public final ConstraintLayout mainContainer;

  /**
   * The container argument is stored in the mainContainer field.
   */
  private FragmentContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull SearchAppBarBinding headerBinding,
      @NonNull FragmentContainerView fragmentContainer, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.fragmentContainer = fragmentContainer;
    this.mainContainer = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558701, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContainerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = 2131361925;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Runs only once the header exists, so the nested binding is never given null here.
      SearchAppBarBinding headerBinding = SearchAppBarBinding.bind(header);

      id = 2131362494;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The same cast is repeated in the return below. If the root is not a ConstraintLayout, this
      // line throws ClassCastException instead of producing the missing-view message.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new FragmentContainerBinding((ConstraintLayout) rootView, headerBinding,
          fragmentContainer, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
