/*
 * Binds the refresh_list layout, whose root must be a CoordinatorLayout. inflate creates the tree,
 * and bind finds the included toolbar, the list, the empty-state layout and the swipe-refresh
 * container by id, wrapping the toolbar view in a SearchAppBarBinding. bind throws a
 * NullPointerException naming the first missing id, so a built instance holds all four views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class RefreshListBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Binding around the view found at R.id.included_toolbar.
     */
    @NonNull
    public final SearchAppBarBinding includedToolbar;

    @NonNull
    public final ListView listView;

    @NonNull
    public final LinearLayout emptyView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    private RefreshListBinding(@NonNull final CoordinatorLayout rootView,
            @NonNull final SearchAppBarBinding includedToolbar, @NonNull final ListView listView,
            @NonNull final LinearLayout emptyView,
            @NonNull final SwipeRefreshLayout swipeRefresh) {
        this.rootView = rootView;
        this.includedToolbar = includedToolbar;
        this.listView = listView;
        this.emptyView = emptyView;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RefreshListBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // With attachToRoot false the inflater returns the layout root itself while still letting
        // parent supply layout params. Attaching is done by addView, which needs a non-null parent
        // when attachToParent is true.
        final View root = inflater.inflate(R.layout.refresh_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RefreshListBinding bind(@NonNull final View rootView) {
        // Holds the id of the latest lookup, so on failure it identifies the first view that was
        // not found.
        int id;
        missingId: {
            // required views
            id = R.id.included_toolbar;
            View includedToolbar = ViewBindings.findChildViewById(rootView, id);
            if (includedToolbar != null) {
                final SearchAppBarBinding binding_includedToolbar = SearchAppBarBinding.bind(includedToolbar);
                id = R.id.list_view;
                ListView listView = ViewBindings.findChildViewById(rootView, id);
                if (listView != null) {
                id = R.id.empty_view;
                LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
                if (emptyView != null) {
                id = R.id.swipe_refresh;
                SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
                if (swipeRefresh != null) {
                    return new RefreshListBinding((CoordinatorLayout) rootView,
                            binding_includedToolbar, listView, emptyView, swipeRefresh);
                }
                }
                }
                // Reached when a lookup after the toolbar fails. Jumping out leaves id at that
                // lookup, for example R.id.empty_view when only the empty layout is missing, so
                // the message below names it.
                break missingId;
            }
        }
        // Only failure paths get here; a missing toolbar skips the labeled break but arrives with
        // id still set to R.id.included_toolbar.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
