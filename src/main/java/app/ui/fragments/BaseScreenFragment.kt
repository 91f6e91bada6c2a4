/*
 * Fragment base that also implements the orientation, night-mode and premium callback interfaces.
 */
package app.ui.fragments

import androidx.fragment.app.Fragment
import app.api2.PremiumCallback
import com.zenvalio.core.util.NightModeObserver
import com.zenvalio.core.util.OrientationObserver

abstract class BaseScreenFragment : Fragment(), OrientationObserver.Callback, NightModeObserver.Callback, PremiumCallback
