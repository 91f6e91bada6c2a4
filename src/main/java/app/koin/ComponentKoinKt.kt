/*
 * Picks a component's ModuleRegistry: its own when it is a RegistryOwner, otherwise the one held
 * by GlobalRegistry.
 */
package app.koin

import android.content.ComponentCallbacks
import app.inject.ModuleRegistry
import app.inject.component.RegistryOwner
import app.inject.context.GlobalRegistry

fun ComponentCallbacks.resolveKoin(): ModuleRegistry = when (this) {
    is RegistryOwner -> this.registry()
    else -> GlobalRegistry.registry.get()
}
