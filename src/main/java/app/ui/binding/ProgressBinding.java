/*
 * Typed handle to the views of a layout whose root is a LinearLayout: a nested toolbar binding,
 * two frame containers and a progress bar, each looked up by id in bind. inflate creates the tree
 * and then binds it, and bind can also wrap a tree that already exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout footerNoConnection;

  @NonNull
  public final FrameLayout emptyContainer;

  @NonNull
  public final SearchAppBarBinding headerInclude;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Parameters pair with fields by position: contentContainer fills footerNoConnection and
   * loadingBar fills progressBar, so bind must pass its arguments in this order.
   */
  private ProgressBinding(@NonNull LinearLayout rootView, @NonNull SearchAppBarBinding headerInclude,
      @NonNull FrameLayout contentContainer, @NonNull LinearLayout listLayout,
      @NonNull ProgressBar loadingBar, @NonNull FrameLayout emptyContainer) {
    this.rootView = rootView;
    this.footerNoConnection = contentContainer;
    this.emptyContainer = emptyContainer;
    this.headerInclude = headerInclude;
    this.listLayout = listLayout;
    this.progressBar = loadingBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching and adds the root below only if attachToParent is true. The
    // parent is still passed so the root gets layout params for it.
    View root = inflater.inflate(2131558763, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBinding bind(@NonNull View rootView) {
    int id;
    // Leaves the block at the first required view that is missing.
    missingId: {
      id = 2131361927;
      View headerInclude = ViewBindings.findChildViewById(rootView, id);
      if (headerInclude == null) {
        break missingId;
      }
      // The include's own bind runs before the later lookups, and it throws if any of its children
      // are missing.
      SearchAppBarBinding binding_headerInclude = SearchAppBarBinding.bind(headerInclude);

      id = 2131362394;
      FrameLayout contentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // listLayout is the root itself, not a child, so it needs no id and cannot be missing; a
      // root of another class throws ClassCastException here.
      LinearLayout listLayout = (LinearLayout) rootView;

      id = 2131362972;
      ProgressBar loadingBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = 2131363515;
      FrameLayout emptyContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      return new ProgressBinding((LinearLayout) rootView, binding_headerInclude, contentContainer,
          listLayout, loadingBar, emptyContainer);
    }
    // id still holds the last value assigned, which belongs to the lookup that broke out of the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
