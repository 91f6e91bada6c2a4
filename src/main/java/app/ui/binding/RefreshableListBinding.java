/*
 * Binds the refreshable_list layout, whose root is a FrameLayout, to a header, a RecyclerView, a
 * TextView and a SwipeRefreshLayout. bind looks up the four children in order, binding the header
 * through ControlsBinding. The private constructor stores the RecyclerView as newsList and the
 * TextView as noResult. The first child not found makes bind throw a NullPointerException that
 * names its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RefreshableListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ControlsBinding headerBinding;

  @NonNull
  public final RecyclerView newsList;

  /**
   * Filled from R.id.emptyText, so errors name emptyText rather than noResult.
   */
  @NonNull
  public final TextView noResult;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private RefreshableListBinding(@NonNull FrameLayout rootView,
      @NonNull ControlsBinding headerBinding, @NonNull RecyclerView recyclerView,
      @NonNull TextView emptyText, @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.newsList = recyclerView;
    this.noResult = emptyText;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshableListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives the inflater a container for root LayoutParams even when not attached.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.refreshable_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshableListBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id for the error message.
    int id;
    // Leaving this block by break sets id and leads to the throw after it. Only the return at its
    // end skips that throw.
    missingId: {
      View headerBinding = ViewBindings.findChildViewById(rootView, R.id.listHeaderBinding);
      if (headerBinding == null) {
        id = R.id.listHeaderBinding;
        break missingId;
      }
      ControlsBinding binding_headerBinding = ControlsBinding.bind(headerBinding);

      // The field is newsList but the id is refreshableRecyclerView. A missing view is
      // reported under the id name.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.refreshableRecyclerView);
      if (recyclerView == null) {
        id = R.id.refreshableRecyclerView;
        break missingId;
      }

      TextView emptyText = ViewBindings.findChildViewById(rootView, R.id.emptyText);
      if (emptyText == null) {
        id = R.id.emptyText;
        break missingId;
      }

      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, R.id.refreshLayout);
      if (refreshLayout == null) {
        id = R.id.refreshLayout;
        break missingId;
      }

      // The root cast runs after all four lookups succeed. A root of another type throws
      // ClassCastException here.
      return new RefreshableListBinding((FrameLayout) rootView, binding_headerBinding,
          recyclerView, emptyText, refreshLayout);
    }
    // Example: if emptyText is absent, the header and RecyclerView checks pass first, and the
    // message ends with the resource name of R.id.emptyText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
