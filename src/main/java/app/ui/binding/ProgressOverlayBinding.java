/*
 * Binds the progress_overlay layout. inflate creates the view tree, and bind looks up nine
 * required child views by id in a fixed order, then stores them with the FrameLayout root in final
 * fields. The first lookup that returns null stops the search and becomes a NullPointerException
 * naming that resource, so a binding exists only when every view was found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ProgressOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout frameRoot;

  @NonNull
  public final RelativeLayout rowOne;

  @NonNull
  public final ImageButton footprintOfflineIcon;

  @NonNull
  public final View footprintListitemDivider;

  @NonNull
  public final TextView footprintListitemName;

  @NonNull
  public final RelativeLayout rowTwo;

  @NonNull
  public final ImageButton footprintErrorIcon;

  @NonNull
  public final ImageView footprintPrivateIcon;

  @NonNull
  public final ProgressBar footprintUploadProgress;

  @NonNull
  public final LinearProgressIndicator footprintUploadProgressBar;

  /**
   * Arguments are matched by position, so the call in bind must list the views in this order.
   * closeButton goes into footprintOfflineIcon, messageText into footprintListitemName,
   * actionButton into footprintErrorIcon, iconView into footprintPrivateIcon, spinner into
   * footprintUploadProgress and progressBar into footprintUploadProgressBar.
   */
  private ProgressOverlayBinding(@NonNull FrameLayout frameRoot, @NonNull RelativeLayout rowOne,
      @NonNull ImageButton closeButton, @NonNull View divider, @NonNull TextView messageText,
      @NonNull RelativeLayout rowTwo, @NonNull ImageButton actionButton,
      @NonNull ImageView iconView, @NonNull ProgressBar spinner,
      @NonNull LinearProgressIndicator progressBar) {
    this.frameRoot = frameRoot;
    this.rowOne = rowOne;
    this.footprintOfflineIcon = closeButton;
    this.footprintListitemDivider = divider;
    this.footprintListitemName = messageText;
    this.rowTwo = rowTwo;
    this.footprintErrorIcon = actionButton;
    this.footprintPrivateIcon = iconView;
    this.footprintUploadProgress = spinner;
    this.footprintUploadProgressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return frameRoot;
  }

  @NonNull
  public static ProgressOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached but with parent, so it gets parent-generated layout params;
    // addView attaches it afterwards and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.progress_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressOverlayBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      id = R.id.overlay_row_one;
      // The generic result is cast by the assignment to the local's type, so a view with this id
      // but another class throws ClassCastException instead of reaching the break.
      RelativeLayout rowOne = ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      // Example: if row one exists but overlay_close_button does not, id still holds
      // overlay_close_button when the break fires. The message names that id, and the remaining
      // seven lookups never run.
      id = R.id.overlay_close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.overlay_row_two;
      RelativeLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = R.id.overlay_action_button;
      ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast only here, after every child was found. A root that is not a FrameLayout
      // throws ClassCastException, not the missing-view error.
      return new ProgressOverlayBinding((FrameLayout) rootView, rowOne, closeButton, divider,
          messageText, rowTwo, actionButton, iconView, spinner, progressBar);
    }
    // Every break is preceded by an assignment to id, which is what lets Java accept reading it
    // here. getResourceName renders the integer as package:type/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
