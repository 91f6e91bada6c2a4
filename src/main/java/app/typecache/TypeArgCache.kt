/*
 * Memoizes serializer lookups by class and then by type-argument list, storing each outcome as a
 * Result.
 */
package app.typecache

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass
import kotlin.reflect.KType

private class TypeArgCache(
    private val computeFn: (KClass<*>, List<KType>) -> KSerializer<out Any?>,
) : TypeResolver {

    private val cache = ConcurrentHashMap<Class<*>, ResolvedTypes>()

    override fun resolve(key: KClass<*>, types: List<KType>): Result<KSerializer<out Any?>> {
        val cacheKey = key.java
        // The outer map is keyed by Java class; each KType is wrapped in a TypeArgKey for the
        // inner key.
        val resolvedTypes = cache.getOrPut(cacheKey) { ResolvedTypes() }
        val typeList = types.map { type -> TypeArgKey(type) }
        // Failures are cached as well, so a failing computation is not retried
        return resolvedTypes.map.getOrPut(typeList) { runCatching { computeFn(key, types) } }
    }

}
