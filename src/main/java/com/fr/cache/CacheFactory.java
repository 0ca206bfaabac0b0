package com.fr.cache;

import com.fr.file.CacheManager;

/**
 * Holds the cache settings of the server, registered by the started module.
 */
public class CacheFactory {

    private static final CacheFactory INSTANCE = new CacheFactory();

    /**
     * Null until a module registers a provider.
     */
    private CacheManager cacheProvider;

    private CacheFactory() {
    }

    public static CacheFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the cache settings; a later registration replaces the earlier one.
     */
    public void registerCacheProvider(CacheManager provider) {
        // There is no null check, so registering null clears the provider.
        this.cacheProvider = provider;
    }
}
