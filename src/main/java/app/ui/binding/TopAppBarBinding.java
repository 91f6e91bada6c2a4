/*
 * Wraps an included app bar, confirming its toolbar child exists and exposing it next to the cast
 * root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Binds an included top app bar whose toolbar is topAppBar.
 */
public final class TopAppBarBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final Toolbar topAppBar;

  private TopAppBarBinding(@NonNull AppBarLayout rootView, @NonNull Toolbar topAppBar) {
    this.rootView = rootView;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  /**
   * Called by TripCalendarBinding.bind on its app_bar_top view; a missing top_app_bar child throws
   * NullPointerException naming that id, which passes up through the caller unchanged.
   */
  @NonNull
  public static TopAppBarBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.top_app_bar;
      Toolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The cast runs only after the toolbar is found; a root other than an AppBarLayout throws
      // ClassCastException.
      return new TopAppBarBinding((AppBarLayout) rootView, topAppBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
