/*
 * Binds the profile_edit layout. inflate creates the tree, and bind looks up twenty required
 * descendants by id in a fixed order and wraps the included header in a SearchAppBarBinding. It
 * passes everything to the private constructor, which stores each view under a field whose name
 * differs from the id it came from. bind throws a NullPointerException naming the first id it
 * cannot find, so an instance exists only when all views are present. The root must be a
 * LinearLayout, and it also backs the linearRow field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.R;

public final class ProfileEditBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found at R.id.avatar_image, the last lookup in bind.
     */
    @NonNull
    public final RoundedImageView addPhotoButton;

    /**
     * Found at R.id.avatar_image_view; it is a different view from addPhotoButton, which comes
     * from R.id.avatar_image.
     */
    @NonNull
    public final ImageView tripImage;

    /**
     * Found at R.id.cancel_button.
     */
    @NonNull
    public final Button removeImageButton;

    /**
     * Found at R.id.caption_text.
     */
    @NonNull
    public final TextView startDateText;

    /**
     * animationView is a LottieAnimationView; the CardView is shareButton.
     */
    @NonNull
    public final LottieAnimationView animationView;

    /**
     * Found at R.id.constraintLayout.
     */
    @NonNull
    public final ConstraintLayout snackbarContainer;

    /**
     * Found at R.id.container_view.
     */
    @NonNull
    public final LinearLayout editOnlyLayout;

    /**
     * Found at R.id.first_input_view.
     */
    @NonNull
    public final EditText tripNameInput;

    /**
     * Found at R.id.frameLayout, so its type is FrameLayout even though the field is named as a
     * button.
     */
    @NonNull
    public final FrameLayout inviteButton;

    /**
     * Binding built from the view at R.id.included_header.
     */
    @NonNull
    public final SearchAppBarBinding toolbar;

    /**
     * Found at R.id.linearLayout.
     */
    @NonNull
    public final LinearLayout startDateButton;

    /**
     * Same object as the root from getRoot, because bind casts rootView into it instead of
     * searching for a child.
     */
    @NonNull
    public final LinearLayout linearRow;

    /**
     * Found at R.id.second_input_view.
     */
    @NonNull
    public final EditText descriptionInput;

    /**
     * Found at R.id.for1.
     */
    @NonNull
    public final CardView shareButton;

    /**
     * Found at R.id.result_layout.
     */
    @NonNull
    public final LinearLayout newOnlyLayout;

    /**
     * Found at R.id.settings_button.
     */
    @NonNull
    public final ImageButton tripSettingsButton;

    /**
     * Found at R.id.submit_button.
     */
    @NonNull
    public final Button saveButton;

    /**
     * Found at R.id.title_text.
     */
    @NonNull
    public final TextView endDateText;

    /**
     * Found at R.id.subtitle_text.
     */
    @NonNull
    public final TextView endDatePlaceholder;

    /**
     * Found at R.id.textView5; its type is TextView, not Button.
     */
    @NonNull
    public final TextView privacyButton;

    /**
     * Found at R.id.body_layout, the first lookup in bind.
     */
    @NonNull
    public final LinearLayout endDateButton;

    /**
     * Parameters follow the lookup order in bind, not the field order, and are named after the
     * ids. Each assignment below maps one parameter to a differently named field, so any
     * reordering must keep the parameter list, the call in bind and these assignments in step.
     */
    private ProfileEditBinding(@NonNull final LinearLayout rootView,
            @NonNull final LinearLayout bodyLayout,
            @NonNull final SearchAppBarBinding includedHeader,
            @NonNull final EditText firstInputView, @NonNull final FrameLayout frameLayout,
            @NonNull final TextView titleText, @NonNull final TextView subtitleText,
            @NonNull final LinearLayout containerView, @NonNull final TextView captionText,
            @NonNull final LottieAnimationView cardView, @NonNull final LinearLayout linearRow,
            @NonNull final LinearLayout linearLayout, @NonNull final CardView for1,
            @NonNull final Button cancelButton, @NonNull final ImageButton settingsButton,
            @NonNull final Button submitButton, @NonNull final ImageView avatarImageView,
            @NonNull final TextView textView5, @NonNull final ConstraintLayout constraintLayout,
            @NonNull final LinearLayout resultLayout, @NonNull final EditText secondInputView,
            @NonNull final RoundedImageView avatarImage) {
        this.rootView = rootView;
        this.endDateButton = bodyLayout;
        this.toolbar = includedHeader;
        this.tripNameInput = firstInputView;
        this.inviteButton = frameLayout;
        this.endDateText = titleText;
        this.endDatePlaceholder = subtitleText;
        this.editOnlyLayout = containerView;
        this.startDateText = captionText;
        this.animationView = cardView;
        this.linearRow = linearRow;
        this.startDateButton = linearLayout;
        this.shareButton = for1;
        this.removeImageButton = cancelButton;
        this.tripSettingsButton = settingsButton;
        this.saveButton = submitButton;
        this.tripImage = avatarImageView;
        this.privacyButton = textView5;
        this.snackbarContainer = constraintLayout;
        this.newOnlyLayout = resultLayout;
        this.descriptionInput = secondInputView;
        this.addPhotoButton = avatarImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProfileEditBinding inflate(@NonNull final LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no container layout params and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProfileEditBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // With attachToRoot false the inflater returns the layout root itself, while parent still
        // supplies layout params. Attaching is done by addView, which needs a non-null parent
        // whenever attachToParent is true.
        final View root = inflater.inflate(R.layout.profile_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProfileEditBinding bind(@NonNull final View rootView) {
        // Holds the id of the latest lookup, so after a failed check it names the view that was
        // not found; the remaining lookups are skipped.
        int id;
        missingId: {
            // required views
            id = R.id.body_layout;
            LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
            if (bodyLayout != null) {
                id = R.id.included_header;
                View includedHeader = ViewBindings.findChildViewById(rootView, id);
                if (includedHeader != null) {
                    final SearchAppBarBinding binding_includedHeader = SearchAppBarBinding.bind(includedHeader);
                    id = R.id.first_input_view;
                    EditText firstInputView = ViewBindings.findChildViewById(rootView, id);
                    if (firstInputView != null) {
                    id = R.id.frameLayout;
                    FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
                    if (frameLayout != null) {
                    id = R.id.title_text;
                    TextView titleText = ViewBindings.findChildViewById(rootView, id);
                    if (titleText != null) {
                    id = R.id.subtitle_text;
                    TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                    if (subtitleText != null) {
                    id = R.id.container_view;
                    LinearLayout containerView = ViewBindings.findChildViewById(rootView, id);
                    if (containerView != null) {
                    id = R.id.caption_text;
                    TextView captionText = ViewBindings.findChildViewById(rootView, id);
                    if (captionText != null) {
                    id = R.id.card_view;
                    LottieAnimationView cardView = ViewBindings.findChildViewById(rootView, id);
                    if (cardView != null) {
                    // A cast of the root rather than a lookup: a root that is not a LinearLayout
                    // throws ClassCastException here, after card_view has already been found.
                    final LinearLayout linearRow = (LinearLayout) rootView;
                    id = R.id.linearLayout;
                    LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
                    if (linearLayout != null) {
                    id = R.id.for1;
                    CardView for1 = ViewBindings.findChildViewById(rootView, id);
                    if (for1 != null) {
                    id = R.id.cancel_button;
                    Button cancelButton = ViewBindings.findChildViewById(rootView, id);
                    if (cancelButton != null) {
                    id = R.id.settings_button;
                    ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
                    if (settingsButton != null) {
                    id = R.id.submit_button;
                    Button submitButton = ViewBindings.findChildViewById(rootView, id);
                    if (submitButton != null) {
                    id = R.id.avatar_image_view;
                    ImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
                    if (avatarImageView != null) {
                    id = R.id.textView5;
                    TextView textView5 = ViewBindings.findChildViewById(rootView, id);
                    if (textView5 != null) {
                    id = R.id.constraintLayout;
                    ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
                    if (constraintLayout != null) {
                    id = R.id.result_layout;
                    LinearLayout resultLayout = ViewBindings.findChildViewById(rootView, id);
                    if (resultLayout != null) {
                    id = R.id.second_input_view;
                    EditText secondInputView = ViewBindings.findChildViewById(rootView, id);
                    if (secondInputView != null) {
                    id = R.id.avatar_image;
                    RoundedImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
                    // The instance is built only when all twenty lookups have succeeded.
                    if (avatarImage != null) {
                        return new ProfileEditBinding((LinearLayout) rootView,
                                bodyLayout, binding_includedHeader, firstInputView, frameLayout,
                                titleText, subtitleText, containerView, captionText, cardView,
                                linearRow, linearLayout, for1, cancelButton, settingsButton,
                                submitButton, avatarImageView, textView5, constraintLayout,
                                resultLayout, secondInputView, avatarImage);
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
                    }
                    }
                    }
                    }
                    }
                    }
                }
            }
        }
        // Reached whenever any check fails. Example: if R.id.for1 is absent, lookups stop there,
        // id holds R.id.for1, and the message ends with its full resource name.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
