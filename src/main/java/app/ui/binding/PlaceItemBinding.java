/*
 * Inflates or wraps the place_item layout and holds typed references to seven of its child views
 * under a FrameLayout root. Both inflate overloads end in bind, which looks the views up in a
 * fixed order, casts the root and builds an immutable holder. The first view it cannot find stops
 * the lookups with an exception naming that view's resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds one footprint card of a trip slider.
 */
public final class PlaceItemBinding implements ViewBinding {
  /**
   * Same object as the view handed to bind, cast to FrameLayout; getRoot returns it, so a root of
   * another type makes bind fail with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View container;

  @NonNull
  public final ImageView image;

  @NonNull
  public final View plannedOverlay;

  @NonNull
  public final TextView count;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final View divider;

  private PlaceItemBinding(@NonNull FrameLayout rootView, @NonNull View container, @NonNull ImageView image, @NonNull View plannedOverlay, @NonNull TextView count, @NonNull TextView title, @NonNull TextView subtitle, @NonNull View divider) {
    this.rootView = rootView;
    this.container = container;
    this.image = image;
    this.plannedOverlay = plannedOverlay;
    this.count = count;
    this.title = title;
    this.subtitle = subtitle;
    this.divider = divider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the new view detached and without layout params from any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater build layout params
    // from the parent without adding the view; the addView below attaches it separately, and needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.place_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaceItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // id is assigned before each lookup, so a null result breaks out with that view's id still in
    // it. Views are checked from container down to divider, and only the first missing one is
    // reported.
    missingId: {
      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.planned_overlay;
      View plannedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (plannedOverlay == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new PlaceItemBinding((FrameLayout) rootView, container, image, plannedOverlay, count, title, subtitle, divider);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, and that name is
    // carried in a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
