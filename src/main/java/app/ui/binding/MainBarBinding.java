/*
 * Binds a RelativeLayout-rooted screen with eleven required children plus the root itself. One
 * child is an included search app bar, which is turned into a nested SearchAppBarBinding. bind
 * looks up each child by id in a fixed order, each step nested inside the previous success, and
 * throws a NullPointerException naming the first id not found. The private constructor then stores
 * the views, and its parameter names differ from the field names they fill.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainBarBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout tripMap;

    @NonNull
    public final SearchAppBarBinding toolbarInclude;

    @NonNull
    public final Button buttonEditRoute;

    @NonNull
    public final CoordinatorLayout coordinator;

    @NonNull
    public final FrameLayout bottomFrame;

    @NonNull
    public final ImageButton otherSideOfEarthButton;

    /**
     * topBar is the root RelativeLayout itself rather than a child, so it and getRoot() return the
     * same object.
     */
    @NonNull
    public final RelativeLayout topBar;

    @NonNull
    public final RelativeLayout bottomBar;

    @NonNull
    public final ImageButton hideFootprintsButton;

    @NonNull
    public final LinearLayout contentLinear;

    @NonNull
    public final FrameLayout otherCrapContainer;

    @NonNull
    public final ImageButton userLocationButton;

    /**
     * Parameters map to fields by position, not by name: contentFrame fills tripMap, actionButton
     * fills buttonEditRoute, navButton fills otherSideOfEarthButton, menuButton fills
     * hideFootprintsButton, overlayFrame fills otherCrapContainer and closeButton fills
     * userLocationButton. Several arguments share a class, so reordering them at the call in bind
     * still compiles but stores views in the wrong fields.
     */
    private MainBarBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout contentFrame,
                           @NonNull SearchAppBarBinding toolbarInclude, @NonNull Button actionButton,
                           @NonNull CoordinatorLayout coordinator, @NonNull FrameLayout bottomFrame,
                           @NonNull ImageButton navButton, @NonNull RelativeLayout topBar,
                           @NonNull RelativeLayout bottomBar, @NonNull ImageButton menuButton,
                           @NonNull LinearLayout contentLinear, @NonNull FrameLayout overlayFrame,
                           @NonNull ImageButton closeButton) {
        this.rootView = rootView;
        this.tripMap = contentFrame;
        this.toolbarInclude = toolbarInclude;
        this.buttonEditRoute = actionButton;
        this.coordinator = coordinator;
        this.bottomFrame = bottomFrame;
        this.otherSideOfEarthButton = navButton;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.hideFootprintsButton = menuButton;
        this.contentLinear = contentLinear;
        this.otherCrapContainer = overlayFrame;
        this.userLocationButton = closeButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is created without attaching, so the parent only supplies layout params.
        // Passing attachToParent true with a null parent throws at addView.
        View root = inflater.inflate(2131558745, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainBarBinding bind(@NonNull View rootView) {
        // The first lookup sets id, and each later step overwrites it just before its own lookup.
        // The throw at the end therefore always names the lookup that failed.
        int id = 2131361854;
        FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
        if (contentFrame != null) {
            id = 2131361927;
            View toolbarView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarView != null) {
                // The toolbar view is turned into a nested binding immediately, before the action
                // button is looked up. An exception from that call ends bind early.
                SearchAppBarBinding toolbarInclude = SearchAppBarBinding.bind(toolbarView);
                id = 2131362016;
                Button actionButton = ViewBindings.findChildViewById(rootView, id);
                if (actionButton != null) {
                    id = 2131362137;
                    CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
                    if (coordinator != null) {
                        id = 2131362139;
                        FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
                        if (bottomFrame != null) {
                            id = 2131362577;
                            ImageButton navButton = ViewBindings.findChildViewById(rootView, id);
                            if (navButton != null) {
                                // topBar is taken from the root by a cast placed between two
                                // lookups, so it cannot be missing. A root of another class throws
                                // ClassCastException here only after the first six children were
                                // found.
                                RelativeLayout topBar = (RelativeLayout)rootView;
                                id = 2131362901;
                                RelativeLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
                                if (bottomBar != null) {
                                    id = 2131362902;
                                    ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
                                    if (menuButton != null) {
                                        id = 2131363166;
                                        LinearLayout contentLinear = ViewBindings.findChildViewById(rootView, id);
                                        if (contentLinear != null) {
                                            id = 2131363441;
                                            FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
                                            if (overlayFrame != null) {
                                                id = 2131363489;
                                                ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
                                                if (closeButton != null) {
                                                    // The root is cast again for rootView; it is the
                                                    // same object as topBar.
                                                    return new MainBarBinding((RelativeLayout)rootView, contentFrame, toolbarInclude,
                                                        actionButton, coordinator, bottomFrame, navButton, topBar,
                                                        bottomBar, menuButton, contentLinear, overlayFrame,
                                                        closeButton);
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
        // For example, if every view through the bottom bar is found but the next ImageButton is
        // not, id still holds the value set just before that lookup. Its resource name is what
        // goes into the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
