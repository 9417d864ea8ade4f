/*
 * Checks what a first start without a purchase shows: the tab tagged tabdic, all 21 phrases, the
 * first three in order, and only the first five rows usable.
 */
package com.norronex.forallah.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsUnlicensedOnCategoriesWithFirstFiveRowsOpen() {
        MainActivity activity = Ui.start();

        assertEquals("tabdic", ((TabHost) activity.findViewById(R.id.tabHost)).getCurrentTabTag());
        List<String> titles = Ui.titles(activity, R.id.list);
        assertEquals(21, titles.size());
        assertEquals(Arrays.asList("Hello", "Good morning", "Thank you"), titles.subList(0, 3));
        // Rows 0 to 4 have black titles. Row 5 is red, with its favourite and play controls
        // disabled, so the boundary is checked on both sides.
        for (int i = 0; i < 5; i++) {
            assertEquals(0xFF000000, Ui.title(Ui.row(activity, R.id.list, i)).getCurrentTextColor());
        }
        View sixth = Ui.row(activity, R.id.list, 5);
        assertEquals(0xFFFF0000, Ui.title(sixth).getCurrentTextColor());
        assertFalse(sixth.findViewById(R.id.lstFav).isEnabled());
        assertFalse(sixth.findViewById(R.id.btnPlay).isEnabled());
        assertTrue(Ui.row(activity, R.id.list, 4).findViewById(R.id.btnPlay).isEnabled());
        // The search box is disabled on this unlicensed start.
        assertFalse(activity.findViewById(R.id.editText).isEnabled());
    }
}
