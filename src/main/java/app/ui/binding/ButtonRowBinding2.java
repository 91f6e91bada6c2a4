/*
 * Binds a RelativeLayout row holding an image button, a title, a divider, a content row and a
 * subtitle, each looked up by id beneath the given root. bind checks the five ids in a fixed order
 * and stops at the first one absent. The exception therefore names only that id, even if later
 * ones are missing too. The constructor only stores what bind found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.R;

public final class ButtonRowBinding2 implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final LinearLayout contentRow;

  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView subtitleText;

  /**
   * bind fills these by position: root, contentRow, imageButton, titleText, vDivider as divider,
   * then subtitleText.
   */
  private ButtonRowBinding2(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout contentRow, @NonNull ImageButton imageButton,
      @NonNull TextView titleText, @NonNull View divider, @NonNull TextView subtitleText) {
    this.root = rootView;
    this.contentRow = contentRow;
    this.imageButton = imageButton;
    this.titleText = titleText;
    this.divider = divider;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ButtonRowBinding2 bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.imageButton;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.vDivider;
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.contentRow;
      LinearLayout contentRow = ViewBindings.findChildViewById(rootView, id);
      if (contentRow == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root is cast only here, after all five lookups have succeeded, so a wrong root type
      // shows up as ClassCastException only when every child exists.
      return new ButtonRowBinding2((RelativeLayout) rootView, contentRow, imageButton, titleText,
          vDivider, subtitleText);
    }
    // Only a break reaches this line; id still holds the lookup that returned null, and
    // getResourceName turns it into the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
