/*
 * Holds the trip screen's shared navigation arguments. The constructor hands the application, the
 * TripSharedArgs class and the id to SharedArgsViewModel, and TripViewModel looks it up by that
 * same id.
 */
package com.zenvalio.features.trip

import android.app.Application
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel

class TripViewModelFactory : SharedArgsViewModel<TripViewModelFactory.TripSharedArgs> {

    constructor(id: String, application: Application) :
            super(application, TripSharedArgs::class.java, id)

    /**
     * Only trip is required. user defaults to null and both dialog flags default to false.
     */
    data class TripSharedArgs(
        val trip: Map, val user: UserInfo? = null,
        val openShareDialog: Boolean = false,
        val openEditTripDialog : Boolean = false
    ) : RandomIdBase()
}
