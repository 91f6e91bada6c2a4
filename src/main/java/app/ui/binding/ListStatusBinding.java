/*
 * Binds a LinearLayout-rooted list screen made of an inner layout, a progress bar, a RecyclerView,
 * a reload button and a no-connection text. inflate builds the tree detached, attaches it to
 * parent only on request, and calls bind. bind checks the five children in order and throws a
 * NullPointerException that names the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public final class ListStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Filled from the constructor's button parameter.
   */
  @NonNull
  public final Button reloadButton1;

  /**
   * Filled from the constructor's textView parameter.
   */
  @NonNull
  public final TextView footerNoConnection;

  private ListStatusBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layout,
                           @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
                           @NonNull Button button, @NonNull TextView textView) {
    this.rootView = rootView;
    this.layout = layout;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.reloadButton1 = button;
    this.footerNoConnection = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                         boolean attachToParent) {
    // false leaves attaching to the next lines; parent, when non-null, still supplies layout
    // params to the root.
    View root = inflater.inflate(2131558544, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which therefore needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListStatusBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = 2131362394;
      LinearLayout layout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = 2131362973;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131362984;
      // Cast at assignment: a view of a different class under this id throws ClassCastException
      // rather than the missing-view error.
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362988;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131363337;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Arguments are positional, so the Button and TextView land in reloadButton1 and
      // footerNoConnection.
      return new ListStatusBinding((LinearLayout) rootView, layout, progressBar, recyclerView,
          button, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
