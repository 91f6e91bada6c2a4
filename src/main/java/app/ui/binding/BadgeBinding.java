/*
 * Looks up the icon and the text inside a badge root and keeps them beside the root in final
 * fields, so callers reach them without searching again. bind checks badge_icon first, then
 * badge_text, and fails on the first one that is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds an included badge of a trip card: an icon with a short text.
 */
public final class BadgeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView badgeIcon;

  @NonNull
  public final TextView badgeText;

  private BadgeBinding(@NonNull FrameLayout rootView, @NonNull ImageView badgeIcon, @NonNull TextView badgeText) {
    this.rootView = rootView;
    this.badgeIcon = badgeIcon;
    this.badgeText = badgeText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BadgeBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // id always holds the id of the last lookup, so after a break it names the view that was not
    // found. If both views are missing, only badge_icon is reported.
    missingId: {
      id = R.id.badge_icon;
      ImageView badgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (badgeIcon == null) {
        break missingId;
      }

      id = R.id.badge_text;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      return new BadgeBinding((FrameLayout) rootView, badgeIcon, badgeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
