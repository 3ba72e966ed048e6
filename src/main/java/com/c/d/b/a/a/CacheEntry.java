package com.c.d.b.a.a;

import java.io.File;
import java.io.Serializable;
import java.util.HashSet;

/**
 * One cached video: its local file, the key it is stored under, its size, and the cache keys that
 * asked for it.
 */
public final class CacheEntry implements Serializable {

    private final File file;
    private final String key;
    private long size;
    /**
     * A set, so a key recorded twice is kept once. That rests on CacheKey's equals and hashCode.
     */
    private final HashSet<CacheKey> cacheKeys = new HashSet<>();

    public CacheEntry(File file, String key, long size) {
        super();
        this.file = file;
        this.key = key;
        this.size = size;
    }

    public final File getFile() {
        return this.file;
    }

    public final String getKey() {
        return this.key;
    }

    public final long getSize() {
        return this.size;
    }

    /**
     * Only size and the key set change after construction; file and key are final.
     */
    public final void setSize(long size) {
        this.size = size;
    }

    public final void update(CacheKey cacheKey) {
        this.cacheKeys.add(cacheKey);
    }
}
