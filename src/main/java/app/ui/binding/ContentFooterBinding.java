/*
 * Wraps an already inflated hierarchy whose root is a LinearLayout, resolving one nested
 * LinearLayout and one included view that is bound in turn through AvatarTextBinding. There is no
 * inflate method, so the layout must be inflated elsewhere and its root passed to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ContentFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final AvatarTextBinding footer;

  private ContentFooterBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull AvatarTextBinding footer) {
    this.rootView = rootView;
    this.content = content;
    this.footer = footer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFooterBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = 2131362428;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = 2131362663;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // AvatarTextBinding.bind runs only after the footer view is found, so a missing footer is
      // reported here by id, while anything that bind throws for the footer's own children
      // propagates unchanged.
      AvatarTextBinding footerBinding = AvatarTextBinding.bind(footer);

      // The root is cast only after both lookups succeed, so a root of the wrong type gives a
      // ClassCastException rather than the missing-view message.
      return new ContentFooterBinding((LinearLayout) rootView, content, footerBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
