/*
 * Binds the action_list layout, whose root is a FrameLayout, for a list screen with a header, a
 * row of three buttons, a RecyclerView, a swipe-refresh container and an empty-state area. bind
 * resolves ten children in order and turns two of them into nested bindings: the header through
 * ControlsBinding and the footer through CardImageBinding. It then hands the results to the
 * private constructor. Each lookup must succeed, and the first missing id stops bind with a
 * NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.ui.view.ZenvaLioSwipeRefreshLayout;

public final class PenguinListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ControlsBinding headerBinding;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final Button tertiaryButton;

  @NonNull
  public final LinearLayout buttonRow;

  /**
   * Filled from R.id.contentFrame, so errors name contentFrame.
   */
  @NonNull
  public final FrameLayout emptyFeedContentContainer;

  @NonNull
  public final FrameLayout emptyFrame;

  /**
   * Nested binding built from the view with R.id.footerBinding.
   */
  @NonNull
  public final CardImageBinding emptyFeedContent;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The lookup result is assigned to the custom refresh type imported above. A view of another
   * class at R.id.refreshLayout therefore fails the assignment in bind with ClassCastException
   * rather than returning null.
   */
  @NonNull
  public final ZenvaLioSwipeRefreshLayout refreshLayout;

  private PenguinListBinding(@NonNull FrameLayout rootView, @NonNull ControlsBinding headerBinding,
      @NonNull Button primaryButton, @NonNull Button secondaryButton,
      @NonNull Button tertiaryButton, @NonNull LinearLayout buttonRow,
      @NonNull FrameLayout contentFrame, @NonNull FrameLayout emptyFrame,
      @NonNull CardImageBinding footerBinding, @NonNull RecyclerView recyclerView,
      @NonNull ZenvaLioSwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.buttonRow = buttonRow;
    this.emptyFeedContentContainer = contentFrame;
    this.emptyFrame = emptyFrame;
    this.emptyFeedContent = footerBinding;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PenguinListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater builds root LayoutParams from parent without attaching. With attachToParent
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.action_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PenguinListBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id for the error message.
    int id;
    // Each break below sets id and jumps past the return to the throw. The order of the lookups
    // decides which of several missing views is reported.
    missingId: {
      View headerBinding = ViewBindings.findChildViewById(rootView, R.id.listHeaderBinding);
      if (headerBinding == null) {
        id = R.id.listHeaderBinding;
        break missingId;
      }
      ControlsBinding binding_headerBinding = ControlsBinding.bind(headerBinding);

      Button primaryButton = ViewBindings.findChildViewById(rootView, R.id.primaryButton);
      if (primaryButton == null) {
        id = R.id.primaryButton;
        break missingId;
      }

      Button secondaryButton = ViewBindings.findChildViewById(rootView, R.id.secondaryButton);
      if (secondaryButton == null) {
        id = R.id.secondaryButton;
        break missingId;
      }

      Button tertiaryButton = ViewBindings.findChildViewById(rootView, R.id.tertiaryButton);
      if (tertiaryButton == null) {
        id = R.id.tertiaryButton;
        break missingId;
      }

      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, R.id.buttonRow);
      if (buttonRow == null) {
        id = R.id.buttonRow;
        break missingId;
      }

      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, R.id.contentFrame);
      if (contentFrame == null) {
        id = R.id.contentFrame;
        break missingId;
      }

      FrameLayout emptyFrame = ViewBindings.findChildViewById(rootView, R.id.emptyFrame);
      if (emptyFrame == null) {
        id = R.id.emptyFrame;
        break missingId;
      }

      // The footer is fetched as a plain View and checked for null before CardImageBinding.bind
      // receives it.
      View footerBinding = ViewBindings.findChildViewById(rootView, R.id.footerBinding);
      if (footerBinding == null) {
        id = R.id.footerBinding;
        break missingId;
      }
      CardImageBinding binding_footerBinding = CardImageBinding.bind(footerBinding);

      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        id = R.id.recyclerView;
        break missingId;
      }

      ZenvaLioSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, R.id.refreshLayout);
      if (refreshLayout == null) {
        id = R.id.refreshLayout;
        break missingId;
      }

      // The root is cast only after all ten lookups succeed, so a wrong root type surfaces as
      // ClassCastException only for an otherwise complete tree.
      return new PenguinListBinding((FrameLayout) rootView, binding_headerBinding, primaryButton,
          secondaryButton, tertiaryButton, buttonRow, contentFrame, emptyFrame, binding_footerBinding,
          recyclerView, refreshLayout);
    }
    // Example: if both emptyFrame and recyclerView are absent, emptyFrame is checked first, so the
    // message names emptyFrame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
