/*
 * Binds a LinearLayout-rooted list screen with a search app bar, separate empty and error
 * containers, a RecyclerView and a swipe-refresh layout. inflate builds the hierarchy and
 * delegates to bind. bind resolves the children in ascending id order, wraps the toolbar through
 * SearchAppBarBinding, and creates the binding only if all five ids resolve. Otherwise it reports
 * the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.ui.view.ZenvaLioSwipeRefreshLayout;

public final class RefreshListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SearchAppBarBinding toolbar;

  @NonNull
  public final FrameLayout emptyState;

  @NonNull
  public final FrameLayout errorState;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ZenvaLioSwipeRefreshLayout refreshLayout;

  private RefreshListBinding(@NonNull LinearLayout rootView, @NonNull SearchAppBarBinding toolbar,
      @NonNull FrameLayout emptyState, @NonNull FrameLayout errorState,
      @NonNull RecyclerView list,
      @NonNull ZenvaLioSwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.emptyState = emptyState;
    this.errorState = errorState;
    this.list = list;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params during inflation, while attaching happens only through the
    // explicit addView, which requires a non-null parent.
    View root = inflater.inflate(2131558433, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshListBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = 2131361927;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar binding is built before the remaining lookups, so exceptions from
      // SearchAppBarBinding.bind come ahead of any later missing-id report.
      SearchAppBarBinding toolbarBinding = SearchAppBarBinding.bind(toolbar);

      id = 2131362131;
      FrameLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = 2131362280;
      FrameLayout errorState = ViewBindings.findChildViewById(rootView, id);
      if (errorState == null) {
        break missingId;
      }

      id = 2131362984;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = 2131363277;
      // Every lookup, including the earlier RecyclerView one, searches all descendants of
      // rootView. The list is therefore found whether or not it sits inside this refresh layout.
      ZenvaLioSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The LinearLayout cast of the root happens only after all five lookups, so a wrong root
      // type appears as a ClassCastException, not as a missing id.
      return new RefreshListBinding((LinearLayout) rootView, toolbarBinding, emptyState,
          errorState, list, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
