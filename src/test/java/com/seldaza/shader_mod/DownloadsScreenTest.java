/*
 * Tests the downloads history screen. completeDownload reproduces a finished download: enqueue,
 * history record, a successful DownloadManager status and a 1536-byte file. openScreen navigates
 * to the screen and waits for the list to load. The tests check ordering, size text, the title
 * count, single delete, clear-all after confirmation, and what happens for a mod no longer in the
 * catalog. waitFor and completeDownload are static so other test classes can reuse them.
 */
package com.seldaza.shader_mod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.seldaza.shader_mod.data.DownloadFile;
import com.seldaza.shader_mod.data.ModInfo;
import com.seldaza.shader_mod.data.source.DownloadHistoryRepository;
import com.seldaza.shader_mod.data.source.ModsRepository;
import com.seldaza.shader_mod.utils.DownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {
    /** Runs the main looper on until the condition holds, for work the screens hand to other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 250 rounds, each a real 20 ms sleep so background threads can progress, then
        // 100 ms of looper time to run what they posted back; that is about 5 s of wall clock in
        // all.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Rechecking after the loop turns a timeout into an assertion failure instead of a silent
        // return.
        assertTrue(condition.getAsBoolean());
    }

    /** A download as the details screen makes it, completed by DownloadManager, with its file on disk. */
    static DownloadFile completeDownload(Context context, ModInfo item) throws Exception {
        DownloadFile file = new DownloadFile(null, item.getDownloadUrls().get(0));
        long id = DownloadHelper.downloadFile(context, file);
        DownloadHistoryRepository.recordQueued(context, item, file, id);
        DownloadManager manager = context.getSystemService(DownloadManager.class);
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        try (FileOutputStream out = new FileOutputStream(DownloadHelper.getDestinationFile(context, file))) {
            // 1536 bytes is displayed as 1.5 KB, which the first test checks.
            out.write(new byte[1536]);
        }
        // A second of looper time lets work posted by recordQueued finish before the screen opens.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return file;
    }

    private static RecyclerView openScreen(MainActivity activity, int count) throws InterruptedException {
        ShellTest.nav(activity).navigate(R.id.downloadManagerFragment);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.downloadHistoryList);
        // The wait ends only when the expected number of items is listed and the loading view is
        // gone.
        waitFor(() -> list.getAdapter().getItemCount() == count
                && activity.findViewById(R.id.downloadHistoryLoading).getVisibility() == View.GONE);
        return list;
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    @Test
    public void listsCompletedDownloadsNewestFirstAndDeletesOne() throws Exception {
        MainActivity activity = ShellTest.launch();
        ModInfo older = ModsRepository.getItems().get(0);
        // Index 2 completes after index 0, so it is newer and must appear in the top row.
        ModInfo newer = ModsRepository.getItems().get(2);
        DownloadFile olderFile = completeDownload(activity, older);
        completeDownload(activity, newer);

        RecyclerView list = openScreen(activity, 2);
        assertEquals("Downloads (2)", title(activity));
        View top = list.getChildAt(0);
        assertEquals(newer.getTitle(), ((TextView) top.findViewById(R.id.historyTitle)).getText().toString());
        assertEquals("1.5 KB", ((TextView) top.findViewById(R.id.historySize)).getText().toString());

        // The older entry's id is read before the delete, so the check afterwards can confirm that
        // its DownloadManager request was removed too.
        long olderId = DownloadHistoryRepository.loadCompleted(activity).get(1).getDownloadId();
        list.getChildAt(1).findViewById(R.id.historyDelete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Downloads (1)", title(activity));
        assertFalse(DownloadHelper.getDestinationFile(activity, olderFile).exists());
        assertNull(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(olderId));
    }

    @Test
    public void clearAllAfterConfirmationEmptiesTheFolder() throws Exception {
        MainActivity activity = ShellTest.launch();
        completeDownload(activity, ModsRepository.getItems().get(0));
        completeDownload(activity, ModsRepository.getItems().get(1));
        RecyclerView list = openScreen(activity, 2);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.clear_downloads));
        // Clear-all acts only after the confirmation dialog's action button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmationAction).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadHistoryEmpty).getVisibility());
        // Clearing leaves the downloads folder empty, which includes the .metadata entries written
        // on queueing.
        assertEquals(0, DownloadHistoryRepository.downloadsDirectory(activity).list().length);
    }

    @Test
    public void aMissingModToastsAndAFileNoAppTakesShowsTheNotInstalledDialog() throws Exception {
        MainActivity activity = ShellTest.launch();
        // Gone has an id that is not in ModsRepository, so its history row has no details screen
        // to open.
        ModInfo gone = new ModInfo("gone", "Gone pack", new int[]{R.drawable.ic_app}, 3,
                "https://info.example/gone.txt", new String[]{"https://files.example/gone.mcpack"}, "a", "b");
        completeDownload(activity, gone);
        RecyclerView list = openScreen(activity, 1);

        list.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.mod_no_longer_available), ShadowToast.getTextOfLatestToast());

        // With checkActivities on, starting an activity that nothing resolves throws, so no app
        // takes the file and the not-installed dialog is shown.
        shadowOf(activity.getApplication()).checkActivities(true);
        list.getChildAt(0).findViewById(R.id.historyInstall).performClick();
        shadowOf(getMainLooper()).idle();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertNotNull(screen.getChildFragmentManager().findFragmentByTag("MinecraftDontInstallDialog"));
    }
}
