/*
 * Holds a list screen's saved scroll state and its action bar configuration in LiveData, so both
 * survive configuration changes. The stored list state feeds resolvePosition.
 * mergeAppBarConfigurator copies that value into the action bar's pendingBadge. clearBundle resets
 * the list state either at once or after a delay.
 */
package app.liststate

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.actionbar.ActionBarHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class ListStateViewModel : ViewModel(), ListStateContract {

    private val listStateLiveData: MutableLiveData<ListState> = MutableLiveData()
    private val appBarConfiguratorLiveData: MutableLiveData<ActionBarHelper> = MutableLiveData()
    var savedBundle: Parcelable? = null
    override val appBarConfigurator: ActionBarHelper?
        get() = appBarConfiguratorLiveData.value

    /**
     * When no configurator is stored yet, the given one is kept unchanged. Otherwise the stored
     * copy takes activity, appBar and useBackArrow from the argument, while pendingBadge comes
     * from resolvePosition. The stored result is returned.
     */
    override fun mergeAppBarConfigurator(appBarConfigurator: ActionBarHelper): ActionBarHelper {
        appBarConfiguratorLiveData.value = appBarConfiguratorLiveData.value
            ?.copy(activity = appBarConfigurator.activity, appBar = appBarConfigurator.appBar, useBackArrow = appBarConfigurator.useBackArrow, pendingBadge = resolvePosition())
            ?: appBarConfigurator
        return appBarConfiguratorLiveData.value!!
    }

    /**
     * With a delay, the reset runs in viewModelScope, so it is cancelled if the ViewModel is
     * cleared before the delay ends. Without a delay, the reset happens at once.
     */
    fun clearBundle(clearAfter: Long? = null) {
        clearAfter?.let {
            viewModelScope.launch {
                delay(it)
                listStateLiveData.value = ListState(null)
            }
        } ?: run {
            listStateLiveData.value = ListState(null)
        }
    }

    // The saved scroll offset is only used when a positive list position was stored.
    fun resolvePosition(): Int? {
        // Example: position 5 with scrollViewTop 120 returns 120, while position 0 or no stored
        // state returns null.
        val position = listStateLiveData.value?.position ?: 0
        val scrollViewTop = if (position > 0) {
            listStateLiveData.value?.scrollViewTop
        } else {
            null
        }
        return scrollViewTop
    }

    val listState: ListState?
        get() = listStateLiveData.value

    fun setListState(listState: ListState) {
        "setListState: $listState"
        listStateLiveData.value = listState
    }

    data class ListState (
        val bundle: Parcelable?,
        val scrollViewTop: Int? = null,
        val position: Int? = null
    )
}
