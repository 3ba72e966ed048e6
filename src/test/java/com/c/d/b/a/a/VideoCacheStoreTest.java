/*
 * Robolectric tests for VideoCacheStore. Entries are created per key, saved and read back by a new
 * store; an entry whose file is absent comes back with size zero. Trimming and freeing slots
 * remove the smallest entries first, even when sizes tie. A cache folder that cannot be created
 * leaves the store empty.
 */
package com.c.d.b.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void entriesAreSavedAndFoundAgainAndMissingFilesLoseTheirSize() throws Exception {
        VideoCacheStore store = new VideoCacheStore(context);
        CacheEntry kept = store.getOrCreateEntry(new CacheKey(1, "http://v/1"));
        CacheEntry lost = store.getOrCreateEntry(new CacheKey(2, "http://v/2"));
        // The same key yields the same entry instance, not a second one.
        assertTrue(kept == store.getOrCreateEntry(new CacheKey(1, "http://v/1")));
        // Only the kept entry gets a real 7-byte file; the lost entry has none, which is why its
        // saved size of 9 reads back as 0.
        try (FileOutputStream out = new FileOutputStream(kept.getFile())) {
            out.write(new byte[7]);
        }
        kept.setSize(7);
        lost.setSize(9);
        store.save();

        // A fresh store built on the same context reads what save wrote.
        VideoCacheStore reopened = new VideoCacheStore(context);
        assertEquals(2, reopened.getEntries().size());
        assertEquals(kept.getFile(), reopened.getEntry("http://v/1").getFile());
        assertEquals(7, reopened.getEntry("http://v/1").getSize());
        assertEquals(0, reopened.getEntry("http://v/2").getSize());
    }

    @Test
    public void trimmingRemovesTheSmallestEntriesEvenWhenSizesTie() {
        VideoCacheStore store = new VideoCacheStore(context);
        // Four entries sized 5, 0, 0 and 9. trimTo(5) removes nothing from four entries. trimTo(2)
        // drops the two zero-sized k1 and k2, leaving k0 and k3, and freeSlots(1) then drops k0,
        // the smaller of those two.
        long[] sizes = {5, 0, 0, 9};
        for (int i = 0; i < sizes.length; i++) {
            store.getOrCreateEntry(new CacheKey(i, "k" + i)).setSize(sizes[i]);
        }
        store.trimTo(5);
        assertEquals(4, store.getEntries().size());

        store.trimTo(2);
        assertEquals(new HashSet<>(Arrays.asList("k0", "k3")), store.getEntries().keySet());
        store.freeSlots(1);
        assertEquals(new HashSet<>(Arrays.asList("k3")), store.getEntries().keySet());
    }

    @Test
    public void aCacheFolderThatCannotBeMadeLeavesAnEmptyStore() throws Exception {
        // Write access is declared and the card is mounted, but the folder cannot be made there.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .requestedPermissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The storage is reported as mounted and writable, but the external directory is set to a
        // temporary plain file, so no folder can be made under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", null).toPath());
        assertTrue(new VideoCacheStore(context).getEntries().isEmpty());
    }
}
