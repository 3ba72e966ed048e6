/*
 * Pairs an integer id with a string key. Hashing and equality depend on the id alone, so the
 * string does not affect which keys match.
 */
package com.c.d.b.a.a;

import java.io.Serializable;

public final class CacheKey implements Serializable {

    private final int id;
    private final String key;

    public CacheKey(int id, String key) {
        super();
        this.id = id;
        this.key = key;
    }

    public final int getId() {
        return this.id;
    }

    public final String getKey() {
        return this.key;
    }

    @Override
    public final int hashCode() {
        return this.id;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equals;
        if(obj == this) {
            return true;
        }

        // Equality is decided by the id alone. For example, keys (7, "a") and (7, "b") are equal,
        // while (7, "a") and (8, "a") are not.
        if(obj.hashCode() == this.hashCode()) {
            equals = true;
        } else {
            equals = false;
        }

        return equals;
    }
}
