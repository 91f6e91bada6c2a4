/*
 * Inflates or wraps the quad_image layout and holds four required frame views, frame1 to frame4,
 * under a LinearLayout root. bind looks them up in numeric order and throws on the first one it
 * cannot find, naming its resource; otherwise it returns an immutable holder.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the trip privacy sheet: one frame per privacy choice.
 */
public final class QuadImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each frame is typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View frame1;

  @NonNull
  public final View frame2;

  @NonNull
  public final View frame3;

  @NonNull
  public final View frame4;

  private QuadImageBinding(@NonNull LinearLayout rootView, @NonNull View frame1, @NonNull View frame2, @NonNull View frame3, @NonNull View frame4) {
    this.rootView = rootView;
    this.frame1 = frame1;
    this.frame2 = frame2;
    this.frame3 = frame3;
    this.frame4 = frame4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuadImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuadImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; attaching is done by the addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.quad_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuadImageBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Because id is assigned before each lookup, a break carries out the id of the first absent
    // frame. For example, if both frame2 and frame4 are absent, only frame2 is reported.
    missingId: {
      id = R.id.frame1;
      View frame1 = ViewBindings.findChildViewById(rootView, id);
      if (frame1 == null) {
        break missingId;
      }

      id = R.id.frame2;
      View frame2 = ViewBindings.findChildViewById(rootView, id);
      if (frame2 == null) {
        break missingId;
      }

      id = R.id.frame3;
      View frame3 = ViewBindings.findChildViewById(rootView, id);
      if (frame3 == null) {
        break missingId;
      }

      id = R.id.frame4;
      View frame4 = ViewBindings.findChildViewById(rootView, id);
      if (frame4 == null) {
        break missingId;
      }

      return new QuadImageBinding((LinearLayout) rootView, frame1, frame2, frame3, frame4);
    }
    // The numeric id becomes its package:type/entry name, which is thrown in a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
