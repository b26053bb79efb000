/*
 * Follows one download end to end from the details screen. Clicking the variant row first shows a
 * cached interstitial, and only dismissing it enqueues the DownloadManager request to the helper's
 * destination file and writes one history metadata entry. The shadow request is then driven
 * through running and successful states while the row's status text is polled, and the finished
 * file is opened in the game's package. A resume then brings the review dialog, and after it is
 * declined, a later successful download does not bring it back.
 */
package com.seldaza.shader_mod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.seldaza.shader_mod.data.DownloadFile;
import com.seldaza.shader_mod.data.ModInfo;
import com.seldaza.shader_mod.data.source.DownloadHistoryRepository;
import com.seldaza.shader_mod.data.source.ModsRepository;
import com.seldaza.shader_mod.review.ReviewFlowController;
import com.seldaza.shader_mod.utils.DownloadHelper;
import com.seldaza.shader_mod.utils.LocalStorage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {
    @Test
    public void aChosenFileIsDownloadedAfterTheAdThenOpensInTheGameAndBringsTheReviewPrompt() throws Exception {
        ActivityController<MainActivity> controller = ShellTest.start();
        MainActivity activity = controller.get();
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        ModInfo pack = ModsRepository.getItems().get(0);
        // LocalStorage keys ids by URL alone, so this file with a null name finds the id the
        // screen stored for the same URL.
        DownloadFile file = new DownloadFile(null, pack.getDownloadUrls().get(0));
        File destination = DownloadHelper.getDestinationFile(activity, file);

        ((RecyclerView) activity.findViewById(R.id.contentView)).getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.detailsDownload).performClick();
        shadowOf(getMainLooper()).idle();
        // The details fragment is the nav host's primary navigation fragment, and the variant
        // sheet is a child dialog of it, found by tag.
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        Dialog sheet = ((DialogFragment) details.getChildFragmentManager().findFragmentByTag("DownloadVariantDialog")).getDialog();
        View row = sheet.findViewById(R.id.variantRow);
        TextView status = sheet.findViewById(R.id.variantStatus);
        // The baseline request count shows that the row click enqueues nothing until the ad is
        // dismissed.
        int requests = shadowOf(manager).getRequestCount();

        row.performClick();
        shadowOf(getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue("the cached interstitial shows first", ad.isShowing() && ad != sheet);
        assertEquals(requests, shadowOf(manager).getRequestCount());
        ad.dismiss();
        shadowOf(getMainLooper()).idle();
        assertEquals(requests + 1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(LocalStorage.getDownloadId(activity, file));
        assertEquals(Uri.fromFile(destination), shadowOf(request).getDestination());
        // Queuing writes exactly one entry into the .metadata folder inside the downloads
        // directory.
        assertEquals(1, new File(DownloadHistoryRepository.downloadsDirectory(activity), ".metadata").list().length);

        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(1000);
        shadowOf(request).setBytesSoFar(420);
        // 420 of 1000 bytes gives 42%, which appears once the screen's polling reads the running
        // status.
        DownloadsScreenTest.waitFor(() -> "Downloading 42%".equals(status.getText().toString()));

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The destination is filled the way DownloadManager would fill it, so the finished
        // download has a real file to open.
        try (FileOutputStream out = new FileOutputStream(destination)) {
            out.write(new byte[1000]);
        }
        DownloadsScreenTest.waitFor(() -> status.getText().toString().endsWith("Ready to install") && row.isEnabled());

        // Registering the game for content URIs makes the next row click launch the game's package
        // instead of starting a download.
        DownloadPlumbingTest.installGame(activity);
        row.performClick();
        assertEquals("com.mojang.minecraftpe", shadowOf(activity).getNextStartedActivity().getPackage());

        // Pausing and resuming is what triggers the review check for the tracked successful
        // download.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        DialogFragment review = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DownloadReviewDialog");
        assertNotNull(review);
        review.getDialog().findViewById(R.id.reviewNope).performClick();
        shadowOf(getMainLooper()).idle();

        // A second download is enqueued and marked successful directly on the shadow, then
        // tracked; after the decline, the next resume must not add the review dialog again.
        long next = manager.enqueue(new DownloadManager.Request(Uri.parse("https://files.example/next.mcpack")));
        shadowOf(shadowOf(manager).getRequest(next)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ReviewFlowController.trackDownload(activity, next);
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DownloadReviewDialog"));
    }
}
