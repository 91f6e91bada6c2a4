package app.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.liststate.NavArgsViewModel
import di.menuScope
import com.zenvalio.core.datamodel.UserInfo

class MenuViewModel(
    navArgsId: String,
) : NavArgsViewModel(
    navArgsId,
    menuScope,
    MenuSharedStore::class,
) {
    /**
     * Starts non-null with defaults. Callers change it only through updateState.
     */
    private val _state = MutableLiveData(MenuStateData())
    val state: LiveData<MenuStateData> = _state

    /**
     * Read on every access rather than cached.
     */
    val user: UserInfo
        get() = (getViewModel() as MenuSharedStore.MenuSharedArgs).user

    // Applies the update to the current state, falling back to the default state when unset
    fun updateState(update: (MenuStateData) -> MenuStateData) {
        _state.value = update(_state.value ?: MenuStateData())
    }
}
