/*
 * Binds a CoordinatorLayout-rooted panel holding a header layout, three image views, three row
 * layouts and a text view. bind looks these eight children up by id in a fixed order and uses the
 * root itself as panelLayout. The first null lookup ends bind with a NullPointerException naming
 * its id, so a returned binding always holds all nine public views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PanelBinding implements ViewBinding {

    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final ImageView thirdIcon;

    /**
     * Same object as the root returned by getRoot(); bind fills it by casting, not by a lookup.
     */
    @NonNull
    public final CoordinatorLayout panelLayout;

    @NonNull
    public final LinearLayout rowOne;

    @NonNull
    public final LinearLayout rowTwo;

    @NonNull
    public final LinearLayout rowThree;

    @NonNull
    public final TextView panelText;

    /**
     * Arguments are matched by position. Several share a type (three ImageViews, three row
     * LinearLayouts), so a reordered argument list still compiles but stores views in the wrong
     * fields.
     */
    private PanelBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout headerLayout,
                         @NonNull ImageView firstIcon, @NonNull ImageView secondIcon,
                         @NonNull ImageView thirdIcon, @NonNull CoordinatorLayout panelLayout,
                         @NonNull LinearLayout rowOne, @NonNull LinearLayout rowTwo,
                         @NonNull LinearLayout rowThree, @NonNull TextView panelText) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.panelLayout = panelLayout;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.panelText = panelText;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attaching happens through addView, which needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(2131558459, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PanelBinding bind(@NonNull View rootView) {
        // Each id assignment comes before its lookup, so when a lookup fails id already names it.
        // For example, if the header and first icon are found but the second icon is not, the
        // third id tried is reported.
        int id = 2131361949;
        LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
        if (headerLayout != null) {
            id = 2131362065;
            ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
            if (firstIcon != null) {
                id = 2131362068;
                ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
                if (secondIcon != null) {
                    id = 2131362069;
                    ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
                    if (thirdIcon != null) {
                        // The cast sits after the icon lookups, so a root that is not a
                        // CoordinatorLayout is reported only once those four children have been
                        // found.
                        CoordinatorLayout panelLayout = (CoordinatorLayout)rootView;
                        id = 2131362584;
                        LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id);
                        if (rowOne != null) {
                            id = 2131362585;
                            LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
                            if (rowTwo != null) {
                                id = 2131362716;
                                LinearLayout rowThree = ViewBindings.findChildViewById(rootView, id);
                                if (rowThree != null) {
                                    id = 2131363377;
                                    TextView panelText = ViewBindings.findChildViewById(rootView, id);
                                    if (panelText != null) {
                                        return new PanelBinding((CoordinatorLayout)rootView, headerLayout,
                                            firstIcon, secondIcon, thirdIcon, panelLayout,
                                            rowOne, rowTwo, rowThree, panelText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Thrown only from a failed lookup; the message joins a fixed prefix with the resource
        // name of id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
