/*
 * Returns a component's root scope, taken from its own registry when it is a RegistryOwner, else
 * from GlobalRegistry's.
 */
package app.koin

import android.content.ComponentCallbacks
import app.inject.component.RegistryOwner
import app.inject.context.GlobalRegistry
import app.inject.scope.ScopeParams

fun ComponentCallbacks.getScope(): ScopeParams =
    (if (this is RegistryOwner) registry() else GlobalRegistry.registry.get())
        .koin()
        .rootScope()
