/*
 * Gives typed access to the main screen layout, rooted in a ConstraintLayout. It holds fragment
 * containers, a search app bar bound through SearchAppBarBinding, two buttons, a row container, a
 * message, a progress bar, a frame and an image button. inflate builds the hierarchy and hands its
 * root to bind, which checks each child id in ascending order and constructs the binding only when
 * all are present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the main screen below a ConstraintLayout root, with accountRoot being that root itself.
 */
public final class MainScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentHost;

  @NonNull
  public final FragmentContainerView navHost;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ConstraintLayout accountRoot;

  @NonNull
  public final SearchAppBarBinding toolbarLayout;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final LinearLayout followerAcceptContainer;

  @NonNull
  public final TextView message;

  @NonNull
  public final FragmentContainerView bottomSheet;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final ImageButton reloadImageButton;

  /**
   * Parameter names differ from the fields they fill: logo goes into dragHandle, content into
   * accountRoot, toolbar into toolbarLayout, buttonRow into followerAcceptContainer, progress into
   * progressBar, overlay into mapContainer and closeButton into reloadImageButton. bind passes its
   * locals in this same positional order, so reordering either side changes which view lands in
   * which field.
   */
  private MainScreenBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout fragmentHost,
      @NonNull FragmentContainerView navHost, @NonNull ImageView logo,
      @NonNull ConstraintLayout content, @NonNull SearchAppBarBinding toolbar,
      @NonNull Button primaryButton, @NonNull Button secondaryButton, @NonNull LinearLayout buttonRow,
      @NonNull TextView message, @NonNull FragmentContainerView bottomSheet,
      @NonNull ProgressBar progress, @NonNull FrameLayout overlay,
      @NonNull ImageButton closeButton) {
    this.rootView = rootView;
    this.fragmentHost = fragmentHost;
    this.navHost = navHost;
    this.dragHandle = logo;
    this.accountRoot = content;
    this.toolbarLayout = toolbar;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.followerAcceptContainer = buttonRow;
    this.message = message;
    this.bottomSheet = bottomSheet;
    this.progressBar = progress;
    this.mapContainer = overlay;
    this.reloadImageButton = closeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params without attaching, and addView attaches exactly once when
    // requested. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(2131558434, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A missing id stops the lookups and is reported by name. For example, if only message is
   * absent, id still holds the value assigned just before that lookup, so the exception names
   * message's id even though primaryButton and every view before it were found.
   */
  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = 2131361848;
      FrameLayout fragmentHost = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHost == null) {
        break missingId;
      }

      id = 2131361849;
      FragmentContainerView navHost = ViewBindings.findChildViewById(rootView, id);
      if (navHost == null) {
        break missingId;
      }

      id = 2131361850;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root cannot be looked up by id.
      // accountRoot and getRoot() therefore return the same ConstraintLayout. The cast sits after
      // the logo lookup, so a wrong root type shows up only once the first three views are found.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = 2131361927;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // This toolbar id is the same value RefreshListBinding looks up for its toolbar, and both
      // wrap the found view with SearchAppBarBinding.bind before continuing. Exceptions from that
      // nested bind come ahead of any later missing-id report.
      SearchAppBarBinding toolbarBinding = SearchAppBarBinding.bind(toolbar);

      id = 2131362021;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131362022;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131362389;
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = 2131362390;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = 2131362729;
      FragmentContainerView bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = 2131362973;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = 2131362986;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = 2131362989;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // rootView is cast again for the root field. It is the same object already cast to content,
      // so this second cast cannot fail once the first has passed.
      return new MainScreenBinding((ConstraintLayout) rootView, fragmentHost, navHost, logo,
          content, toolbarBinding, primaryButton, secondaryButton, buttonRow, message, bottomSheet,
          progress, overlay, closeButton);
    }
    // Only a break reaches this point. The message carries the resource name of the last id
    // assigned, which is always the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
