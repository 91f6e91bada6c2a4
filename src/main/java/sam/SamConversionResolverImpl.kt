package sam

import storage.StorageManager

public class SamConversionResolverImpl(
    storageManager: StorageManager,
    private val samWithReceiverResolvers: Iterable<*>
) : SamConversionResolver {
    /**
     * Each resolver gets its own cache, made by the supplied storage manager.
     */
    private val cache = storageManager.createCache()
}
