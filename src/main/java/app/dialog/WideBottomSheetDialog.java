/*
 * Bottom sheet dialog whose width is capped at 600 dp, converted to pixels with the system display
 * density.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class WideBottomSheetDialog extends BottomSheetDialog {
    public WideBottomSheetDialog(Context context) {
        super(context);

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int MAX_WIDTH_DP = 600;
        // Adding 0.5 before the cast rounds to the nearest pixel: density 1.5 gives 900 px.
        int dpAsPixels = (int) ((MAX_WIDTH_DP * displayMetrics.density) + 0.5f);
        this.getBehavior().setMaxWidth(dpAsPixels);
    }
}
