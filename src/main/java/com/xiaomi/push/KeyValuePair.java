/*
 * Immutable name/value pair. The name is required and checked in the constructor, while the value
 * may be null.
 */
package com.xiaomi.push;

public class KeyValuePair
        implements NameValue
{
    private final String name;
    private final String value;

    public KeyValuePair(String name, String value)
    {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public String getValue()
    {
        return this.value;
    }
}
