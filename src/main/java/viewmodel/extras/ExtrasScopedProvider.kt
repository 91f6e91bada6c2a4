package viewmodel.extras

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import hf.a_2
import kotlin.reflect.KClass

/**
 * Parameter holder that starts with the values of the holder returned by [resolveNavArgs]
 * (or with no values) and answers every request for a [SavedStateHandle] from [extras].
 *
 * @param resolveNavArgs lambda which returns the holder whose values are taken over, or null
 * @param extras the [CreationExtras] used to create the [SavedStateHandle]
 */
class ExtrasScopedProvider(
    resolveNavArgs: (() -> a_2?)?,
    private val extras: CreationExtras): a_2(resolveNavArgs?.invoke()?.e()?.toMutableList() ?: mutableListOf()
) {
    /**
     * The id is ignored for SavedStateHandle requests; every other class falls through to the
     * inherited id-based lookup.
     */
    override fun <T : Any> a(id: Int, clazz: KClass<T>): T? {
        return this.resolveForClass(clazz) { super.a(id, clazz) }
    }

    /**
     * A SavedStateHandle comes from the extras here too, so both lookups answer it the same way.
     */
    override fun <T : Any> d(clazz: KClass<T>): T? {
        return this.resolveForClass(clazz) { super.d(clazz) }
    }

    // A SavedStateHandle is always created from the extras; any other class goes to [resolve].
    private fun <T : Any> resolveForClass(clazz: KClass<T>, resolve: () -> T?): T? =
        if (clazz == SavedStateHandle::class) extras.createSavedStateHandle() as T
        else resolve()
}
