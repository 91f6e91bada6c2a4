/*
 * Shared view model holding optional manual longitude and latitude for the manual-location flow,
 * looked up by the given id.
 */
package app.manuallocation

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel

class ManualLocationNavArgsFactory(
    id: String,
    application: Application
) : SharedArgsViewModel<ManualLocationNavArgsFactory.ManualLocationSharedArgs>(
    application = application,
    sharedType = ManualLocationNavArgsFactory.ManualLocationSharedArgs::class.java,
    argsKey = id
) {

    /**
     * Either coordinate can be null.
     */
    data class ManualLocationSharedArgs(
        val longitude: Double?,
        val latitude: Double?
    ) : RandomIdBase()
}
