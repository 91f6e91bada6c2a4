/*
 * Holds only the root of an included empty-list layout. bind casts the view to FrameLayout and
 * looks up no children, and a view of another type throws ClassCastException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds an included empty-list content; its views are found from the root.
 */
public final class EmptyContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private EmptyContentBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyContentBinding bind(@NonNull View rootView) {
    return new EmptyContentBinding((FrameLayout) rootView);
  }
}
