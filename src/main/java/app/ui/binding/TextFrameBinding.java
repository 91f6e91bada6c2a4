/*
 * Wraps an included frame's root view as a FrameLayout without looking up any children.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds an included text frame; only its root is used.
 */
public final class TextFrameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private TextFrameBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Only casts, so no id is checked; a root that is not a FrameLayout throws ClassCastException
   * here.
   */
  @NonNull
  public static TextFrameBinding bind(@NonNull View rootView) {
    return new TextFrameBinding((FrameLayout) rootView);
  }
}
