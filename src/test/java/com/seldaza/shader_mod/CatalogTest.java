/*
 * Checks the catalog list. The adapter holds every ModsRepository entry, the first row shows that
 * entry's title, and a tap navigates to the details destination with the entry's id as the itemId
 * argument. The search field filters titles without regard to case, and an empty query restores
 * the full list.
 */
package com.seldaza.shader_mod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.seldaza.shader_mod.data.ModInfo;
import com.seldaza.shader_mod.data.source.ModsRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    @Test
    public void listShowsEveryEntryAndATapOpensItsDetails() {
        MainActivity activity = ShellTest.launch();
        RecyclerView list = activity.findViewById(R.id.contentView);
        assertEquals(ModsRepository.getItems().size(), list.getAdapter().getItemCount());
        // Pinning 132 means any change to the number of repository entries also fails this check.
        assertEquals(132, list.getAdapter().getItemCount());
        ModInfo first = ModsRepository.getItems().get(0);
        assertEquals(first.getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.modTitle)).getText().toString());

        list.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        NavController nav = ShellTest.nav(activity);
        assertEquals(R.id.modDetailsFragment, nav.getCurrentDestination().getId());
        assertEquals(first.getId(), nav.getCurrentBackStackEntry().getArguments().getString("itemId"));
    }

    @Test
    public void searchKeepsMatchingTitlesIgnoringCaseAndClearingShowsAll() {
        MainActivity activity = ShellTest.launch();
        RecyclerView list = activity.findViewById(R.id.contentView);
        EditText search = activity.findViewById(R.id.etSearch);

        // The count is read straight after setText with no looper idle, so filtering must happen
        // synchronously. The lower-case query must match exactly two titles.
        search.setText("bslb");
        assertEquals(2, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(132, list.getAdapter().getItemCount());
    }
}
