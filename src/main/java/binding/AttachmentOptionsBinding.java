/*
 * Binds an options layout with a LinearLayout root and twelve required children, including a
 * SwitchCompat, with the root reused as footerRow. The short inflate delegates with no parent; the
 * long one inflates, optionally attaches, and passes the root to bind. bind finds each child by id
 * in a fixed order, nesting every step inside the previous success, and throws a
 * NullPointerException naming the first id missing. The private constructor stores the results, so
 * a returned binding holds all thirteen public views.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AttachmentOptionsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final LinearLayout firstRow;

    @NonNull
    public final TextView firstLabel;

    @NonNull
    public final TextView secondLabel;

    @NonNull
    public final LinearLayout secondRow;

    /**
     * Typed as plain View, so a view of any class under its id is accepted.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final TextView thirdLabel;

    @NonNull
    public final LinearLayout switchRow;

    @NonNull
    public final SwitchCompat toggleSwitch;

    /**
     * Same object as the root: bind sets it by casting rather than by a lookup, so it can never be
     * missing.
     */
    @NonNull
    public final LinearLayout footerRow;

    @NonNull
    public final LinearLayout footerContainer;

    @NonNull
    public final TextView footerText;

    /**
     * Arguments match by position. There are six LinearLayout and five TextView parameters besides
     * the root, so a reordered call still compiles but fills the wrong fields.
     */
    private AttachmentOptionsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
                             @NonNull TextView titleView, @NonNull LinearLayout firstRow,
                             @NonNull TextView firstLabel, @NonNull TextView secondLabel,
                             @NonNull LinearLayout secondRow, @NonNull View divider,
                             @NonNull TextView thirdLabel, @NonNull LinearLayout switchRow,
                             @NonNull SwitchCompat toggleSwitch, @NonNull LinearLayout footerRow,
                             @NonNull LinearLayout footerContainer, @NonNull TextView footerText) {
        this.rootView = rootView;
        this.container = container;
        this.titleView = titleView;
        this.firstRow = firstRow;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.secondRow = secondRow;
        this.divider = divider;
        this.thirdLabel = thirdLabel;
        this.switchRow = switchRow;
        this.toggleSwitch = toggleSwitch;
        this.footerRow = footerRow;
        this.footerContainer = footerContainer;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachmentOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, so the result is not added anywhere and has no
        // parent to take layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachmentOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if given, supplies layout params only. The addView below needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(2131558451, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachmentOptionsBinding bind(@NonNull View rootView) {
        // The ids are tried in the order below, each written to id first. For example, if the
        // first eight lookups succeed but the switch row's fails, id holds the ninth value when
        // the throw runs.
        int id = 2131361937;
        LinearLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container != null) {
            id = 2131361938;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                id = 2131361939;
                LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
                if (firstRow != null) {
                    id = 2131361940;
                    TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
                    if (firstLabel != null) {
                        id = 2131362051;
                        TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
                        if (secondLabel != null) {
                            id = 2131362182;
                            LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
                            if (secondRow != null) {
                                id = 2131362218;
                                View divider = ViewBindings.findChildViewById(rootView, id);
                                if (divider != null) {
                                    id = 2131362229;
                                    TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
                                    if (thirdLabel != null) {
                                        id = 2131362254;
                                        LinearLayout switchRow = ViewBindings.findChildViewById(rootView, id);
                                        if (switchRow != null) {
                                            id = 2131362460;
                                            // The assignment casts the found view to SwitchCompat,
                                            // so a different view class under this id throws
                                            // ClassCastException rather than reaching the null
                                            // check.
                                            SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, id);
                                            if (toggleSwitch != null) {
                                                // footerRow comes from casting the root. The cast
                                                // runs only after the first ten lookups succeed, so
                                                // a root that is not a LinearLayout is reported
                                                // late.
                                                LinearLayout footerRow = (LinearLayout)rootView;
                                                id = 2131362936;
                                                LinearLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
                                                if (footerContainer != null) {
                                                    id = 2131363177;
                                                    TextView footerText = ViewBindings.findChildViewById(rootView, id);
                                                    if (footerText != null) {
                                                        // The root is cast a second time for rootView, so
                                                        // footerRow, rootView and getRoot() share one
                                                        // object.
                                                        return new AttachmentOptionsBinding((LinearLayout)rootView, container, titleView,
                                                            firstRow, firstLabel, secondLabel, secondRow, divider, thirdLabel,
                                                            switchRow, toggleSwitch, footerRow, footerContainer, footerText);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any of the twelve lookups returned null. getResourceName can itself throw
        // if id is not a known resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
