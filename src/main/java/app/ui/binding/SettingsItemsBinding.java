/*
 * Binds the settings_items layout, whose root must be a LinearLayout. bind finds the included
 * header, six rows, and three icon and switch pairs by id, and gives each a field named after its
 * setting instead of its numbered id. Lookups run in a fixed order, and the first missing id ends
 * them with a NullPointerException naming that id, so a built instance holds all thirteen views.
 * inflate only creates the tree and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class SettingsItemsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SearchAppBarBinding includedHeader;

    /**
     * Found at R.id.icon_1; icons and switches are looked up in alternating pairs, each icon just
     * before its switch.
     */
    @NonNull
    public final ImageView icon1;

    @NonNull
    public final ImageView icon2;

    @NonNull
    public final ImageView icon3;

    /**
     * Found at R.id.row_1.
     */
    @NonNull
    public final LinearLayout gpxImportRow;

    /**
     * Found at R.id.row_2.
     */
    @NonNull
    public final LinearLayout trackerRow;

    /**
     * Found at R.id.row_3.
     */
    @NonNull
    public final LinearLayout distanceUnitsRow;

    /**
     * Found at R.id.row_4.
     */
    @NonNull
    public final LinearLayout distanceRow;

    /**
     * Found at R.id.row_5.
     */
    @NonNull
    public final LinearLayout excludeFollowersRow;

    /**
     * Found at R.id.row_6.
     */
    @NonNull
    public final LinearLayout categoriesRow;

    /**
     * Found at R.id.switch_1, looked up right after R.id.icon_1.
     */
    @NonNull
    public final SwitchCompat tripRouteSwitch;

    /**
     * Found at R.id.switch_2.
     */
    @NonNull
    public final SwitchCompat tripCountDaysSwitch;

    /**
     * Found at R.id.switch_3, the last lookup in bind.
     */
    @NonNull
    public final SwitchCompat tripCommentsDisabledSwitch;

    /**
     * The numbered parameters map in order onto the named fields, so row_1 becomes gpxImportRow
     * and switch_3 becomes tripCommentsDisabledSwitch. Any reordering must keep the parameters,
     * the arguments in bind and these assignments aligned.
     */
    private SettingsItemsBinding(@NonNull final LinearLayout rootView,
            @NonNull final SearchAppBarBinding includedHeader, @NonNull final LinearLayout row1,
            @NonNull final LinearLayout row2, @NonNull final LinearLayout row3,
            @NonNull final LinearLayout row4, @NonNull final LinearLayout row5,
            @NonNull final LinearLayout row6, @NonNull final ImageView icon1,
            @NonNull final SwitchCompat switch1, @NonNull final ImageView icon2,
            @NonNull final SwitchCompat switch2, @NonNull final ImageView icon3,
            @NonNull final SwitchCompat switch3) {
        this.rootView = rootView;
        this.includedHeader = includedHeader;
        this.gpxImportRow = row1;
        this.trackerRow = row2;
        this.distanceUnitsRow = row3;
        this.distanceRow = row4;
        this.excludeFollowersRow = row5;
        this.categoriesRow = row6;
        this.icon1 = icon1;
        this.tripRouteSwitch = switch1;
        this.icon2 = icon2;
        this.tripCountDaysSwitch = switch2;
        this.icon3 = icon3;
        this.tripCommentsDisabledSwitch = switch3;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsItemsBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot false makes the inflater return the layout root while parent only supplies
        // layout params. addView then attaches it, which needs a non-null parent when
        // attachToParent is true.
        final View root = inflater.inflate(R.layout.settings_items, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsItemsBinding bind(@NonNull final View rootView) {
        // Holds the id of the latest lookup, so the error below can name the first view that was
        // not found.
        int id;
        missingId: {
            // required views
            id = R.id.included_header;
            View includedHeader = ViewBindings.findChildViewById(rootView, id);
            if (includedHeader != null) {
                final SearchAppBarBinding binding_includedHeader = SearchAppBarBinding.bind(includedHeader);
                id = R.id.row_1;
                LinearLayout row1 = ViewBindings.findChildViewById(rootView, id);
                if (row1 != null) {
                id = R.id.row_2;
                LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
                if (row2 != null) {
                id = R.id.row_3;
                LinearLayout row3 = ViewBindings.findChildViewById(rootView, id);
                if (row3 != null) {
                id = R.id.row_4;
                LinearLayout row4 = ViewBindings.findChildViewById(rootView, id);
                if (row4 != null) {
                id = R.id.row_5;
                LinearLayout row5 = ViewBindings.findChildViewById(rootView, id);
                if (row5 != null) {
                id = R.id.row_6;
                LinearLayout row6 = ViewBindings.findChildViewById(rootView, id);
                if (row6 != null) {
                id = R.id.icon_1;
                ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
                if (icon1 != null) {
                id = R.id.switch_1;
                SwitchCompat switch1 = ViewBindings.findChildViewById(rootView, id);
                if (switch1 != null) {
                id = R.id.icon_2;
                ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
                if (icon2 != null) {
                id = R.id.switch_2;
                SwitchCompat switch2 = ViewBindings.findChildViewById(rootView, id);
                if (switch2 != null) {
                id = R.id.icon_3;
                ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
                if (icon3 != null) {
                id = R.id.switch_3;
                SwitchCompat switch3 = ViewBindings.findChildViewById(rootView, id);
                if (switch3 != null) {
                    return new SettingsItemsBinding((LinearLayout) rootView,
                            binding_includedHeader, row1, row2, row3, row4, row5, row6,
                            icon1, switch1, icon2, switch2, icon3, switch3);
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
                // Reached when any lookup after the header fails. Leaving the block here keeps id
                // at that failed lookup.
                break missingId;
            }
        }
        // Example: if row_4 is missing, id is R.id.row_4, rows 5 and 6 and all icons and switches
        // are never searched, and the message names row_4's full resource name.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
