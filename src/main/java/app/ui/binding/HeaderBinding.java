/*
 * Inflates or binds the moments_header layout, which has a title text, a divider and an included
 * panel wrapped in its own MediaViewerBinding, all under a LinearLayout root. inflate inflates
 * without attaching, optionally adds the root to parent, then hands it to bind. bind looks the ids
 * up in order and throws a NullPointerException naming the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.R;

public final class HeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final MediaViewerBinding includedPanel;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView titleText;

  private HeaderBinding(@NonNull LinearLayout rootView, @NonNull MediaViewerBinding includedPanel,
      @NonNull View divider, @NonNull TextView titleText) {
    this.root = rootView;
    this.includedPanel = includedPanel;
    this.divider = divider;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Setting attachToParent to true with a null parent fails at addView; parent is still passed
    // to inflate so the root's layout params can come from it.
    View root = inflater.inflate(R.layout.moments_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.highlights_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.vDivider;
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      id = R.id.includedPanel;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      // The nested bind runs last, after the title and divider are confirmed, so any failure
      // inside the included panel only surfaces once both of those exist.
      MediaViewerBinding binding_includedPanel = MediaViewerBinding.bind(includedPanel);

      return new HeaderBinding((LinearLayout) rootView, binding_includedPanel, vDivider,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
