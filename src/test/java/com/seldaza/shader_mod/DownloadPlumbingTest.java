/*
 * Unit tests of the download helpers below the UI, sharing one DownloadFile whose URL ends in a
 * percent-encoded name. They cover MD5 output, where DownloadHelper places the file, and how its
 * snapshot moves between states based on the stored DownloadManager id and the file on disk. They
 * also cover how recordQueued builds a history entry with a thumbnail, and how
 * DownloadedFileOpener passes the file through the FileProvider. installGame is also used by the
 * download flow test.
 */
package com.seldaza.shader_mod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.seldaza.shader_mod.data.DownloadFile;
import com.seldaza.shader_mod.data.DownloadHistoryItem;
import com.seldaza.shader_mod.data.source.DownloadHistoryRepository;
import com.seldaza.shader_mod.data.source.ModsRepository;
import com.seldaza.shader_mod.utils.DownloadHelper;
import com.seldaza.shader_mod.utils.DownloadHelper.DownloadingState;
import com.seldaza.shader_mod.utils.DownloadedFileOpener;
import com.seldaza.shader_mod.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadPlumbingTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The %20 in the URL checks that the destination name is decoded, giving My Pack.mcpack.
     */
    private final DownloadFile file = new DownloadFile("Pack", "https://files.example/mods/My%20Pack.mcpack");

    private void writeDestination(int bytes) throws Exception {
        File destination = DownloadHelper.getDestinationFile(context, file);
        // The parent folder is created first because a fresh test application may not have it.
        destination.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(destination)) {
            out.write(new byte[bytes]);
        }
    }

    /** Makes the game's package take the files the app opens. */
    static void installGame(Context context) throws Exception {
        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/octet-stream");
        packageManager.addIntentFilterForActivity(game, filter);
    }

    @Test
    public void md5IsLowerCaseHexOfTheUtf8Bytes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.generate("abc"));
        // The é input checks that the string's multi-byte UTF-8 encoding is what gets hashed.
        assertEquals("66ddcd97cfdeabb2f6fb8a999b4bc76f", MD5.generate("\u00e9"));
    }

    @Test
    public void destinationIsTheUrlFileNameInTheHistoryFolder() {
        File destination = DownloadHelper.getDestinationFile(context, file);
        assertEquals(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), destination.getParentFile());
        assertEquals("My Pack.mcpack", destination.getName());
    }

    @Test
    public void snapshotFollowsTheStoredDownloadAndCountsACompleteFileWithNoneAsDownloaded() throws Exception {
        assertEquals(DownloadingState.NotDownloaded, DownloadHelper.getSnapshot(context, file).getState());
        // With no stored id, a zero-byte file stays NotDownloaded, so an empty leftover never
        // counts as done.
        writeDestination(0);
        assertEquals("an empty file is not complete",
                DownloadingState.NotDownloaded, DownloadHelper.getSnapshot(context, file).getState());

        writeDestination(10);
        // With no stored id, a non-empty file counts as Downloaded and is handed out as the
        // destination file itself.
        assertEquals(DownloadingState.Downloaded, DownloadHelper.getSnapshot(context, file).getState());
        assertEquals(DownloadHelper.getDestinationFile(context, file), DownloadHelper.getDownloadedFile(context, file));

        DownloadManager manager = context.getSystemService(DownloadManager.class);
        // An unrelated request is queued first, so the id checked below comes from the helper's
        // own enqueue.
        manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://files.example/")));
        long id = DownloadHelper.downloadFile(context, file);
        assertTrue(id > 0);
        // Starting a download deletes the complete file already at the destination.
        assertTrue("a stale file is replaced", !DownloadHelper.getDestinationFile(context, file).exists());
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals(android.net.Uri.fromFile(DownloadHelper.getDestinationFile(context, file)), shadowOf(request).getDestination());

        // Once an id is stored, the state comes from DownloadManager: 512 of 1024 bytes gives
        // progress 50, even though a file exists on disk.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(1024);
        shadowOf(request).setBytesSoFar(512);
        writeDestination(512);
        DownloadHelper.DownloadSnapshot running = DownloadHelper.getSnapshot(context, file);
        assertEquals(DownloadingState.Downloading, running.getState());
        assertEquals(50, running.getProgress());
        assertNull("a partial file is not handed out", DownloadHelper.getDownloadedFile(context, file));

        // A failed status outweighs the partial file still on disk.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        assertEquals(DownloadingState.Failed, DownloadHelper.getSnapshot(context, file).getState());
    }

    @Test
    public void recordQueuedDecodesTheThumbnailFromTheCatalogDrawable() throws Exception {
        writeDestination(10);
        // Id 7 is arbitrary and is read back from the history item. The thumbnail is written
        // later, so the next line polls until its file is set.
        DownloadHistoryRepository.recordQueued(context, ModsRepository.getItems().get(0), file, 7);
        DownloadsScreenTest.waitFor(() -> DownloadHistoryRepository.loadCompleted(context).get(0).getThumbnailFile() != null);
        DownloadHistoryItem item = DownloadHistoryRepository.loadCompleted(context).get(0);
        assertNotNull(BitmapFactory.decodeFile(item.getThumbnailFile().getPath()));
        assertEquals(7, item.getDownloadId());
    }

    @Test
    public void openerHandsTheFileToTheGameFirstThroughTheProvider() throws Exception {
        writeDestination(10);
        MainActivity activity = ShellTest.launch();
        File downloaded = DownloadHelper.getDownloadedFile(context, file);
        // Without the game installed, the file still opens. The URI uses the app's FileProvider
        // authority, the downloads path and the encoded name, and the intent names no package.
        assertEquals(DownloadedFileOpener.Result.Opened, DownloadedFileOpener.open(activity, downloaded, file.getFileName()));
        Intent any = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.seldaza.shader_mod.fileprovider/downloads/My%20Pack.mcpack", any.getDataString());
        assertNull(any.getPackage());

        // Once the game can take the intent, the opener targets its package directly.
        installGame(context);
        assertEquals(DownloadedFileOpener.Result.Opened, DownloadedFileOpener.open(activity, downloaded, file.getFileName()));
        assertEquals("com.mojang.minecraftpe", shadowOf(activity).getNextStartedActivity().getPackage());
        // Idling runs any main-looper work the openings posted before the test ends.
        shadowOf(getMainLooper()).idle();
    }
}
