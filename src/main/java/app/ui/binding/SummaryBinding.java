/*
 * Wraps an included section's root view as a LinearLayout without looking up any children.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds an included summary section; only its root is used.
 */
public final class SummaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SummaryBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only casts, so no id is checked; a root that is not a LinearLayout throws ClassCastException
   * here.
   */
  @NonNull
  public static SummaryBinding bind(@NonNull View rootView) {
    return new SummaryBinding((LinearLayout) rootView);
  }
}
