package com.xiaomi.push;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The parsers of extension elements, by element name and namespace.
 */
public class ProviderRegistry {
    private static final ProviderRegistry instance = new ProviderRegistry();
    private final ConcurrentHashMap<String, Object> providers = new ConcurrentHashMap<>();

    public static ProviderRegistry getInstance() {
        return instance;
    }

    /**
     * A later provider for the same element and namespace replaces the earlier one.
     */
    public void addProvider(String elementName, String namespace, Object provider) {
        providers.put("<" + elementName + "/><" + namespace + "/>", provider);
    }
}
