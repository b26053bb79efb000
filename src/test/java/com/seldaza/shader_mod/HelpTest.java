/*
 * Robolectric test that opens the help screen through the navigation controller and checks both
 * help texts. The first text must carry two colour spans and the second two bold typeface spans,
 * each over the expected string resource.
 */
package com.seldaza.shader_mod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    @Test
    public void helpShowsBothTextsWithTheirColouredAndBoldParts() {
        MainActivity activity = ShellTest.launch();
        ShellTest.nav(activity).navigate(R.id.helpFragment);
        // Runs the queued navigation on the main looper so that the help fragment's views exist
        // before they are looked up.
        shadowOf(getMainLooper()).idle();

        Spanned first = (Spanned) ((TextView) activity.findViewById(R.id.help_description_1)).getText();
        assertEquals(activity.getString(R.string.help_description_1), first.toString());
        // The spans are matched by index: colours[0] must cover part 1 in red, and colours[1] must
        // cover part 2 in 0xFFFF4E00.
        ForegroundColorSpan[] colours = first.getSpans(0, first.length(), ForegroundColorSpan.class);
        assertEquals(2, colours.length);
        assertSpan(first, colours[0], activity.getString(R.string.help_description_colored_part_1));
        assertEquals(Color.RED, colours[0].getForegroundColor());
        assertSpan(first, colours[1], activity.getString(R.string.help_description_colored_part_2));
        assertEquals(0xFFFF4E00, colours[1].getForegroundColor());

        Spanned second = (Spanned) ((TextView) activity.findViewById(R.id.help_description_2)).getText();
        CalligraphyTypefaceSpan[] bold = second.getSpans(0, second.length(), CalligraphyTypefaceSpan.class);
        assertEquals(2, bold.length);
        assertSpan(second, bold[0], activity.getString(R.string.help_description_2_colored_part_1));
        assertSpan(second, bold[1], activity.getString(R.string.help_description_2_colored_part_2));
    }

    /**
     * Cuts the text out between the span's start and end and compares it with the expected part,
     * so a span that is shifted, too short or too long fails.
     */
    private static void assertSpan(Spanned text, Object span, String part) {
        assertEquals(part, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
    }
}
