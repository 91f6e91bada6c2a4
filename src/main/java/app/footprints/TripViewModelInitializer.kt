/*
 * Supplies MapViewModel through Koin as a lazy initializer. Each call to invoke resolves the view
 * model in the store of the owner returned by ownerProducer, using the given qualifier, the
 * fragment's Koin scope and the produced parameters.
 */
package app.footprints

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import app.map2.MapViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TripViewModelInitializer(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parametersProducer: () -> ParametersHolder
) : () -> MapViewModel {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): MapViewModel {
        val viewModelStore = ownerProducer.invoke().viewModelStore
        // When no extras producer is given, the fragment's default creation extras are used.
        val defaultExtras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(MapViewModel::class, viewModelStore, null, defaultExtras, qualifier, fragment.getKoinScope(), parametersProducer)
    }
}
