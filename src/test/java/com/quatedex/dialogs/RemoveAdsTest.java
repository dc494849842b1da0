/*
 * Opens the remove-ads dialog through the main screen's drawer and checks it against a local HTTP
 * server: loading spinner, invite text and URL, copy, share, refresh, back, and the two error
 * toasts. setUp starts the server on a port the system picks and points Java's HTTP proxy
 * properties at it, so the app's requests reach it whatever host they name; tearDown stops it and
 * clears both properties. Because the answer arrives on a worker thread, tests poll with waitFor,
 * which sleeps and drains the main looper until a condition holds. The fixed ANDROID_ID is set
 * after the activity is built, and the expected invite URL ends with it.
 */
package com.quatedex.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatedex.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cogm.iphogggnex.cameraproffgg.MainActivity;
import sdkserver.RemoveAdsServer;

/**
 * Remove ads as a new user meets it: drawer row 4 of the main screen, against the stand-in
 * server on a free loopback port, reached through Java's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    /**
     * Written into the secure settings so the invite URL the dialog shows can be predicted.
     */
    private static final String androidId = "5ca1ab1e";
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the chosen port is read back from the
        // server's address for the proxy setting.
        server = RemoveAdsServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Needs the activity's content resolver, so it runs after the activity is built and before
        // any test opens the dialog.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the proxy properties keeps later tests in the same JVM from routing HTTP to a
        // stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Opens the dialog from the drawer and returns its window. */
    private Dialog open() {
        // Clicking the left header icon opens the drawer; the list click at position 4 with id 4
        // picks the remove-ads row.
        activity.findViewById(cogm.iphogggnex.cameraproffgg.R.id.ivLeft).performClick();
        ((ListView) activity.findViewById(cogm.iphogggnex.cameraproffgg.R.id.lvLeft)).performItemClick(null, 4, 4);
        // Draining the looper lets the fragment transaction commit, so the fragment can then be
        // found by its class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogRemoveAds fragment = (DialogRemoveAds) activity.getSupportFragmentManager()
                .findFragmentByTag(DialogRemoveAds.class.getSimpleName());
        return fragment.getDialog();
    }

    /** Runs the main looper until the worker thread's answer has landed (at most 10 s). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 400 rounds of 25 ms give the 10 s ceiling; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private Dialog openAndWait() throws Exception {
        final Dialog dialog = open();
        // The body becoming visible is taken as the sign that the server's answer has been
        // applied.
        waitFor(() -> dialog.findViewById(R.id.llBody).getVisibility() == View.VISIBLE);
        return dialog;
    }

    private static Dialog spinner() {
        // Looks through every dialog shown so far, not only open ones, for the processing sheet's
        // spinner view; null means it was never shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.ivSpinner) != null) {
                return d;
            }
        }
        return null;
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvToast)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void openShowsSpinnerThenMessageInviteUrlAndProgress() throws Exception {
        Dialog dialog = openAndWait();
        assertNotNull("spinner shown", spinner());
        assertFalse("spinner closed", spinner().isShowing());
        assertEquals(activity.getString(R.string.removeAds), text(dialog, R.id.tvTitle));
        assertFalse(text(dialog, R.id.tvMessage).isEmpty());
        // The invite URL is the server's invite path followed by the device id set in setUp.
        assertEquals("http://sdk-server.example/invite/" + androidId, text(dialog, R.id.etURL));
        // Progress starts at zero of five, and at 0/5 the confirm button is hidden.
        assertEquals("0/5", text(dialog, R.id.tvProgress));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btCopy).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btShare).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btConfirmRemoveAds).getVisibility());
    }

    @Test
    public void copyPutsUrlOnClipboardWithToast() throws Exception {
        Dialog dialog = openAndWait();
        dialog.findViewById(R.id.btCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(dialog, R.id.etURL), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copiedToClipboard), lastToast());
    }

    @Test
    public void shareOpensChooserWithUrl() throws Exception {
        Dialog dialog = openAndWait();
        dialog.findViewById(R.id.btShare).performClick();
        // Share starts a chooser wrapping an ACTION_SEND intent whose text is the URL shown in the
        // dialog.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text(dialog, R.id.etURL), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshAsksAgain() throws Exception {
        final Dialog dialog = openAndWait();
        ((TextView) dialog.findViewById(R.id.tvMessage)).setText("");
        ((TextView) dialog.findViewById(R.id.etURL)).setText("");
        dialog.findViewById(R.id.ivRight).performClick();
        waitFor(() -> !text(dialog, R.id.etURL).isEmpty());
        assertFalse(text(dialog, R.id.tvMessage).isEmpty());
        assertFalse(spinner().isShowing());
    }

    @Test
    public void serverDownGivesConnectionErrorToast() throws Exception {
        // Stopping the server before opening makes the request fail to connect, which should give
        // the connection error toast, close the spinner and leave the body hidden.
        server.stop(0);
        Dialog dialog = open();
        waitFor(() -> lastToast() != null);
        assertEquals(activity.getString(R.string.errorConnect), lastToast());
        assertFalse(spinner().isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.llBody).getVisibility());
    }

    @Test
    public void noNetworkGivesInternetErrorToast() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the internet error appears at once on open and no request is
        // made, so no spinner dialog exists at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        Dialog dialog = open();
        assertEquals(activity.getString(R.string.errorInternet), lastToast());
        assertNull("no request, no spinner", spinner());
        assertEquals(View.GONE, dialog.findViewById(R.id.llBody).getVisibility());
    }

    @Test
    public void backClosesDialog() throws Exception {
        Dialog dialog = openAndWait();
        // The header's left icon closes the dialog, and after the looper drains the fragment is
        // removed from the manager.
        dialog.findViewById(R.id.ivLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DialogRemoveAds.class.getSimpleName()));
    }
}
