package com.zenvalio.app.sharedViewModel

import Qc.Q_2
import Qc.f0_2
import Qc.i_2
import Qc.x_2
import Qc.z_2

import Sd.a_2

import android.app.Activity
import android.app.Application
import android.os.Bundle

/*
Manager to handle clearing of the shared data
It also asks any view models using the OnSaveDataViewModelInterface to save their data
when the app goes to the background
 */
class SharedViewModelDataManager(private val application: Application, internal val sharedViewModelRegistry: SharedViewModelRegistry) {

    // completed once the shared data has been loaded, clearing waits for it
    private val finishedLoadingData: x_2<Boolean> = z_2.b(null, 1, null)

    /**
     * Each call registers another callback, which would repeat every save.
     */
    fun initialize() {
        // Register lifecycle callbacks to detect when the app is backgrounded
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private var activityReferences = 0
            private var isActivityChangingConfigurations = false

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                activityReferences++
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                isActivityChangingConfigurations = activity.isChangingConfigurations
                // activityReferences still counts this activity, so 1 means it is the last started
                // one. One activity stopping outside a configuration change gives 1 - 1 = 0, so a
                // save runs. A rotation restarts the activity at once, so no save runs.
                val shouldWillPersist = activityReferences - 1 != 0 || isActivityChangingConfigurations

                if (!shouldWillPersist) {
                    i_2.d(Q_2.a(f0_2.b()), null, null, {
                        // Iterates a copy so onSave calls that change the registry don't alter the
                        // loop.
                        sharedViewModelRegistry.allViewModels.toList().forEach { viewModel ->
                            if (viewModel is OnSaveDataViewModelInterface) {
                                viewModel.onSave()
                            }
                        }
                    }, 3, null)
                }

                // Decremented after the check so the count above includes the stopping activity.
                activityReferences--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {

            }
        })
    }

    // clear all shared data from the cross ViewModel database
    fun tryClearSharedData() {
        // Returns at once; deletion happens later in the coroutine.
        i_2.d(Q_2.a(f0_2.b()), null, null, {
            // wait until the data has been loaded
            finishedLoadingData.B()
            val db = a_2.d().h().d().e(SharedSavedDataRepository::class, null, null) as SharedSavedDataRepository
            db.deleteAllData()
        }, 3, null)
    }

    /**
     * Until this is called, the tryClearSharedData coroutine stays suspended and nothing is
     * deleted.
     */
    fun updateDataHasBeenLoaded() {
        finishedLoadingData.P(true)
    }
}
