/*
 * bind only casts the given view to LinearLayout and looks up no children. Any other view type
 * throws ClassCastException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds an included info card section; only its root is used.
 */
public final class CardItemBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root is the only field, set once here and never replaced.
   */
  private CardItemBinding2(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding2 bind(@NonNull View rootView) {
    return new CardItemBinding2((LinearLayout) rootView);
  }
}
