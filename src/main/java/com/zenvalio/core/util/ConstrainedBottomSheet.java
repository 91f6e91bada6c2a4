/*
 * Caps a bottom sheet dialog's width at 600dp on screens wider than that. The cap is applied again
 * each time the fragment resumes, so it follows rotation and window size changes.
 */
package com.zenvalio.core.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class ConstrainedBottomSheet extends BottomSheetDialogFragment {
    @Override
    public void onResume() {
        super.onResume();

        int maxWidthDp = 600;
        Configuration config = requireActivity().getResources().getConfiguration();

        // Converts dp to pixels with the system density, rounding to the nearest pixel; at density
        // 2.0, 600dp gives 1200 px.
        int maxWidthPx = (int) (maxWidthDp * Resources.getSystem().getDisplayMetrics().density + 0.5f);

        if (config.screenWidthDp > maxWidthDp) {
            Window window = Objects.requireNonNull(getDialog()).getWindow();
            Objects.requireNonNull(window).setLayout(maxWidthPx, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
