/*
 * Holds two collection helpers. One merges collections into an insertion-ordered set without
 * duplicates; the other keeps the non-null scopes that are not ScopeOwner.Root.
 */
package collectionutils

import lists.ScopeList
import scope.ScopeOwner

/**
 * Adds [collection] to [collection1], reusing [collection1] when it already is a LinkedHashSet.
 */
fun <T> mergeCollections(
    collection1: Collection<T>?,
    collection: Collection<T>
): Collection<T>? {
    // Empty or null inputs are returned as they are, without copying.
    if (collection.isEmpty()) return collection1
    if (collection1 == null) {
        return collection
    }
    // A LinkedHashSet is mutated in place; any other type is copied first. For example, [1,2] plus
    // [2,3] gives [1,2,3].
    return if (collection1 is LinkedHashSet<T>) {
        collection1.apply { addAll(collection) }
    } else {
        LinkedHashSet(collection1).apply {
            addAll(collection)
        }
    }
}

fun filterScopes(scopes: Iterable<ScopeOwner?>): ScopeList {
    val result = ScopeList()
    for (scope in scopes) {
        if (scope != null && scope !== ScopeOwner.Root) {
            result.add(scope)
        }
    }
    return result
}
