/*
 * Allows a class on the definition, registers the definition under a key built from that class,
 * and returns the callback for chaining.
 */
package app.di

import definitions.RouteCallback
import definitions.buildKey
import kotlin.reflect.KClass

fun RouteCallback.registerClass(clazz: KClass<out Any>): RouteCallback {
    definition.config.allowedClasses += clazz
    router.register(buildKey(clazz, definition.config.group, definition.config.path), definition)
    return this
}
