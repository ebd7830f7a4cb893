/*
 * Checks the screens reached from the home menu and buttons: the feedback form and its mail
 * intent, the about screen with its version and update prompts, the share chooser, and the refusal
 * on an x86 device. open clicks a menu view and builds the activity the home screen started for
 * that screen's class. Update behaviour is driven by settings(...) strings, so one about screen is
 * checked against no update, an optional update and a forced one.
 */
package com.elrerel.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.elrerel.multiple.activity.AboutUsActivity;
import com.elrerel.multiple.activity.FeedbackActivity;
import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.dialog.PromptDialog;
import com.elrerel.multiple.guide.UserGuideActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

public class MenuScreensTest extends AppTestCase {

    /**
     * The menu click must come first. started then finds the intent by the screen's class name,
     * and the activity is built and set up from it.
     */
    private static <T extends android.app.Activity> ActivityController<T> open(HomeActivity home, int menu, Class<T> screen) {
        home.findViewById(menu).performClick();
        ActivityController<T> opened = Robolectric.buildActivity(screen, started(screen.getName())).setup();
        started(""); // what else the home screen started (the guide) is not looked at
        return opened;
    }

    /**
     * Fills the message and a fixed contact, then presses send; the mail body is later checked to
     * end with that contact.
     */
    private static void send(FeedbackActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_feedback_content)).setText(text);
        ((EditText) screen.findViewById(R.id.et_contact)).setText("me@example.com");
        screen.findViewById(R.id.send).performClick();
    }

    @Test
    public void feedbackNeedsTenCharactersThenMailsItAndClosesOnReturn() {
        ActivityController<FeedbackActivity> feedback = open(startHome(), R.id.menu_feedback, FeedbackActivity.class);

        // An empty message and "too short" (nine characters) are both under the ten-character
        // minimum. The first gives the toast and the second starts nothing.
        send(feedback.get(), "");
        assertEquals("Please enter at least 10 characters", ShadowToast.getTextOfLatestToast());
        send(feedback.get(), "too short");
        assertNull(shadowOf(feedback.get()).getNextStartedActivity());

        // "The clone of Chat crashes" has 25 characters, so a SENDTO mailto intent is started with
        // the subject, with the message at the start of the body and the contact at its end.
        send(feedback.get(), "The clone of Chat crashes");
        Intent mail = shadowOf(feedback.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Multi Space feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The clone of Chat crashes"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("me@example.com"));
        // Pausing and resuming after the mail app was opened is what closes the form.
        feedback.pause().resume();
        assertTrue(feedback.get().isFinishing());
    }

    @Test
    public void feedbackWithoutAMailAppSaysSo() {
        ActivityController<FeedbackActivity> feedback = open(startHome(), R.id.menu_feedback, FeedbackActivity.class);
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // mailto intent finds no handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        send(feedback.get(), "The clone of Chat crashes");

        assertEquals("No email app found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
        HomeActivity home = startHome();
        AboutUsActivity about = open(home, R.id.menu_about, AboutUsActivity.class).get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.check_update).performClick();
        // With no settings given, the app counts as up to date.
        assertEquals("You already have the latest version", ShadowToast.getTextOfLatestToast());

        // With a latest_version_code of 2 the update prompt shows, and its negative button is
        // visible.
        settings("{latest_version_code: 2}");
        about.findViewById(R.id.check_update).performClick();
        PromptDialog update = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_negative).getVisibility());
        // The positive button starts the market intent for the app's package; the negative button
        // then dismisses the prompt.
        update.findViewById(R.id.btn_positive).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals("market://details?id=com.elrerel.multiple", store.getDataString());
        update.findViewById(R.id.btn_negative).performClick();
        assertFalse(update.isShowing());

        // With force_update the negative button is INVISIBLE, so it keeps its space but cannot be
        // tapped, and back leaves the prompt showing.
        settings("{latest_version_code: 2, force_update: true}");
        about.findViewById(R.id.check_update).performClick();
        PromptDialog forced = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, forced.findViewById(R.id.btn_negative).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
    }

    @Test
    public void shareOffersTheShareTextWithTheStoreLink() {
        HomeActivity home = startHome();

        // The share button starts a chooser that wraps a plain-text share whose text ends with the
        // Play Store link.
        home.findViewById(R.id.btn_share).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.elrerel.multiple"));
    }

    @Test
    public void onAnX86DeviceTheAppSaysItIsNotSupportedAndCloses() {
        // The ABI property is overridden before the home screen is built, so at setup no guide
        // starts and an alert refuses the device.
        ShadowSystemProperties.override("ro.product.cpu.abi", "x86");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertNull(started(UserGuideActivity.class.getName()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This device (emulator or x86) is not supported.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the alert's positive button and 100 ms, the home screen is finishing.
        pass(100);
        assertTrue(home.isFinishing());
    }
}
