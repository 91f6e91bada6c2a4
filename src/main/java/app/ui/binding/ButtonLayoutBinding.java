/*
 * Binds a LinearLayout-rooted layout to typed references: inflate builds the view tree and hands
 * it to bind, which finds the required Button under the root and reuses the root itself as
 * container. A missing Button stops bind with a NullPointerException that names the resource, so
 * the layout and this class must change together.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;

public final class ButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout container;

  private ButtonLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.button = button;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, while the parent still supplies layout
    // params. Attaching is done below only when asked, and that needs a non-null parent.
    View root = inflater.inflate(2131558429, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = 2131362014;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, so the root is taken by cast
      // rather than looked up; a root that is not a LinearLayout throws ClassCastException.
      LinearLayout container = (LinearLayout) rootView;

      return new ButtonLayoutBinding((LinearLayout) rootView, button, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
