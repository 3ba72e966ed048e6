/*
 * Keeps a persistent index of cached video entries keyed by string, with each entry's data in a
 * UUID-named file under one cache directory. The constructor picks that directory, loads the
 * serialized map from a storage file, purges local files when loading fails, and then zeroes the
 * sizes of entries whose files are gone. Methods here that change the map rewrite the whole index.
 * trimTo and freeSlots shrink the cache by evicting the smallest entries first.
 */
package com.c.d.b.a.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.c.f.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.UUID;

public final class VideoCacheStore {

    /**
     * Orders entries by ascending size, so pollFirst in freeSlots returns the smallest entry.
     */
    private final static class EntrySizeComparator implements Comparator<CacheEntry> {
        private EntrySizeComparator() {
            super();
        }

        @Override
        public final int compare(CacheEntry l, CacheEntry r) {
            // Entries of equal size are ordered by key, so TreeSet keeps each of them.
            int bySize = Long.compare(l.getSize(), r.getSize());
            return bySize != 0 ? bySize : l.getKey().compareTo(r.getKey());
        }
    }

    private final File cacheDir;
    /**
     * Maps each entry key string to its entry. It is written back to storageFile whole on each
     * save.
     */
    private HashMap<String, CacheEntry> entries;
    /**
     * The index always lives in the internal files directory, even when the video files are on
     * external storage.
     */
    private final File storageFile;

    public VideoCacheStore(Context context) {
        super();
        boolean privateCache = true;
        // External storage is used only when it is mounted and the manifest requests
        // WRITE_EXTERNAL_STORAGE.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && VideoCacheStore.hasStoragePermission(context)) {
            privateCache = false;
        }
        File videoDir;
        String mountPath = context.getFilesDir().getAbsolutePath();
        // The subdirectory is named by the package name's hashCode. For example, a hash of 12345
        // gives SPVideoCache/12345 under the chosen root.
        int packageHash = context.getPackageName().hashCode();
        if(privateCache) {
            videoDir = new File(mountPath, "SPVideoCache" + File.separator + packageHash);
            if(!videoDir.exists()) {
                videoDir.mkdirs();
            }
        }
        else {
            mountPath = Environment.getExternalStorageDirectory().toString();
            videoDir = new File(mountPath, "SPVideoCache" + File.separator + packageHash);
            if(!videoDir.exists()) {
                videoDir.mkdirs();
            }
        }

        this.cacheDir = videoDir;
        this.storageFile = new File(context.getFilesDir().getAbsolutePath(), "SPCacheStorage");
        try (FileInputStream fileInput = new FileInputStream(this.storageFile);
             ObjectInputStream objectInput = new ObjectInputStream(fileInput)) {
            this.entries = (HashMap)objectInput.readObject();
        }
        catch(IOException | ClassNotFoundException e) {
            // Any read or class failure, including a missing index file, leaves an empty map and
            // deletes the files in cacheDir, so no file is left without an index entry.
            Logger.warn("SPCacheStore", "Cache storage file was not found, purging the local files...");
            this.entries = new HashMap();
            this.clearFiles();
        }

        this.removeMissingEntries();
    }

    // Resets the size of entries whose local file is gone and saves the index if anything changed.
    private void removeMissingEntries() {
        Iterator<CacheEntry> iterator = this.entries.values().iterator();
        boolean save = false;
        while(true) {
            if(iterator.hasNext()) {
                CacheEntry entry = iterator.next();
                File entryFile = entry.getFile();
                // The entry stays in the map with size 0 instead of being removed. A zero size
                // sorts it first for eviction in freeSlots.
                if(!entryFile.exists()) {
                    Logger.warn("SPCacheStore", "Local file for cache entry " + entry.getKey() + " was removed.");
                    entry.setSize(0);
                    save = true;
                    continue;
                }
            }
            else {
                if(save) {
                    Logger.warn("SPCacheStore", "Saving Cache file.");
                    this.saveIndex();
                }
                break;
            }
        }
    }

    public final CacheEntry getEntry(String key) {
        return this.entries.get(key);
    }

    public final HashMap<String, CacheEntry> getEntries() {
        return this.entries;
    }

    public final CacheEntry getOrCreateEntry(CacheKey cacheKey) {
        CacheEntry entry;
        // An existing key reuses its entry and file. A new key gets a fresh random UUID file name
        // and starts at size 0.
        if(this.entries.containsKey(cacheKey.getKey())) {
            entry = this.entries.get(cacheKey.getKey());
        }
        else {
            String uuid = UUID.randomUUID().toString();
            File file = new File(this.cacheDir, uuid);
            if (!file.isDirectory()) {
                Logger.info("SPCacheStore", "Save in file: " + file.getAbsolutePath());
            } else {
                Logger.info("SPCacheStore", "Video already exists in cache: " + file.getAbsolutePath());
                // If a directory already sits at that path, the new entry is created with a null
                // file.
                file = null;
            }
            entry = new CacheEntry(file, cacheKey.getKey(), 0);
            this.entries.put(cacheKey.getKey(), entry);
        }

        // update runs for both new and existing entries, and the index is saved on every call, so
        // each call costs one full write.
        entry.update(cacheKey);
        this.saveIndex();
        return entry;
    }

    public final void save() {
        this.saveIndex();
    }

    /**
     * Deletes the entry's file and saves the index. It returns false, without writing, when the
     * key is absent.
     */
    private boolean removeEntry(String key) {
        CacheEntry entry = this.entries.remove(key);
        if(entry != null) {
            entry.getFile().delete();
            this.saveIndex();
            return true;
        }

        return false;
    }

    /**
     * Write errors are only logged, so the map in memory can be ahead of the copy on disk.
     */
    private void saveIndex() {
        try (FileOutputStream fileOutput = new FileOutputStream(this.storageFile);
             ObjectOutputStream objOutput = new ObjectOutputStream(fileOutput)) {
            objOutput.writeObject(this.entries);
        }
        catch(IOException e) {
            Logger.error("SPCacheStore", e.getMessage());
        }
    }

    /**
     * Only direct children of cacheDir are deleted.
     */
    private void clearFiles() {
        // listFiles returns null if the directory is missing or unreadable; there is then
        // nothing to delete.
        File[] files = this.cacheDir.listFiles();
        for(int i=0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Evicts down to the given count. For example, with 10 entries and slots 6, it calls
     * freeSlots(4). A negative count, or one that is not below the current size, does nothing.
     */
    public final void trimTo(int slots) {
        if(slots >= 0 && slots < this.entries.size()) {
            Logger.info("SPCacheStore", "Trimming cache to " + slots + " slots");
            this.freeSlots(this.entries.size() - slots);
        }
    }

    public final void freeSlots(int slots) {
        if(slots > 0 && !this.entries.isEmpty()) {
            Logger.info("SPCacheStore", "Freeing up " + slots + " cache slots");
            // The sorted set is a snapshot, so removeEntry changes only the map while the loop
            // drains the set.
            TreeSet<CacheEntry> sortedEntries = new TreeSet<>(new EntrySizeComparator());
            sortedEntries.addAll(this.entries.values());
            int curSlots = slots;
            while(true) {
                CacheEntry entry = sortedEntries.pollFirst();
                if(entry == null || curSlots <= 0) {
                    break;
                }
                // Each eviction saves the index separately. For example, sizes 0, 200 and 500 with
                // slots 2 remove the 0 and 200 entries and write the index twice.
                this.removeEntry(entry.getKey());
                --curSlots;
            }

            Logger.info("SPCacheStore", "Current cache size: " + this.entries.size() + " slots");
        }
    }

    /**
     * Checks only the permissions requested in the manifest. It returns false when none are listed
     * or the package lookup fails.
     */
    private static boolean hasStoragePermission(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if(packageInfo.requestedPermissions != null) {
                String[] permission = packageInfo.requestedPermissions;
                boolean isExternalWrite = false;
                for (String element : permission) {
                    if (element.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        isExternalWrite = true;
                    }
                }
                return isExternalWrite;
            }
            else {
                return false;
            }
        }
        catch(PackageManager.NameNotFoundException e) {
            Logger.error("SPCacheStore", e.getMessage());
            return false;
        }
    }
}
