/*
 * Connects the penguin_list layout to typed fields for a toolbar, a SwipeRefreshLayout, a
 * RecyclerView and an empty-content view. inflate creates the root detached and passes it to bind.
 * bind searches the four ids in order and throws NullPointerException naming the first absent one.
 * When all four are present, it casts the root to LinearLayout and stores everything.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ControlsBinding;
import com.zenvalio.R;

/**
 * Binds the account footprints list: app bar, pull-to-refresh list and the empty content.
 */
public final class PenguinListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested ControlsBinding built from the view under R.id.toolbar, not that view itself.
   */
  @NonNull
  public final ControlsBinding toolbar;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Typed as plain View, so any widget class fits this id.
   */
  @NonNull
  public final View emptyContent;

  private PenguinListBinding(@NonNull LinearLayout rootView, @NonNull ControlsBinding toolbar, @NonNull SwipeRefreshLayout refreshLayout, @NonNull RecyclerView recyclerView, @NonNull View emptyContent) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.emptyContent = emptyContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PenguinListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PenguinListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.penguin_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PenguinListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.toolbar;
      View toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }
      // Built right after its lookup, so anything ControlsBinding.bind throws surfaces before the
      // list views are searched.
      ControlsBinding toolbar = ControlsBinding.bind(toolbarView);

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.empty_content;
      View emptyContent = ViewBindings.findChildViewById(rootView, id);
      if (emptyContent == null) {
        break missingId;
      }

      // Unlike the menu binding, the root cast comes only after every lookup, so a missing child
      // is reported before a root of the wrong class.
      return new PenguinListBinding((LinearLayout) rootView, toolbar, refreshLayout, recyclerView, emptyContent);
    }
    // id still holds the lookup that failed, for example R.id.recycler_view when the list is
    // absent while the toolbar and refresh layout exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
