/*
 * Binds a RelativeLayout-rooted layout with a frame, a title TextView and an FPViewPager, and
 * exposes the root also as content. The one-argument inflate forwards with no parent. The full
 * form inflates detached, attaches on request and calls bind, which checks frame, title and pager
 * in that order and throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;

import com.zenvalio.ui.view.FPViewPager;

public final class PagerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final TextView titleView;

  /**
   * Same object as the private root returned by getRoot.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final FPViewPager pager;

  private PagerBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout frame,
      @NonNull TextView titleView, @NonNull RelativeLayout content, @NonNull FPViewPager pager) {
    this.rootView = rootView;
    this.frame = frame;
    this.titleView = titleView;
    this.content = content;
    this.pager = pager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(2131558726, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = 2131362627;
      FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = 2131363163;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Cast between lookups: a root that is not a RelativeLayout throws ClassCastException here,
      // before the pager is checked.
      RelativeLayout content = (RelativeLayout) rootView;

      id = 2131363508;
      // A view of any other class under this id fails the cast with ClassCastException, not with
      // the missing-view error.
      FPViewPager pager = (FPViewPager) ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as content.
      return new PagerBinding((RelativeLayout) rootView, frame, titleView, content, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
