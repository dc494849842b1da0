/*
 * Robolectric tests of MainActivity's left drawer and its Back handling. start builds and sets up
 * the activity from an intent (null for a plain launch) and drains the main looper. clickRow
 * clicks a drawer position with a freshly built row view, and clickSheetRow finds a dialog row by
 * its text and clicks the row's parent. Settings that need a rebuild are checked through
 * assertRelaunched, which returns the relaunch intent so the test can start the new screen from it
 * and read the result there. Dialogs are read through ShadowDialog.getLatestDialog, so each check
 * follows the click that opened its dialog.
 */
package com.quatedex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import cogm.iphogggnex.cameraproffgg.R;
import com.quatedex.adapters.rows.RowMenu;
import com.quatedex.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cogm.iphogggnex.cameraproffgg.MainActivity;

/**
 * The drawer of the main screen and the exit on Back, as a new user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreDrawerTest {

    /**
     * Runs everything posted to the main looper; each helper calls it after acting, so dialogs and
     * posted work are in place.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null intent gives a plain launch; a relaunch intent from assertRelaunched rebuilds the
     * screen with it.
     */
    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void clickRow(Activity activity, int position) {
        ListView lv = (ListView) activity.findViewById(R.id.lvLeft);
        // getView with no view to reuse builds a real row; the position doubles as the item id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * text, or null when none does.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the sheet row that shows this text. */
    static void clickSheetRow(Dialog dialog, String text) {
        ((View) findText(dialog.getWindow().getDecorView(), text).getParent()).performClick();
        idle();
    }

    /** The app was relaunched at its start screen: the activity finishes and the launch intent starts. */
    static Intent assertRelaunched(Activity activity) {
        // A change that needs a rebuild finishes the screen and starts MainActivity again with
        // FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return next;
    }

    @Test
    public void favouriteColourRebuildsTheScreenInThePickedColour() {
        MainActivity activity = start(null);
        int oldColor = AppSettings.getAppColor(activity);
        // Drawer row 1 opens the colour sheet.
        clickRow(activity, 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ColorPicker colorPicker = (ColorPicker) sheet.findViewById(R.id.colorPicker);
        assertNotNull(sheet.findViewById(R.id.svBar));
        assertNotNull(sheet.findViewById(R.id.valueBar));
        // The picker's old colour starts as the stored app colour.
        assertEquals(oldColor, colorPicker.getOldCenterColor());
        // The sixth child of the action row, the Cancel button, must be at least the standard
        // button height so it can be tapped.
        assertTrue("Cancel can be reached", ((ViewGroup) sheet.findViewById(R.id.llAction)).getChildAt(5).getHeight() >= activity.getResources().getDimensionPixelSize(R.dimen.heightButton));

        colorPicker.setColor(0xFF4CAF50);
        int picked = colorPicker.getColor();
        assertNotEquals(oldColor, picked);
        // OK stores the picked colour and relaunches the screen.
        clickSheetRow(sheet, activity.getString(R.string.ok));
        assertEquals(picked, AppSettings.getAppColor(activity));

        MainActivity rebuilt = start(assertRelaunched(activity));
        // The rebuilt header and status bar both use the picked colour.
        assertEquals(picked, ((ColorDrawable) rebuilt.findViewById(R.id.header).getBackground()).getColor());
        assertEquals(picked, rebuilt.getWindow().getStatusBarColor());
        // Row 6's sheet shows its action area in the same colour.
        clickRow(rebuilt, 6);
        View llAction = ShadowDialog.getLatestDialog().findViewById(R.id.llAction);
        assertEquals(picked, ((ColorDrawable) llAction.getBackground()).getColor());
    }

    @Test
    public void fullScreenFlipsAndRelaunches() {
        MainActivity activity = start(null);
        // The first pass turns full screen on and the second turns it back off; each pass
        // relaunches.
        for (boolean expected : new boolean[]{true, false}) {
            clickRow(activity, 2);
            clickSheetRow(ShadowDialog.getLatestDialog(), activity.getString(android.R.string.ok));
            assertEquals(expected, AppSettings.isFullScreen(activity));
            activity = start(assertRelaunched(activity));
            int flags = activity.getWindow().getAttributes().flags;
            // The rebuilt window carries FLAG_FULLSCREEN only while the setting is on, and the
            // check of drawer row 2 follows it.
            assertEquals(expected, (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            ListView lv = (ListView) activity.findViewById(R.id.lvLeft);
            assertEquals(expected, ((RowMenu) lv.getAdapter().getItem(2)).isChecked());
        }
    }

    @Test
    public void confirmExitRowAndTheExitDialog() {
        // On by default: Back asks; Cancel stays, OK closes.
        MainActivity activity = start(null);
        // The Back key is sent straight to onKeyUp.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.tvCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        assertTrue(activity.isFinishing());

        // Don't show again turns it off and closes.
        activity = start(null);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Don't show again both stores the setting off and finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDontShowAgain).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(AppSettings.isConfirmExit(activity));

        // The drawer row flips it back on and its check follows; off again, Back just finishes.
        activity = start(null);
        ListView lv = (ListView) activity.findViewById(R.id.lvLeft);
        // Row 3 toggles the exit confirmation, and its check mark follows each toggle.
        clickRow(activity, 3);
        assertTrue(AppSettings.isConfirmExit(activity));
        assertTrue(((RowMenu) lv.getAdapter().getItem(3)).isChecked());
        clickRow(activity, 3);
        assertFalse(AppSettings.isConfirmExit(activity));
        assertFalse(((RowMenu) lv.getAdapter().getItem(3)).isChecked());
        // The latest dialog is recorded so the test can show that Back opened none.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreAppsShareRateAbout() {
        MainActivity activity = start(null);
        // The package name is read for the share and rate links; the drawer is opened next so the
        // About row can later be seen to close it.
        String pkg = activity.getPackageName();
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(Gravity.LEFT);

        clickRow(activity, 6);
        clickSheetRow(ShadowDialog.getLatestDialog(), activity.getString(R.string.ok));
        // Row 6 asks first, and OK opens a market search link.
        assertEquals("market://search?q=pub:ExampleDev",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        clickRow(activity, 7);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends text through a chooser, and the text holds this app's own "id=" package
        // link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + pkg));

        clickRow(activity, 8);
        // Rate opens the market details page of this app's package.
        assertEquals("market://details?id=" + pkg,
                shadowOf(activity).getNextStartedActivity().getData().toString());

        clickRow(activity, 9);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertNotNull(findText(about.getWindow().getDecorView(), activity.getString(R.string.aboutUs)));
        // Opening About also closes the drawer.
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.LEFT));
    }
}
