/*
 * Holds a selected profile id and trip and footprint lists in LiveData. It sits on
 * NavArgsViewModel with the nav-args id, searchProfileScope and SearchProfileFactory. Each getter
 * returns the field's current value, which is null until its setter runs.
 */
package com.zenvalio.features.searchProfile

import androidx.lifecycle.MutableLiveData
import di.searchProfileScope
import app.liststate.NavArgsViewModel

class SearchProfileViewModel(navArgsId: String) :
    NavArgsViewModel(
        navArgsId, searchProfileScope, SearchProfileFactory::class,
    ) {
        private val selectedProfileId = MutableLiveData<String?>()
        private val trips = MutableLiveData<ArrayList<*>>()
        private val footprints = MutableLiveData<ArrayList<*>>()

        fun getSelectedProfileId() = selectedProfileId.value
        fun getFootprints() = footprints.value
        fun getTrips() = trips.value

        fun setSelectedProfileId(profileId: String?) {
            selectedProfileId.value = profileId
        }
        /**
         * Both lists are replaced together. LiveData's value setter must run on the main thread.
         */
        fun setTripsAndFootprints(trips: ArrayList<*>, footprints: ArrayList<*>) {
            this.trips.value = trips
            this.footprints.value = footprints
        }

    }
