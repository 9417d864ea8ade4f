/*
 * Walks the buy window through its mobile flow: wait for the window, choose mobile, enter a
 * number, get a code by SMS, send it back, and read the alert each step leaves. OperatorGateway
 * answers the app's requests. Tests open it in try-with-resources so its port is released before
 * the next test, and a test without it sees the failure path. A successful purchase is checked
 * through row colours, the search box and the absent buy window, in the same or a fresh activity.
 */
package com.norronex.forallah.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import billing.OperatorGateway;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Starts with 971, the prefix getCode accepts. It is also the key under which the gateway
     * keeps the SMS and the paid flag.
     */
    private static final String NUMBER = "971501234567";

    private static int shown(View window, int id) {
        return window.findViewById(id).getVisibility();
    }

    /** Waits for the buy window, chooses "by mobile", types the number and asks for the code. */
    private static View getCode(String number) {
        // The buy window shows 5000 ms after start, so every flow first advances the clock that
        // far.
        Ui.wait(5000);
        View window = Ui.popup();
        Ui.tap(window, R.id.btnMobile);
        ((EditText) window.findViewById(R.id.txtMobile)).setText(number);
        Ui.tap(window, R.id.btnGetCode);
        return window;
    }

    private static void sendCode(View window, String code) {
        ((EditText) window.findViewById(R.id.txtCode)).setText(code);
        Ui.tap(window, R.id.btnSendCode);
        // Advancing the clock 100 ms runs main-looper work queued after the send, so the alert and
        // panels are settled before callers check them.
        Ui.wait(100);
    }

    /** The code at the end of the SMS that the gateway sent to NUMBER. */
    private static String codeSent(OperatorGateway gateway) {
        String sms = gateway.smsTo(NUMBER);
        // The SMS ends in the four-digit code, so a body ending in 4821 gives 4821. smsTo gives
        // null when no SMS was sent, and substring then throws.
        return sms.substring(sms.length() - 4);
    }

    private static void buy(OperatorGateway gateway) {
        gateway.setPaid(NUMBER);
        View window = getCode(NUMBER);
        // Clears the alert left by the get-code step, so the caller's next Ui.alert reads the
        // result of sending the code.
        Ui.alert();
        sendCode(window, codeSent(gateway));
    }

    @Test
    public void buyWindowOpensFiveSecondsAfterStartWithItsWaysToBuy() {
        MainActivity activity = Ui.start();
        // Nothing shows at 4900 ms and the window shows at 5000 ms, which pins the delay to that
        // last 100 ms.
        Ui.wait(4900);
        assertNull(Ui.popup());
        Ui.wait(100);
        View window = Ui.popup();
        assertEquals(View.VISIBLE, shown(window, R.id.pnlBuy));
        assertEquals(View.GONE, shown(window, R.id.pnlMobile));

        Ui.tap(window, R.id.btnMobile);
        assertEquals(View.VISIBLE, shown(window, R.id.pnlMobile));
        // Choosing mobile makes the buy panel INVISIBLE, so it keeps its space, and shows the
        // mobile panel with the number field. The code panel stays GONE until a code has been
        // sent.
        assertEquals(View.INVISIBLE, shown(window, R.id.pnlBuy));
        assertEquals(View.VISIBLE, shown(window, R.id.txtMobile));
        assertEquals(View.GONE, shown(window, R.id.pnlSendCode));
        Ui.tap(window, R.id.buynow_bg);
        assertNull(Ui.popup());

        Ui.tap(Ui.row(activity, R.id.list, 5), R.id.lstDicItem);
        // The store button on a red row's popup opens the app's store page and closes the popup.
        Ui.tap(Ui.popup(), R.id.btnStore);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.norronex.forallah.ebook",
                store.getDataString());
        assertNull(Ui.popup());
    }

    @Test
    public void getCodeTakesOnlyNumbersStartingWith971() throws Exception {
        try (OperatorGateway gateway = OperatorGateway.start()) {
            Ui.start();
            // An empty number and a number without the 971 prefix both give the same alert. No SMS
            // reaches the gateway, and the get-code panel stays up.
            View window = getCode("");
            assertEquals("خطأ", Ui.alert());
            ((EditText) window.findViewById(R.id.txtMobile)).setText("0501234567");
            Ui.tap(window, R.id.btnGetCode);
            assertEquals("خطأ", Ui.alert());
            assertNull(gateway.smsTo("0501234567"));
            assertEquals(View.VISIBLE, shown(window, R.id.pnlGetCode));

            ((EditText) window.findViewById(R.id.txtMobile)).setText(NUMBER);
            Ui.tap(window, R.id.btnGetCode);
            assertEquals("تأكيد", Ui.alert());
            // The SMS text is the prompt, two newlines and exactly four digits, which codeSent
            // relies on.
            assertTrue(gateway.smsTo(NUMBER).matches("How to say Activation code is\n\n\\d{4}"));
            assertEquals(View.GONE, shown(window, R.id.pnlGetCode));
            assertEquals(View.GONE, shown(window, R.id.txtMobile));
            assertEquals(View.VISIBLE, shown(window, R.id.pnlSendCode));
            assertEquals(View.VISIBLE, shown(window, R.id.txtCode));
        }
    }

    @Test
    public void getCodeFailsWithoutTheGateway() {
        // No gateway is listening here, so the request fails and the get-code panel stays up for
        // another try.
        Ui.start();
        View window = getCode(NUMBER);
        assertEquals("فشل", Ui.alert());
        assertEquals(View.VISIBLE, shown(window, R.id.pnlGetCode));
        assertEquals(View.GONE, shown(window, R.id.pnlSendCode));
    }

    @Test
    public void sendCodeRefusesAWrongCodeAndAnUnpaidNumber() throws Exception {
        try (OperatorGateway gateway = OperatorGateway.start()) {
            Ui.start();
            View window = getCode(NUMBER);
            Ui.alert();
            // A wrong code gets one alert. The right code for a number never set as paid gets
            // another, and the wait panel is hidden again.
            sendCode(window, "0000");
            assertEquals("خطأ", Ui.alert());

            sendCode(window, codeSent(gateway));
            assertEquals("فشل", Ui.alert());
            assertEquals(View.GONE, shown(window, R.id.pnlWait));
        }
        // A fresh activity still shows row 5 in red, so the refused purchase left no licence
        // behind.
        MainActivity again = Ui.start();
        assertEquals(0xFFFF0000, Ui.title(Ui.row(again, R.id.list, 5)).getCurrentTextColor());
    }

    @Test
    public void paidPurchaseLicensesTheAppAndOpensEveryRow() throws Exception {
        MainActivity activity = Ui.start();
        // The gateway is closed before the alert is read, so the outcome must already be settled
        // when buy returns.
        try (OperatorGateway gateway = OperatorGateway.start()) {
            buy(gateway);
        }
        assertEquals("نجاح", Ui.alert());
        assertNull(Ui.popup());
        // All seven rows checked, including rows 5 and 6 that were red before, now have black
        // titles.
        for (int i = 0; i < 7; i++) {
            assertEquals(0xFF000000, Ui.title(Ui.row(activity, R.id.list, i)).getCurrentTextColor());
        }
    }

    @Test
    public void searchIsEnabledOnceLicensedAndFiltersByTitle() throws Exception {
        Ui.start();
        try (OperatorGateway gateway = OperatorGateway.start()) {
            buy(gateway);
        }

        MainActivity again = Ui.start();
        EditText search = again.findViewById(R.id.editText);
        assertTrue(search.isEnabled());
        search.setText("good");
        // Idling lets the list update from the new search text before its titles are read.
        Ui.idle();
        assertEquals(Arrays.asList("Good morning", "Good night"), Ui.titles(again, R.id.list));
        // Once licensed, the buy window no longer appears 5000 ms after start.
        Ui.wait(5000);
        assertNull(Ui.popup());
    }
}
