package taldevo

import storage.StorageManager

public class TaldeVoHolder(
    storageManager: StorageManager,
    private val samWithReceiverResolvers: Iterable<*>
) : TaldeVo {
    /**
     * Each holder gets its own cache, made by the supplied storage manager.
     */
    private val cache = storageManager.createCache()
}
