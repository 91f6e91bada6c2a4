/*
 * Builds Material snackbars with the app's styling. A tap anywhere dismisses the snackbar. It gets
 * a background that depends on its type, 10 dp margins on every side, plus the navigation bar
 * height at the bottom when asked, and larger text of up to five lines. makeSnackbar is the
 * variant without the navigation bar offset.
 */
package com.zenvalio.core.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvalio.core.R;
import com.google.android.material.snackbar.Snackbar;

public abstract class SnackbarFactory {
    private static void dismissOnClick(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    public static Snackbar makeSnackbar(Context context, int type, View view, CharSequence text, int length) {
        return makeStyledSnackbar(context, type, view, text, length, false);
    }

    /**
     * Type 1 uses the error background and type 2 the success background; anything else uses the
     * base one. Only type 0 gets the light text colour; every other type gets the dark one, on a light
     * background. The action word takes the text's colour.
     */
    public static Snackbar makeStyledSnackbar(Context context, int type, View view, CharSequence text, int length, boolean navBar) {
        Snackbar snackbar = Snackbar.make(view, text, length);
        View snackView = snackbar.getView();
        snackView.setElevation(3.0F);
        snackView.setOnClickListener(v -> dismissOnClick(snackbar, v));

        int resourceId = R.drawable.snack_base;
        if (type == 1) {
            resourceId = R.drawable.snack_error;
        } else if (type == 2) {
            resourceId = R.drawable.snack_success;
        }
        snackView.setBackground(ContextCompat.getDrawable(context, resourceId));

        int margin = (int) ViewExtensionsKt.dpToPx(10.0F, context);
        int bottomMargin = margin;
        if (navBar) {
            bottomMargin += context.getResources().getDimensionPixelSize(R.dimen.nav_bar_height);
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackView.getLayoutParams();
        params.setMargins(margin, margin, margin, bottomMargin);
        snackView.setLayoutParams(params);

        // The text and action views are found by the Material library's own view ids.
        TextView textView = snackView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setMaxLines(5);
        textView.setTextColor(ContextCompat.getColor(context, type == 0 ? R.color.lightTextPrimary : R.color.darkTextPrimary));
        textView.setTextSize(15.0f);

        Button button = snackView.findViewById(com.google.android.material.R.id.snackbar_action);
        button.setTextSize(15.0f);
        // Reads the colour after it has been set, so the action matches the text on the same
        // background.
        button.setTextColor(textView.getCurrentTextColor());
        button.setTypeface(button.getTypeface(), Typeface.BOLD);

        return snackbar;
    }
}
