/*
 * Checks the content provider that hands exported match text to other apps. A file written into
 * the app's cache directory is read back through a content URI under the provider's authority,
 * with the type text/plain. A URI whose name climbs out of the cache with an encoded ../ must fail
 * with FileNotFoundException, even though the target file exists.
 */
package com.sysalin.bgnjonline;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SavedMatchProviderTest {

    @Test
    public void servesAnExportedMatchFromTheCacheByName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority that the URIs below use; without it the
        // resolver finds no provider for them.
        Robolectric.setupContentProvider(SavedMatchProvider.class, "com.sysalin.bgnjonline.savedMatchProvider");
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "match.txt"))) {
            out.write("1-1: 31".getBytes("UTF-8"));
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.sysalin.bgnjonline.savedMatchProvider/match.txt");

        try (InputStream in = resolver.openInputStream(uri)) {
            byte[] data = new byte[64];
            // The test expects a single read to return all seven bytes; the 64-byte buffer is
            // larger than the content.
            assertEquals("1-1: 31", new String(data, 0, in.read(data), "UTF-8"));
        }
        assertEquals("text/plain", resolver.getType(uri));
    }

    @Test(expected = FileNotFoundException.class)
    public void aNameOutsideTheCacheIsNotServed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SavedMatchProvider.class, "com.sysalin.bgnjonline.savedMatchProvider");
        // The target file is created first, so the exception comes from the provider refusing the
        // path and not from a missing file.
        new FileOutputStream(new File(context.getFilesDir(), "gamestateV1.bin")).close();

        context.getContentResolver().openInputStream(Uri.parse("content://com.sysalin.bgnjonline.savedMatchProvider/..%2Ffiles%2FgamestateV1.bin")).close();
    }
}
