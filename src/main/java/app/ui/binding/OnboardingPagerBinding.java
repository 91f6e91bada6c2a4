/*
 * Wraps the onboarding_pager layout so callers get typed views without doing their own lookups.
 * inflate creates the view tree and passes its root to bind. bind looks up each required child by
 * id, wraps the included header in a SearchAppBarBinding, and stores everything in final fields.
 * bind stops at the first id it cannot find and throws a NullPointerException naming that id, so
 * every field of a returned instance is set. The root must be a RelativeLayout; it is kept both as
 * the private root and as the public container field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.rd.PageIndicatorView;

import app.R;

public final class OnboardingPagerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Same object as the root returned by getRoot, because bind casts rootView itself into this
     * field instead of searching for a child.
     */
    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final LinearLayout footerRow;

    /**
     * Binding built from the view found at R.id.included_header; the header's own children are
     * reached through it.
     */
    @NonNull
    public final SearchAppBarBinding includedHeader;

    @NonNull
    public final Button nextButton;

    @NonNull
    public final PageIndicatorView pageIndicator;

    @NonNull
    public final TextView skipText;

    @NonNull
    public final FlexboxLayout tagFlow;

    @NonNull
    public final TextView titleText;

    private OnboardingPagerBinding(@NonNull final RelativeLayout rootView,
            @NonNull final SearchAppBarBinding includedHeader, @NonNull final TextView titleText,
            @NonNull final RelativeLayout container, @NonNull final Button nextButton,
            @NonNull final PageIndicatorView pageIndicator, @NonNull final TextView skipText,
            @NonNull final LinearLayout footerRow, @NonNull final FlexboxLayout tagFlow) {
        this.rootView = rootView;
        this.includedHeader = includedHeader;
        this.titleText = titleText;
        this.container = container;
        this.nextButton = nextButton;
        this.pageIndicator = pageIndicator;
        this.skipText = skipText;
        this.footerRow = footerRow;
        this.tagFlow = tagFlow;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnboardingPagerBinding inflate(@NonNull final LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnboardingPagerBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false here so that the inflater returns the layout root itself rather
        // than the parent. parent is still passed so the root gets layout params that suit it.
        // When attachToParent is true, parent must be non-null because addView is called on it.
        final View root = inflater.inflate(R.layout.onboarding_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnboardingPagerBinding bind(@NonNull final View rootView) {
        // Holds the id of the latest lookup, so after a failed check it names the missing view;
        // lookups after the first failure never run.
        int id;
        missingId: {
            // required views
            id = R.id.included_header;
            View includedHeader = ViewBindings.findChildViewById(rootView, id);
            if (includedHeader != null) {
                final SearchAppBarBinding binding_includedHeader = SearchAppBarBinding.bind(includedHeader);
                id = R.id.title_text;
                TextView titleText = ViewBindings.findChildViewById(rootView, id);
                if (titleText != null) {
                    // This is a cast of the root, not a lookup: a root that is not a
                    // RelativeLayout throws ClassCastException here rather than the missing-view
                    // error.
                    final RelativeLayout container = (RelativeLayout) rootView;
                    id = R.id.next_button;
                    Button nextButton = ViewBindings.findChildViewById(rootView, id);
                    if (nextButton != null) {
                        id = R.id.page_indicator;
                        PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
                        if (pageIndicator != null) {
                            id = R.id.skip_text;
                            TextView skipText = ViewBindings.findChildViewById(rootView, id);
                            if (skipText != null) {
                                id = R.id.footer_row;
                                LinearLayout footerRow = ViewBindings.findChildViewById(rootView, id);
                                if (footerRow != null) {
                                    id = R.id.tag_flow;
                                    FlexboxLayout tagFlow = ViewBindings.findChildViewById(rootView, id);
                                    if (tagFlow != null) {
                                        return new OnboardingPagerBinding((RelativeLayout) rootView,
                                                binding_includedHeader, titleText, container, nextButton,
                                                pageIndicator, skipText, footerRow, tagFlow);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, because every successful path returns above.
        // Example: if next_button is absent, id still equals R.id.next_button, and getResourceName
        // turns it into the full resource name for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
