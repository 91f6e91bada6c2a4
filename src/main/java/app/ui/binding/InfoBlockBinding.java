/*
 * Inflates or binds the info_block layout, keeping its icon, body and label in final fields beside
 * the LinearLayout root. bind looks them up in that order and stops at the first one missing, so
 * each inflate overload either returns a full binding or throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds a feed hint block: an icon with a body text and a label.
 */
public final class InfoBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView label;

  private InfoBlockBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView body,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.icon = icon;
    this.body = body;
    this.label = label;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent only for its layout params and is added afterwards when
    // attachToParent is set, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.info_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoBlockBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // body and label are both TextViews, so the order of lookups, not the type, decides which one
    // is named when both are absent: body.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new InfoBlockBinding((LinearLayout) rootView, icon, body, label);
    }
    // getResourceName gives the package:type/entry form of id, which is joined to the fixed text
    // of the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
