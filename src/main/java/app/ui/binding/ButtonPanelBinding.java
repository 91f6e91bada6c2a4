/*
 * Wraps one inflated layout whose root is a RelativeLayout and holds direct references to its
 * header binding and action button. Both inflate overloads end in bind, and callers holding an
 * existing view can call bind directly. bind looks each required child up once, in a fixed order,
 * and the private constructor only stores the results, so an instance exists only when every
 * lookup succeeded.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonPanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SearchAppBarBinding headerBinding;

  @NonNull
  public final Button actionButton;

  private ButtonPanelBinding(@NonNull RelativeLayout rootView,
      @NonNull SearchAppBarBinding headerBinding, @NonNull Button actionButton) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root comes back detached and the inflater has no parent from
    // which to build layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs.
    // attachToParent true then adds it by hand, so parent must be non-null in that case.
    View root = inflater.inflate(2131558525, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonPanelBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = 2131361928;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      SearchAppBarBinding headerBinding = SearchAppBarBinding.bind(header);

      id = 2131362847;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      return new ButtonPanelBinding((RelativeLayout) rootView, headerBinding, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
