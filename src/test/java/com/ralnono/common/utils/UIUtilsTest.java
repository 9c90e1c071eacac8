/*
 * Drives the UI helpers against a Robolectric activity and reads back what they produced through
 * shadows: the send-multiple email intent and its extras, toasts, alert dialogs and the soft
 * keyboard. The activity is built and brought to resumed state for each test instance. Each test
 * then inspects the shadow queues of started activities and dialogs in the order the helpers were
 * called.
 */
package com.ralnono.common.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralnono.common.R;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {
    /**
     * setup() runs create, start and resume, so the activity can start intents and show dialogs;
     * the controller is kept to send the window focus event the keyboard test relies on.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    @Test
    public void emailsToastsAndAlertsReachTheUser() {
        // This overload takes an Activity and a request code, so the intent goes out for a result
        // and carries code 7.
        UIUtils.email(activity, 7, "a@b.c", null, "Logs", "see attached", Arrays.asList("/sdcard/x.zip", "/sdcard/y.log"));
        org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, sent.requestCode);
        Intent i = sent.intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
        assertEquals("text/plain", i.getType());
        assertArrayEquals(new String[] {"a@b.c"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A null cc address leaves EXTRA_CC out entirely.
        assertFalse(i.hasExtra(Intent.EXTRA_CC));
        assertEquals("see attached", i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList(Uri.parse("file:///sdcard/x.zip"), Uri.parse("file:///sdcard/y.log")),
                i.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // The Context overload has no request code, so its intent is read with
        // getNextStartedActivity; a null "to" address means no EXTRA_EMAIL.
        UIUtils.email((Context) activity, null, "cc@b.c", null, null, Collections.<String>emptyList());
        i = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[] {"cc@b.c"}, i.getStringArrayExtra(Intent.EXTRA_CC));
        assertFalse(i.hasExtra(Intent.EXTRA_EMAIL));

        // With the flag false, no toast is shown at all.
        UIUtils.displayToastMessage(activity, "hidden", false);
        assertEquals(0, ShadowToast.shownToastCount());
        UIUtils.displayToastMessage(activity, "Saved", true);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        UIUtils.displayAlertMessage(activity, "Title", "Body", "Close");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(alert).getTitle());
        assertEquals("Body", shadowOf(alert).getMessage());
        // The dismissal after the click is checked only after the main looper is idled, so posted
        // work has run.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());

        // The message can be given as a string resource id, and the dialog shows the resolved
        // text.
        DialogUtils.showMessageDialog(activity, R.string.ralnono_common_error_sdcard_no_space);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message.isShowing());
        assertEquals("Not enough space on the storage", shadowOf(message).getMessage());
    }

    @Test
    public void keyboardIsShownAndHidden() {
        EditText field = new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();
        // Gives the window focus while the field holds input focus, the state in which the
        // keyboard is shown and hidden below.
        controller.windowFocusChanged(true);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        UIUtils.openVirtualKeyboard(field);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        UIUtils.hideVirtualKeyboard(field);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
