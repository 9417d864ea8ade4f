/*
 * Drives the phrase screens through Ui and checks what shows. Category buttons switch to a
 * filtered tab, and a row tap opens a popup with the phrase, its translation, a favourite toggle
 * and a play button. Favourites survive a second activity, and the play buttons work through the
 * activity's single player field. The settings and about buttons start outgoing intents, and back
 * steps out from popup to tab to quit. Each test starts its own MainActivity, and every Ui.tap
 * idles the looper, so the checks that follow see the finished result.
 */
package com.norronex.forallah.ebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhraseTest {
    @Test
    public void categoryButtonShowsOnlyThatChaptersPhrases() {
        MainActivity activity = Ui.start();
        Ui.tap(activity, R.id.btnBank);

        // Ui.tap has already idled the looper, so the tab switch and the refilled list are
        // complete before these checks.
        assertEquals("tabfnd", ((TabHost) activity.findViewById(R.id.tabHost)).getCurrentTabTag());
        assertEquals(Arrays.asList("I want to open an account", "Where is the cash machine?"),
                Ui.titles(activity, R.id.list));
    }

    @Test
    public void openRowShowsPhraseInPopupAndRedRowOpensBuyWindow() {
        MainActivity activity = Ui.start();
        Ui.tap(Ui.row(activity, R.id.list, 1), R.id.lstDicItem);

        View popup = Ui.popup();
        assertEquals("Good morning", ((TextView) popup.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("صباح الخير", ((TextView) popup.findViewById(R.id.txtDic)).getText().toString());
        // Chapter 5 takes the first category picture, the brown "General" one.
        BitmapDrawable picture = (BitmapDrawable) popup.findViewById(R.id.imgtype).getBackground();
        // Reads a single pixel 10 from the left edge, halfway down the category picture.
        assertEquals(0xFF5D4037, picture.getBitmap().getPixel(10, picture.getBitmap().getHeight() / 2));

        // The dismiss button and a tap on the popup background both close the popup. Ui.popup then
        // gives null because the latest popup is no longer showing.
        Ui.tap(popup, R.id.dismiss);
        assertNull(Ui.popup());

        Ui.tap(Ui.row(activity, R.id.list, 2), R.id.lstDicItem);
        Ui.tap(Ui.popup(), R.id.popup_bg);
        assertNull(Ui.popup());

        // Row 5 is the first red row, and its popup carries the store button.
        Ui.tap(Ui.row(activity, R.id.list, 5), R.id.lstDicItem);
        assertNotNull(Ui.popup().findViewById(R.id.btnStore));
    }

    @Test
    public void favouritesFlipAndOutliveTheActivity() {
        MainActivity activity = Ui.start();
        // Row 0 is favourited from the list and row 1 from its popup toggle. Row 2 is toggled
        // twice, so it ends up off. The favourites tab must therefore list only the first two, in
        // list order.
        Ui.tap(Ui.row(activity, R.id.list, 0), R.id.lstFav);
        Ui.tap(Ui.row(activity, R.id.list, 1), R.id.lstDicItem);
        ToggleButton popupFav = Ui.popup().findViewById(R.id.lstFav2);
        assertFalse(popupFav.isChecked());
        Ui.tap(popupFav);
        Ui.tap(Ui.row(activity, R.id.list, 2), R.id.lstFav);
        Ui.tap(Ui.row(activity, R.id.list, 2), R.id.lstFav);

        ((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTab(2);
        assertEquals(Arrays.asList("Hello", "Good morning"), Ui.titles(activity, R.id.listfav));

        // A new activity still lists both favourites and shows row 0 checked, so favourites are
        // kept outside the activity.
        MainActivity again = Ui.start();
        ((TabHost) again.findViewById(R.id.tabHost)).setCurrentTab(2);
        assertEquals(Arrays.asList("Hello", "Good morning"), Ui.titles(again, R.id.listfav));
        assertTrue(((ToggleButton) Ui.row(again, R.id.list, 0).findViewById(R.id.lstFav)).isChecked());

        // Unchecking a row on the favourites tab removes it from that list, while the other
        // favourite stays.
        Ui.tap(Ui.row(again, R.id.listfav, 0), R.id.lstFav);
        ((TabHost) again.findViewById(R.id.tabHost)).setCurrentTab(2);
        assertEquals(Collections.singletonList("Good morning"), Ui.titles(again, R.id.listfav));
    }

    @Test
    public void playButtonsPlayThePhrasesSound() {
        // Every media source gets a 500 ms duration and no preparation delay. The shadow player
        // can therefore start at once and completes after Ui.wait(500).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
        MainActivity activity = Ui.start();

        Ui.tap(Ui.row(activity, R.id.list, 2), R.id.btnPlay);
        // Row 2 plays sn_3 and row 1 plays sn_2, so sound resources are numbered from 1 while rows
        // count from 0.
        assertEquals(R.raw.sn_3, shadowOf(activity.player).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());

        MediaPlayer first = activity.player;
        Ui.tap(Ui.row(activity, R.id.list, 1), R.id.lstDicItem);
        Ui.tap(Ui.popup(), R.id.btnPlay2);
        // Starting a second sound ends the first player, which the shadow reports as END. The
        // player field then holds a new player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.raw.sn_2, shadowOf(activity.player).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());

        MediaPlayer second = activity.player;
        Ui.wait(500);
        // Once the 500 ms clip completes, the player is ended and the field is cleared to null.
        assertNull(activity.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void sendButtonMailsSubjectAndBodyToSupport() {
        MainActivity activity = Ui.start();
        ((TextView) activity.findViewById(R.id.emailSubject)).setText("Audio");
        ((TextView) activity.findViewById(R.id.emailBody)).setText("No sound");
        // The send button is taken as the third child of the settings tab, so reordering that
        // layout breaks this test.
        Ui.tap(((ViewGroup) activity.findViewById(R.id.tabsettings)).getChildAt(2));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser, so its action, recipient, subject and body are
        // read from the inner EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"support@publisher.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Audio", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("No sound", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutButtonsOpenTheirPages() {
        MainActivity activity = Ui.start();
        int[] buttons = {R.id.btnweb, R.id.btntwitter, R.id.btninst};
        String[] pages = {"http://www.publisher.example/", "https://twitter.com/example_publisher",
                "http://instagram.com/example_publisher"};
        // getNextStartedActivity consumes one started intent per tap, so buttons and pages must
        // stay aligned index by index.
        for (int i = 0; i < buttons.length; i++) {
            Ui.tap(activity, buttons[i]);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
    }

    @Test
    public void backClosesPopupThenReturnsToCategoriesThenAsksToQuit() {
        MainActivity activity = Ui.start();
        TabHost tabs = activity.findViewById(R.id.tabHost);
        Ui.tap(activity, R.id.btnGeneral);
        Ui.tap(Ui.row(activity, R.id.list, 0), R.id.lstDicItem);

        // With the popup open over tab 4, back closes only the popup and leaves the tab as it is.
        activity.onBackPressed();
        assertNull(Ui.popup());
        assertEquals(4, tabs.getCurrentTab());

        // Waiting 5000 ms brings up the popup that appears after start, and back closes it the
        // same way without changing the tab.
        Ui.wait(5000);
        assertNotNull(Ui.popup());
        activity.onBackPressed();
        assertNull(Ui.popup());
        assertEquals(4, tabs.getCurrentTab());

        // With no popup showing, back goes from tab 4 to the categories tab at index 3.
        activity.onBackPressed();
        assertEquals(3, tabs.getCurrentTab());

        // On the categories tab, back asks before quitting. The negative button keeps the activity
        // running, and the positive one finishes it.
        activity.onBackPressed();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        Ui.tap(question.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Ui.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
