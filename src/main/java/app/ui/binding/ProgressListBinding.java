/*
 * Inflates or wraps the progress_list layout and collects a nested ControlsBinding from the
 * include view, plus six required views, among them a ListView, under a LinearLayout root. Both
 * inflate overloads finish in bind, which checks the ids in declaration order and throws on the
 * first one it cannot find. Otherwise bind returns an immutable holder of all the references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the connect-contacts screen: app bar, contact list, the connect button and its loader.
 */
public final class ProgressListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Built by ControlsBinding.bind from the view with id include, so this is a binding object
   * rather than a View.
   */
  @NonNull
  public final ControlsBinding include;

  @NonNull
  public final View title;

  @NonNull
  public final View subtitle;

  @NonNull
  public final ListView list;

  @NonNull
  public final View footer;

  @NonNull
  public final View contactsButton;

  @NonNull
  public final View contactsLoader;

  private ProgressListBinding(@NonNull LinearLayout rootView, @NonNull ControlsBinding include, @NonNull View title, @NonNull View subtitle, @NonNull ListView list, @NonNull View footer, @NonNull View contactsButton, @NonNull View contactsLoader) {
    this.rootView = rootView;
    this.include = include;
    this.title = title;
    this.subtitle = subtitle;
    this.list = list;
    this.footer = footer;
    this.contactsButton = contactsButton;
    this.contactsLoader = contactsLoader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the following addView attaches the view and needs a
    // non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.progress_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // id is set before each lookup, so breaking out leaves the missing view's id. The include is
    // looked up and bound first, and nothing after the first missing view is checked.
    missingId: {
      id = R.id.include;
      View includeView = ViewBindings.findChildViewById(rootView, id);
      if (includeView == null) {
        break missingId;
      }
      ControlsBinding include = ControlsBinding.bind(includeView);

      id = R.id.title;
      View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      View subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.list;
      // The result is assigned to ListView without a check, so a view with id list but of another
      // type fails with a ClassCastException rather than the missing-view error.
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.contacts_button;
      View contactsButton = ViewBindings.findChildViewById(rootView, id);
      if (contactsButton == null) {
        break missingId;
      }

      id = R.id.contacts_loader;
      View contactsLoader = ViewBindings.findChildViewById(rootView, id);
      if (contactsLoader == null) {
        break missingId;
      }

      return new ProgressListBinding((LinearLayout) rootView, include, title, subtitle, list, footer, contactsButton, contactsLoader);
    }
    // Resolves the id into its full resource name and throws it inside a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
