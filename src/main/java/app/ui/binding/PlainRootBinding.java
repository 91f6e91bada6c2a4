/*
 * Inflates or wraps the plain_root layout and exposes only its FrameLayout root; bind looks up no
 * children, so it fails only when the view is not a FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/**
 * Binds a placeholder row; only its root is used.
 */
public final class PlainRootBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private PlainRootBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlainRootBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the view unattached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlainRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is the next step, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.plain_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlainRootBinding bind(@NonNull View rootView) {
    return new PlainRootBinding((FrameLayout) rootView);
  }
}
