/*
 * Treats a null collection the same as an empty one.
 */
package com.xiaomi.push;

import java.util.Collection;

public class CollectionUtils
{
    public static <T> boolean isNullOrEmpty(Collection<T> targetCollection)
    {
        return targetCollection == null || targetCollection.isEmpty();
    }
}
