/*
 * Drives the app under Robolectric the way a person would. start builds and shows MainActivity,
 * tap clicks a view, and the readers return rows, titles, the popup on screen and the alert on
 * screen. Every action ends by idling the main looper, so work the activity posts has run before a
 * test looks. wait advances the looper clock instead, so work posted with a delay fires once its
 * time has come.
 */
package com.norronex.forallah.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a person sees and touches on the phone, for the tests. */
final class Ui {
    private Ui() {
    }

    static MainActivity start() {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views exist and are laid out when callers look them up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void tap(MainActivity activity, int id) {
        tap(activity.findViewById(id));
    }

    static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    static View row(MainActivity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        idle();
        // getChildAt counts from the first visible row, so the position is shifted by it. A row
        // outside the visible range gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static TextView title(View row) {
        return row.findViewById(R.id.lstTitle);
    }

    static List<String> titles(MainActivity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter instead of read from the screen, so rows
            // outside the visible area are counted too.
            titles.add(title(list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return titles;
    }

    /** The content of the popup window on screen, or null. */
    static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    /** Reads the title of the alert on screen and closes it; null if none is shown. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // The dialog is dismissed before its title is read, so a second call gives null until
        // another alert appears.
        dialog.dismiss();
        return shadowOf(dialog).getTitle().toString();
    }
}
