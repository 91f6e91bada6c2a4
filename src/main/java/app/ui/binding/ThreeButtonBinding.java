/*
 * Binds the three_button layout, whose root must be a LinearLayout. inflate creates the tree, and
 * bind finds the included header, a body row, three buttons and a divider by id, then hands them
 * to the private constructor. Two buttons are stored under names unrelated to their ids: the ok
 * and neutral buttons are reached as buttonLocationEditAutoDetect and buttonLocationPhoto. A
 * missing id ends bind with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ThreeButtonBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout bodyRow;

    @NonNull
    public final Button cancelButton;

    /**
     * Typed as a plain View, so any widget with R.id.divider_view satisfies bind.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final SearchAppBarBinding includedHeader;

    /**
     * Found at R.id.neutral_button.
     */
    @NonNull
    public final Button buttonLocationPhoto;

    /**
     * Found at R.id.ok_button.
     */
    @NonNull
    public final Button buttonLocationEditAutoDetect;

    private ThreeButtonBinding(@NonNull final LinearLayout rootView,
            @NonNull final SearchAppBarBinding includedHeader, @NonNull final LinearLayout bodyRow,
            @NonNull final Button okButton, @NonNull final Button cancelButton,
            @NonNull final Button neutralButton, @NonNull final View dividerView) {
        this.rootView = rootView;
        this.includedHeader = includedHeader;
        this.bodyRow = bodyRow;
        this.buttonLocationEditAutoDetect = okButton;
        this.cancelButton = cancelButton;
        this.buttonLocationPhoto = neutralButton;
        this.dividerView = dividerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ThreeButtonBinding inflate(@NonNull final LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no container layout params and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ThreeButtonBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The inflater returns the layout root itself because attachToRoot is false; parent only
        // supplies layout params. addView attaches afterwards and needs a non-null parent when
        // attachToParent is true.
        final View root = inflater.inflate(R.layout.three_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ThreeButtonBinding bind(@NonNull final View rootView) {
        // Holds the id of the latest lookup, so a failure leaves it pointing at the view that was
        // not found.
        int id;
        missingId: {
            // required views
            id = R.id.included_header;
            View includedHeader = ViewBindings.findChildViewById(rootView, id);
            if (includedHeader != null) {
                final SearchAppBarBinding binding_includedHeader = SearchAppBarBinding.bind(includedHeader);
                id = R.id.body_row;
                LinearLayout bodyRow = ViewBindings.findChildViewById(rootView, id);
                if (bodyRow != null) {
                id = R.id.ok_button;
                Button okButton = ViewBindings.findChildViewById(rootView, id);
                if (okButton != null) {
                id = R.id.cancel_button;
                Button cancelButton = ViewBindings.findChildViewById(rootView, id);
                if (cancelButton != null) {
                id = R.id.neutral_button;
                Button neutralButton = ViewBindings.findChildViewById(rootView, id);
                if (neutralButton != null) {
                id = R.id.divider_view;
                View dividerView = ViewBindings.findChildViewById(rootView, id);
                if (dividerView != null) {
                    return new ThreeButtonBinding((LinearLayout) rootView,
                            binding_includedHeader, bodyRow, okButton, cancelButton, neutralButton,
                            dividerView);
                }
                }
                }
                }
                }
                // Reached when a lookup after the header fails. Leaving the block keeps id at that
                // lookup, for example R.id.cancel_button when only the cancel button is absent.
                break missingId;
            }
        }
        // Only failure paths reach here. getResourceName turns the remaining id into its full
        // resource name for the exception message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
