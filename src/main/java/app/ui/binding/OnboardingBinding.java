/*
 * Binds the views of a paged screen: a toolbar, a content layout, a next button, a
 * PageIndicatorView, a title and a LottieAnimationView. inflate creates the layout, and bind finds
 * each view by id. If any view is absent, bind throws with the failing id's resource name;
 * otherwise the private constructor stores the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.rd.PageIndicatorView;

public final class OnboardingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ControlsBinding toolbar;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Not a child view but the root FrameLayout itself, the same object that getRoot returns.
   */
  @NonNull
  public final FrameLayout pageContainer;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LottieAnimationView animationView;

  private OnboardingBinding(@NonNull FrameLayout rootView, ControlsBinding toolbar,
      @NonNull LinearLayout contentLayout, @NonNull FrameLayout pageContainer,
      @NonNull Button nextButton, @NonNull PageIndicatorView pageIndicator,
      @NonNull TextView titleText, @NonNull LottieAnimationView animationView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.contentLayout = contentLayout;
    this.pageContainer = pageContainer;
    this.nextButton = nextButton;
    this.pageIndicator = pageIndicator;
    this.titleText = titleText;
    this.animationView = animationView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * A failing lookup breaks out with id set to the missing view's id. The cast of the root to
   * pageContainer sits between the lookups, so a root that is not a FrameLayout throws
   * ClassCastException only after the toolbar and content layout were found.
   */
  @NonNull
  public static OnboardingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131361925;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ControlsBinding binding_toolbar = ControlsBinding.bind(toolbar);

      id = 2131362363;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      FrameLayout pageContainer = (FrameLayout) rootView;

      id = 2131362857;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = 2131362909;
      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = 2131363163;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363370;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // pageContainer is passed twice, filling both rootView and the public pageContainer field.
      return new OnboardingBinding(pageContainer, binding_toolbar, contentLayout,
          pageContainer, nextButton, pageIndicator, titleText, animationView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must place the root in a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach set to false keeps the returned value as the layout root that bind needs. parent must
    // be non-null when attachToParent is true, or the addView call below throws.
    View root = inflater.inflate(2131558654, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
