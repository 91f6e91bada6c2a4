package app.account.map

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * State of the profile's bottom sheet, shared by the profile screen, its map and the sheet's two
 * sections: the section shown, the sheet's behaviour state and slide offset, whether it is
 * expanded, whether its content is scrolled, whether it was moved aside to show the other section,
 * the map's camera type, and the sheet's last applied size in pixels.
 */
data class AccountBottomState(
    val tab: AccountBottomTab,
    val state: Int = BottomSheetBehavior.STATE_HALF_EXPANDED,
    val offset: Float = 0f,
    val isExpanded: Boolean = false,
    val isScrolled: Boolean = false,
    val minimized: Boolean = false,
    val type: Int = 0,
    val height: Int = 0,
    val width: Int = 0,
)
