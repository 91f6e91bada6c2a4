/*
 * Binds the framed_list layout, whose root is a LinearLayout. inflate builds the tree and bind
 * fills four fields by id, wrapping the header child in ControlsBinding, then hands them to the
 * private constructor. The first id not found ends the lookups with a NullPointerException naming
 * that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FramedListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ControlsBinding headerBinding;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LinearLayout rowContainer;

  @NonNull
  public final ListView listView;

  private FramedListBinding(@NonNull LinearLayout rootView, @NonNull ControlsBinding headerBinding,
      @NonNull FrameLayout frameContainer, @NonNull LinearLayout rowContainer,
      @NonNull ListView listView) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.frameContainer = frameContainer;
    this.rowContainer = rowContainer;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FramedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // No overload without a parent exists here, so callers who want a detached root pass null and
    // false. attachToParent true needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.framed_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FramedListBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id for the error message.
    int id;
    // The break statements below leave this block with id set. Only the return at its end skips
    // the throw that follows it.
    missingId: {
      View headerBinding = ViewBindings.findChildViewById(rootView, R.id.headerBinding);
      if (headerBinding == null) {
        id = R.id.headerBinding;
        break missingId;
      }
      ControlsBinding binding_headerBinding = ControlsBinding.bind(headerBinding);

      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, R.id.frameContainer);
      if (frameContainer == null) {
        id = R.id.frameContainer;
        break missingId;
      }

      // rowContainer is taken from R.id.rowOne, so an error names rowOne rather than the field.
      LinearLayout rowContainer = ViewBindings.findChildViewById(rootView, R.id.rowOne);
      if (rowContainer == null) {
        id = R.id.rowOne;
        break missingId;
      }

      ListView listView = ViewBindings.findChildViewById(rootView, R.id.listView);
      if (listView == null) {
        id = R.id.listView;
        break missingId;
      }

      // The root is cast only here, after all four children were found. A root that is not a
      // LinearLayout throws ClassCastException instead of the missing-view error.
      return new FramedListBinding((LinearLayout) rootView, binding_headerBinding, frameContainer,
          rowContainer, listView);
    }
    // getResourceName turns the int id back into a readable resource name, so the message shows
    // which child is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
