/*
 * Saves the arguments of registered savable ViewModels when the app's last started activity stops
 * outside a configuration change, and clears the saved repository once emit() has been called.
 * registerCallbacks attaches the lifecycle listener to the Application. saveViewModels launches a
 * main-thread coroutine that waits on the shared deferred, and emit completes that deferred.
 */
package app.sharedsaved

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

class ViewModelSaver(private val application: Application, private val sharedViewModelRegistry: SharedViewModelRegistry) {

    // Completed by emit(); saveViewModels() waits for it before touching the repository.
    private val job = CompletableDeferred<Boolean>()

    fun registerCallbacks() {
        application.registerActivityLifecycleCallbacks(LifecycleCallbacks(this))
    }

    /**
     * Suspends on the main thread until emit() has run (a fresh start), then clears the saved
     * arguments. If emit() never runs, they are kept.
     */
    fun saveViewModels() {
        CoroutineScope(Dispatchers.Main).launch {
            job.await()

            val saved = GlobalContext.get().get<SharedSavedDataRepository>()

            saved.deleteAll()
        }
    }

    /**
     * Completing the deferred a second time has no effect, so only the first call releases the
     * waiting coroutine.
     */
    fun emit() {
        job.complete(true)
    }

    private class LifecycleCallbacks(private val viewModelSaver: ViewModelSaver) : Application.ActivityLifecycleCallbacks {

        /**
         * Counts activities that are currently started; zero means none is started.
         */
        private var startedCount  = 0
        private var isChagingConfigs = false

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivityStarted(activity: Activity) {
            startedCount++
        }
        override fun onActivityResumed(activity: Activity) {
        }
        override fun onActivityPaused(activity: Activity) {
        }
        override fun onActivityStopped(activity: Activity) {
            // Read from the stopping activity so that a configuration change, which stops and
            // restarts it, does not trigger a save.
            isChagingConfigs = activity.isChangingConfigurations
            startedCount--
            if (startedCount == 0 && !isChagingConfigs) {
                CoroutineScope(Dispatchers.Main).launch {
                    // toList takes a snapshot, so register or unregister calls made from saveArgs
                    // do not change the map while it is iterated.
                    viewModelSaver.sharedViewModelRegistry.viewModels.toList().forEach {
                        if (it is SavableViewModel) {
                            logViewModel(it)
                            it.saveArgs()
                        }
                    }
                }
            }
        }

        private fun logViewModel(viewModel: SavableViewModel) {
            // Both lookups are guarded, so a throwing args getter or toString produces an error
            // text instead of ending the save loop.
            val argsClass = try {
                viewModel.args?.javaClass?.simpleName
            } catch (e: Exception) {
                "Error in toString(): ${e.message}"
            }
            val args = try {
                viewModel.args?.toString()
            } catch (e: Exception) {
                "Error in toString(): ${e.message}"
            }
            val name = viewModel.javaClass.name
            // The message is built but not emitted anywhere.
            val message = "Saving viewmodel $name, argsClass=$argsClass, args=$args"
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityDestroyed(activity: Activity) = Unit
    }

}
