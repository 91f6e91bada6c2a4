/*
 * Binds a FrameLayout-rooted horizontal scroller with left and right icons, a LinearLayout
 * container and a ConsumingHorizontalScrollView. inflate creates the tree detached, attaches it
 * only on request, and calls bind. bind finds the four children in a fixed order and throws a
 * NullPointerException that names the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;

import com.zenvalio.ui.view.ConsumingHorizontalScrollView;

public final class ScrollerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ConsumingHorizontalScrollView scrollView;

  private ScrollerBinding(@NonNull FrameLayout rootView, @NonNull ImageView leftIcon,
      @NonNull ImageView rightIcon, @NonNull LinearLayout container,
      @NonNull ConsumingHorizontalScrollView scrollView) {
    this.rootView = rootView;
    // leftIcon and rightIcon share a type, so swapping their positions in bind's constructor call
    // would swap the fields without any error.
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.container = container;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps bind working on the inflated root; when attachToParent is true, parent must be
    // non-null for addView.
    View root = inflater.inflate(2131558731, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = 2131362911;
      ImageView leftIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = 2131362912;
      ImageView rightIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = 2131363404;
      // The container is looked up on its own rather than through the scroll view, since
      // findChildViewById searches every descendant of the root.
      LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131363408;
      ConsumingHorizontalScrollView scrollView = (ConsumingHorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new ScrollerBinding((FrameLayout) rootView, leftIcon, rightIcon, container,
          scrollView);
    }
    // id still holds the value set before the failed lookup, so the message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
