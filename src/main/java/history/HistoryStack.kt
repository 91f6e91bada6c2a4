package history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Whether tab changes are being made by the program rather than by the user; while locked, a
 * selected tab is not treated as the user's choice.
 */
class HistoryStack {
    private val state = MutableLiveData(LockState(false))

    fun setLocked(locked: Boolean) {
        state.value = LockState(locked)
    }

    fun getState(): LiveData<LockState> = state

    class LockState(private val locked: Boolean) {
        fun isLocked(): Boolean = locked
    }
}
