/*
 * Static helpers for bar heights, the map style preference and height animations. Bar heights come
 * from the theme's action bar size, the framework dimens navigation_bar_height and
 * status_bar_height, or the window's visible frame. expand and collapseOnLayout work as a pair
 * through the view tag: collapseOnLayout stores a measured height in the tag of the view it hides,
 * and expand animates back to that height before restoring wrap_content.
 */
package com.zenvalio.core.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.preference.PreferenceManager;

public abstract class LayoutUtils {
    /**
     * Returns 0 when the theme defines no actionBarSize.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Stored values 3 and 2 are mapped to 1 and 0 and written back; any other value is returned as
     * stored, and a missing value gives 0. Example: a stored 3 is saved and returned as 1.
     */
    public static int getMapStyle(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int mapStyle = preferences.getInt("com.zenvalio.app.SHARED_PREF_MAP_STYLE", 0);
        if (mapStyle == 3) {
            preferences.edit().putInt("com.zenvalio.app.SHARED_PREF_MAP_STYLE", 1).apply();
            mapStyle = 1;
        }
        if (mapStyle == 2) {
            preferences.edit().putInt("com.zenvalio.app.SHARED_PREF_MAP_STYLE", 0).apply();
            mapStyle = 0;
        }
        return mapStyle;
    }

    public static boolean isEnabled(int value) {
        return true;
    }

    public static int getNavigationBarHeight(Resources resources) {
        // Looks up the framework dimen by name. An id of 0 means it was not found, and the result
        // is then 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int result = id > 0 ? resources.getDimensionPixelSize(id) : 0;
        return result;
    }

    /**
     * Uses the top of the window's visible frame when it is positive, and otherwise the framework
     * status_bar_height dimen.
     */
    public static int getStatusBarHeight(Context context) {
        int visibleLocation = getVisibleTop(context);
        if(visibleLocation > 0) {
            return visibleLocation;
        }

        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        return result;
    }

    public static int getVisibleTop(Context context) {
        Rect rectangle = new Rect();
        // The context must be an Activity; any other context makes the cast throw
        // ClassCastException.
        Window window = ((Activity)context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Writes the current animated value into the existing params, which is why requestLayout is
     * needed to apply it.
     */
    private static void setAnimatedHeight(View layout, ValueAnimator animator) {
        int height= (Integer) animator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = height;
        layout.requestLayout();
    }

    /**
     * Once the view is expanded, wrap_content lets it follow later content changes instead of
     * keeping the fixed animated height.
     */
    private static void resetHeightToWrap(ViewGroup layout) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(layoutParams);
        layout.requestLayout();
    }

    /**
     * Animates the params height over 300 ms. The AnimatorSet's accelerate-decelerate interpolator
     * applies to the animator it plays, and runnable, when not null, runs at the end of the
     * animation.
     */
    public static void animateHeight(View layout, int fromHeight, int toHeight, Runnable runnable) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight)
                .setDuration(300);

        animator.addUpdateListener(animation -> setAnimatedHeight(layout, animation));
        if(runnable != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    runnable.run();
                }
            });
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(animator);
        animatorSet.start();
    }

    public static  void expand(ViewGroup layout) {
        // Acts only on a GONE view, so calling it on a visible view does nothing.
        if(layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
            // Reads the height stored by collapseOnLayout. The view must be the one passed there
            // as revertLayout; a null or non-Integer tag makes the unboxing throw.
            int newHeight = (Integer)layout.getTag();
            // Starting at 0 matches the zero height set when the view was collapsed.
            animateHeight(layout, 0, newHeight, () -> resetHeightToWrap(layout));
        }
    }

    /**
     * Waits for the next global layout so getHeight returns a measured value. The height measured
     * is layout's, while revertLayout is the view that is hidden and later expanded.
     */
    public static void collapseOnLayout(ViewGroup revertLayout, ViewGroup layout) {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // ensure we only do this once
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // fix the measured height and remember it for expanding later
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                layoutParams.height = layout.getHeight();
                revertLayout.setTag(layout.getHeight());
                layout.setLayoutParams(layoutParams);

                // now collapse
                revertLayout.setVisibility(View.GONE);
                layoutParams = revertLayout.getLayoutParams();
                layoutParams.height = 0;
                revertLayout.setLayoutParams(layoutParams);

                revertLayout.requestLayout();
            }
        });
    }
}
