/*
 * Inflates or wraps the player_controls layout and gathers a nested controls binding, the player
 * view and five image buttons under a LinearLayout root. bind walks the ids in a fixed order:
 * first the controls view, which it hands to ControlsBinding.bind, then the player and the share
 * buttons. The first id it cannot find aborts with an exception naming that resource. The
 * resulting holder is immutable and exposes the root twice, through getRoot and through layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the video preview: app bar, share layout and the player.
 */
public final class PlayerControlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the result of ControlsBinding.bind on the view with id controls, not the raw view
   * itself.
   */
  @NonNull
  public final ControlsBinding controls;

  /**
   * Refers to the same object as rootView, so a change made through either reference is seen
   * through the other.
   */
  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ImageButton rewindButton;

  @NonNull
  public final ImageButton forwardButton;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageButton fullscreenButton;

  private PlayerControlsBinding(@NonNull LinearLayout rootView, @NonNull ControlsBinding controls, @NonNull LinearLayout layout, @NonNull PlayerView playerView,
      @NonNull ImageButton rewindButton, @NonNull ImageButton forwardButton, @NonNull ImageButton previousButton,
      @NonNull ImageButton playButton, @NonNull ImageButton fullscreenButton) {
    this.rootView = rootView;
    this.controls = controls;
    this.layout = layout;
    this.playerView = playerView;
    this.rewindButton = rewindButton;
    this.forwardButton = forwardButton;
    this.previousButton = previousButton;
    this.playButton = playButton;
    this.fullscreenButton = fullscreenButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the addView below attaches the view and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.player_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerControlsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Each id is stored before its lookup, so a break leaves the missing view's id for the
    // message; the lookups stop at the first null.
    missingId: {
      id = R.id.controls;
      View controlsView = ViewBindings.findChildViewById(rootView, id);
      if (controlsView == null) {
        break missingId;
      }
      // This runs before the remaining lookups, so anything it throws surfaces before player_view
      // and the buttons are checked.
      ControlsBinding controls = ControlsBinding.bind(controlsView);

      // The screen returns layout as its view, so layout is the root itself.
      LinearLayout layout = (LinearLayout) rootView;

      // The root cast just above happens before this lookup, so a root that is not a LinearLayout
      // fails with a ClassCastException before any missing player or button can be reported.
      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.share_rewind_button;
      ImageButton rewindButton = ViewBindings.findChildViewById(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }

      id = R.id.share_forward_button;
      ImageButton forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.share_previous_button;
      ImageButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.share_play_button;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.share_fullscreen_button;
      ImageButton fullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      return new PlayerControlsBinding((LinearLayout) rootView, controls, layout, playerView,
          rewindButton, forwardButton, previousButton, playButton, fullscreenButton);
    }
    // Converts the id left by the break into its package:type/entry name; the error is thrown as a
    // NullPointerException carrying that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
