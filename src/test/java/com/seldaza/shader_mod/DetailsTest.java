/*
 * Tests the details screen and DescriptionRepository. A fixed HTML description is written to the
 * repository's cache file before the screen opens. The tests then check how the screen turns it
 * into children of descriptionContainer, where the native ad card is placed, how spoilers expand,
 * and what appears when there is no copy. The last test runs a loopback HttpServer with a request
 * counter to trace the repository through its fresh, stale and failed-fetch paths.
 */
package com.seldaza.shader_mod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldaza.shader_mod.data.ModInfo;
import com.seldaza.shader_mod.data.description.DescriptionRepository;
import com.seldaza.shader_mod.data.source.ModsRepository;
import com.seldaza.shader_mod.views.DetailNativeAdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * Each part exercises one rendering rule: a heading, bold and inline-colour spans, a list
     * item, and a nested spoiler block whose label becomes a toggle and whose content becomes a
     * hidden body.
     */
    private static final String DESCRIPTION = "<h2>Night sky</h2>"
            + "<p>Bright <b>stars</b> and <span style=\"color:#ff0000\">red</span> sunsets.</p>"
            + "<ul><li>Water reflections</li></ul>"
            + "<div class=\"spoilertag\"><div class=\"accordion\"><h4><label>Install steps</label></h4>"
            + "<div class=\"content\"><p>Import the pack.</p></div></div></div>";

    /** Where DescriptionRepository keeps a URL's copy. */
    private static File cacheFile(String url) throws Exception {
        StringBuilder name = new StringBuilder();
        // The name is the lower-case hex SHA-256 of the URL's UTF-8 bytes plus .html; if this
        // differs from the repository's naming, the seeded copy is never found.
        for (byte part : MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8))) {
            name.append(String.format("%02x", part & 0xff));
        }
        File directory = new File(RuntimeEnvironment.getApplication().getCacheDir(), "descriptions");
        // The folder is created first because a fresh test application may not have it yet.
        directory.mkdirs();
        return new File(directory, name + ".html");
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Searches depth first for any TextView whose text equals the string exactly, at any nesting
     * level.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static LinearLayout openFirstPack(MainActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.contentView);
        list.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        LinearLayout description = activity.findViewById(R.id.descriptionContainer);
        // The description is rendered through work handed to other threads, so the container is
        // polled until it has children.
        DownloadsScreenTest.waitFor(() -> description.getChildCount() > 0);
        return description;
    }

    @Test
    public void openedFromTheCatalogItShowsTheDescriptionAndTheAdCard() throws Exception {
        ModInfo pack = ModsRepository.getItems().get(0);
        // The copy is written just before launch, so it is fresh and the screen needs no network.
        write(cacheFile(pack.getDescriptionUrl()), DESCRIPTION);
        MainActivity activity = ShellTest.launch();
        LinearLayout description = openFirstPack(activity);
        assertEquals(pack.getTitle(), text(activity.findViewById(R.id.detailsTitle)));
        assertEquals(View.GONE, activity.findViewById(R.id.descriptionShimmer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivBurgerBtn).getVisibility());

        assertEquals("Night sky", text(description.getChildAt(0)));
        // The h2 heading becomes its own TextView in the default bold typeface rather than a span
        // inside a paragraph.
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) description.getChildAt(0)).getTypeface());
        Spanned paragraph = (Spanned) ((TextView) description.getChildAt(1)).getText();
        StyleSpan bold = paragraph.getSpans(0, paragraph.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("stars", paragraph.subSequence(paragraph.getSpanStart(bold), paragraph.getSpanEnd(bold)).toString());
        // The inline color:#ff0000 style becomes a ForegroundColorSpan with full alpha,
        // 0xFFFF0000.
        assertEquals(0xFFFF0000, paragraph.getSpans(0, paragraph.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        // The ad card is the third child, between the first paragraph and the list item, so every
        // later index shifts by one.
        DetailNativeAdView card = (DetailNativeAdView) description.getChildAt(2);
        assertFalse(card.isHidden());
        // The card counts as showing an ad when any descendant TextView reads Sponsored.
        assertTrue("the stand-in's native ad shows", shows(card, "Sponsored"));
        assertTrue(text(description.getChildAt(3)).startsWith("• Water reflections"));

        View spoilerTitle = description.getChildAt(4);
        ViewGroup spoilerBody = (ViewGroup) description.getChildAt(5);
        // The spoiler label gets a ▸ prefix and its body starts hidden; the title click then makes
        // the body visible synchronously.
        assertEquals("▸ Install steps", text(spoilerTitle));
        assertEquals(View.GONE, spoilerBody.getVisibility());
        spoilerTitle.performClick();
        assertEquals(View.VISIBLE, spoilerBody.getVisibility());
        assertEquals("Import the pack.", text(spoilerBody.getChildAt(0)));
    }

    @Test
    public void whereAdsMayNotLoadTheCardHidesAtOnce() {
        // No consent is asked before MainActivity starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(((MainApplication) activity.getApplication()).canLoadAds());
        boolean[] hidden = {false};
        // The one-element array lets the lambda record the hide callback. start must both mark the
        // card hidden and call the callback before it returns.
        DetailNativeAdView card = new DetailNativeAdView(activity, () -> hidden[0] = true);
        card.start(activity);
        assertTrue(card.isHidden());
        assertTrue(hidden[0]);
    }

    @Test
    public void withNoCopyAndNoNetworkTheScreenSaysSo() throws Exception {
        MainActivity activity = ShellTest.launch();
        LinearLayout description = openFirstPack(activity);
        // With nothing cached and the fetch failing, the only content is the
        // description_unavailable string.
        assertEquals(activity.getString(R.string.description_unavailable), text(description.getChildAt(0)));
    }

    @Test
    public void repositoryServesAFreshCopyRefetchesAStaleOneAndFallsBackToIt() throws Exception {
        // One-element arrays let the handler lambda read and change the status, body and hit count
        // between loads.
        int[] status = {200};
        int[] hits = {0};
        String[] body = {"first"};
        // Port 0 lets the system choose a free port, which is read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pack", exchange -> {
            hits[0]++;
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + server.getAddress().getPort() + "/pack";
            DescriptionRepository repository = new DescriptionRepository(RuntimeEnvironment.getApplication());
            assertEquals("first", repository.load(url));
            body[0] = "second";
            // The copy written by the first load is new, so the second load returns it without
            // calling the server.
            assertEquals("a fresh copy is served without a fetch", "first", repository.load(url));
            assertEquals(1, hits[0]);

            File copy = cacheFile(url);
            // Backdating the copy by 25 hours makes it stale, so the load refetches. The freshness
            // limit must therefore be under 25 hours.
            copy.setLastModified(System.currentTimeMillis() - 25L * 60 * 60 * 1000);
            assertEquals("second", repository.load(url));
            assertEquals(2, hits[0]);

            // The refetch rewrote the copy and reset its modification time, so it is backdated
            // again before the failing fetch.
            copy.setLastModified(System.currentTimeMillis() - 25L * 60 * 60 * 1000);
            status[0] = 500;
            // A 500 response is a failed fetch, and the stale copy is returned instead; this is
            // the third hit.
            assertEquals("second", repository.load(url));
            assertTrue(copy.delete());
            try {
                repository.load(url);
                throw new AssertionError("a failed fetch with no copy must throw");
            } catch (IOException expected) {
                // Hits reach 4 because the last call still contacted the server; with no copy
                // left, the IOException propagates to the caller.
                assertEquals(4, hits[0]);
            }
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
