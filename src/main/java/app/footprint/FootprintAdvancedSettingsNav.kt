/*
 * Declares a view model for shared arguments, looked up by id. Its nested argument type carries
 * the seven footprint settings, and the class object passed to the base constructor names that
 * type.
 */
package app.footprint

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel

class FootprintAdvancedSettingsNav(id: String, application: Application) : SharedArgsViewModel<FootprintAdvancedSettingsNav.FootprintAdvancedSettingsSharedArgs>(
	application,
	FootprintAdvancedSettingsSharedArgs::class.java,
	id
) {
	/**
	 * Matches FootprintAdvancedSettingsData field for field, which fromArgs depends on.
	 */
	data class FootprintAdvancedSettingsSharedArgs(
        val isHiddenOnMap: Boolean,
        val isAsideRoute: Boolean,
        val isPushOff: Boolean,
        val wasUploaded: Boolean,
        val altitude: Int,
        val weatherTemp: String?,
        val weatherIcon: String?
    ) : RandomIdBase()
}
