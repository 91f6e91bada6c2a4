/*
 * Computes View system UI flags for a layout drawn behind the status and navigation bars. On API
 * 26 and later, a false argument adds the light status and navigation bar flags for immersive, or
 * only the light navigation bar flag for stable; true leaves them out. Below API 26 the argument
 * is ignored: immersive adds only the light status bar flag, and stable adds none.
 */
package com.zenvalio.core.util;

import android.os.Build;
import android.view.View;

public final class SystemUiFlags {
    public SystemUiFlags() {
    }

    public int getImmersiveFlags(boolean orientation) {
        // The API 26 check matches the minimum API level of SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.
        int value = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? (orientation ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        return value;
    }

    public int getStableFlags(boolean orientation) {
        int value = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? (orientation ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        return value;
    }
}
