/*
 * Binds a LinearLayout-rooted screen holding an included search app bar, an empty-state frame and
 * text, a content layout, a HeaderGridView and a SwipeRefreshLayout. bind looks up six children by
 * id in a fixed order, nesting each lookup inside the success of the one before. It stops at the
 * first missing child with a NullPointerException naming that id. The view found for the included
 * bar is handed to SearchAppBarBinding.bind, so this binding keeps a nested binding for it rather
 * than the raw view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.ui.view.HeaderGridView;

public final class GridRefreshBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SearchAppBarBinding toolbarInclude;

    @NonNull
    public final FrameLayout emptyFrame;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final HeaderGridView gridView;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    private GridRefreshBinding(@NonNull LinearLayout rootView,
                               @NonNull SearchAppBarBinding toolbarInclude,
                               @NonNull FrameLayout emptyFrame,
                               @NonNull LinearLayout contentLayout,
                               @NonNull TextView emptyText,
                               @NonNull HeaderGridView gridView,
                               @NonNull SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.toolbarInclude = toolbarInclude;
        this.emptyFrame = emptyFrame;
        this.contentLayout = contentLayout;
        this.emptyText = emptyText;
        this.gridView = gridView;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GridRefreshBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // Inflating with the parent but without attaching lets the parent supply layout params.
        // The manual addView below needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(2131558746, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GridRefreshBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that, on failure, the throw below reports the
        // lookup that failed. For example, if the toolbar, frame and content layout are found but
        // the empty text is not, the fourth id is named.
        int id = 2131361927;
        View toolbarView = ViewBindings.findChildViewById(rootView, id);
        if (toolbarView != null) {
            // The nested bind runs before the remaining lookups, so any exception it throws
            // surfaces before later missing children are checked.
            SearchAppBarBinding toolbarInclude = SearchAppBarBinding.bind(toolbarView);
            id = 2131362131;
            FrameLayout emptyFrame = ViewBindings.findChildViewById(rootView, id);
            if (emptyFrame != null) {
                id = 2131362394;
                LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                if (contentLayout != null) {
                    id = 2131362395;
                    TextView emptyText = ViewBindings.findChildViewById(rootView, id);
                    if (emptyText != null) {
                        id = 2131362560;
                        // The assignment casts the found view to HeaderGridView, so a view of
                        // another class under this id throws ClassCastException instead of
                        // reaching the null check.
                        HeaderGridView gridView = ViewBindings.findChildViewById(rootView, id);
                        if (gridView != null) {
                            id = 2131363276;
                            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
                            if (refreshLayout != null) {
                                return new GridRefreshBinding((LinearLayout)rootView,
                                    toolbarInclude, emptyFrame, contentLayout,
                                    emptyText, gridView, refreshLayout);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one lookup returned null. The message joins a fixed prefix with the
        // resource name of the id left in id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
