/*
 * Binds the onboarding_page layout, whose root is a FrameLayout, to typed fields for a header, an
 * action button, a page indicator and a Lottie animation view. bind looks these up in order, binds
 * the header through ControlsBinding, and passes them to the private constructor. The first
 * missing id makes bind throw a NullPointerException instead. The one-argument inflate produces a
 * detached tree by delegating with a null parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.rd.PageIndicatorView;

public final class OnboardingPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ControlsBinding headerBinding;

  /**
   * Holds the root itself, the same object getRoot returns, not a separate child.
   */
  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final LottieAnimationView animationView;

  private OnboardingPageBinding(@NonNull FrameLayout rootView,
      @NonNull ControlsBinding headerBinding, @NonNull FrameLayout frameContainer,
      @NonNull Button actionButton, @NonNull PageIndicatorView pageIndicator,
      @NonNull LottieAnimationView animationView) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.frameContainer = frameContainer;
    this.actionButton = actionButton;
    this.pageIndicator = pageIndicator;
    this.animationView = animationView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingPageBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build root LayoutParams from, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent still supplies the root's LayoutParams even though the inflater does not attach.
    // attachToParent true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.onboarding_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingPageBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id for the error message.
    int id;
    // Each break below records the failing id and skips the rest of the lookups. Only the return
    // at the end avoids the throw after the block.
    missingId: {
      View headerBinding = ViewBindings.findChildViewById(rootView, R.id.headerBinding);
      if (headerBinding == null) {
        id = R.id.headerBinding;
        break missingId;
      }
      ControlsBinding binding_headerBinding = ControlsBinding.bind(headerBinding);

      // This cast runs after the header check but before the other lookups. A root that is not a
      // FrameLayout fails with ClassCastException even if actionButton, pageIndicator or
      // animationView are also absent.
      FrameLayout frameContainer = (FrameLayout) rootView;

      Button actionButton = ViewBindings.findChildViewById(rootView, R.id.actionButton);
      if (actionButton == null) {
        id = R.id.actionButton;
        break missingId;
      }

      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, R.id.pageIndicator);
      if (pageIndicator == null) {
        id = R.id.pageIndicator;
        break missingId;
      }

      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, R.id.animationView);
      if (animationView == null) {
        id = R.id.animationView;
        break missingId;
      }

      return new OnboardingPageBinding((FrameLayout) rootView, binding_headerBinding,
          frameContainer, actionButton, pageIndicator, animationView);
    }
    // Example: with animationView absent but the rest present, id is R.id.animationView, and the
    // message ends with its resource name as getResourceName returns it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
