/*
 * Wraps the item_action_button layout root in a ViewBinding without looking up any child: inflate
 * creates the root detached, adds it to parent only when asked, and bind merely casts it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenvalio.R;

/**
 * Binds a feed action button row; only its root is used.
 */
public final class ItemActionButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemActionButtonBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActionButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_action_button, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemActionButtonBinding bind(@NonNull View rootView) {
    // No child lookup happens, so the only failure is ClassCastException when the root is not a
    // FrameLayout.
    return new ItemActionButtonBinding((FrameLayout) rootView);
  }
}
