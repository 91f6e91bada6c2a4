package viewmodel.extras

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.parameter.ParametersHolder
import kotlin.reflect.KClass

/**
 * Parameter holder that starts with the values of the holder returned by [resolveNavArgs]
 * (or with no values) and answers every request for a [SavedStateHandle] from [extras].
 *
 * @param resolveNavArgs lambda which returns the holder whose values are taken over, or null
 * @param extras the [CreationExtras] used to create the [SavedStateHandle]
 */
class ExtrasScopedProvider(
    resolveNavArgs: (() -> ParametersHolder?)?,
    private val extras: CreationExtras): ParametersHolder(resolveNavArgs?.invoke()?.values?.toMutableList() ?: mutableListOf()
) {
    /**
     * The id is ignored for SavedStateHandle requests; every other class falls through to the
     * inherited id-based lookup.
     */
    override fun <T> elementAt(i: Int, clazz: KClass<*>): T {
        return this.resolveForClass(clazz) { super.elementAt(i, clazz) }
    }

    /**
     * A SavedStateHandle comes from the extras here too, so both lookups answer it the same way.
     */
    override fun <T> getOrNull(clazz: KClass<*>): T? {
        return this.resolveForClass(clazz) { super.getOrNull(clazz) }
    }

    // A SavedStateHandle is always created from the extras; any other class goes to [resolve].
    private fun <T> resolveForClass(clazz: KClass<*>, resolve: () -> T): T =
        if (clazz == SavedStateHandle::class) extras.createSavedStateHandle() as T
        else resolve()
}
