/*
 * Checks that a row root holds a footprint_item child and keeps that child, typed only as View,
 * beside the root cast to LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds an included row that holds one footprint item.
 */
public final class FootprintRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View footprintItem;

  private FootprintRowBinding(@NonNull LinearLayout rootView, @NonNull View footprintItem) {
    this.rootView = rootView;
    this.footprintItem = footprintItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FootprintRowBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // With a single lookup, id can only be footprint_item when the break is taken, so the message
    // always names that view.
    missingId: {
      id = R.id.footprint_item;
      View footprintItem = ViewBindings.findChildViewById(rootView, id);
      if (footprintItem == null) {
        break missingId;
      }

      // The root cast comes after the lookup, so a missing item is reported before a wrong root
      // type.
      return new FootprintRowBinding((LinearLayout) rootView, footprintItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
