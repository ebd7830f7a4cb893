/*
 * Robolectric tests of the cleaner, covering three things. The white-list screen shows each cloned
 * package once and keeps its check marks, and VActivityManager.killAllApps spares white-listed
 * packages. The clear button opens AccelerateActivity, which stops clones that are not
 * white-listed, plays its rocket animation and then finishes on a timed sequence. The home-screen
 * switch hides the clear button and keeps that choice. Helpers build a home screen with cloned
 * apps, open the white list from the home menu and find list rows by their shown name. Tests that
 * call restart() check that choices are still there on a new home screen.
 */
package com.elrerel.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.elrerel.multiple.activity.AccelerateActivity;
import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.activity.WhiteListActivity;
import com.torrabex.virtual.client.ipc.VActivityManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class CleanerTest extends AppTestCase {

    /**
     * Chat is cloned in both calls, giving three clones of two packages. The white list must still
     * show only two rows.
     */
    private HomeActivity homeWithChatMailAndSecondChat() {
        installPhoneApp("com.example.chat", "Chat");
        installPhoneApp("com.example.mail", "Mail");
        HomeActivity home = startHome();
        cloneApps(home, "Chat", "Mail");
        cloneApps(home, "Chat");
        return home;
    }

    /**
     * The menu click only records a started intent. The screen is built from that intent and set
     * up here, and its list is laid out so rows exist before they are searched.
     */
    private static ActivityController<WhiteListActivity> openWhiteList(HomeActivity home) {
        home.findViewById(R.id.menu_clear_white_list).performClick();
        ActivityController<WhiteListActivity> screen = Robolectric.buildActivity(WhiteListActivity.class,
                started(WhiteListActivity.class.getName())).setup();
        waitForLayout(screen.get().findViewById(R.id.recycleView));
        return screen;
    }

    /**
     * Searches only the rows laid out as children of the list. A missing name fails with an
     * AssertionError that names the app.
     */
    private static View row(WhiteListActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recycleView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void whiteListShowsEachPackageOnceAndIsKeptAndHandedToTheEngine() throws Exception {
        HomeActivity home = homeWithChatMailAndSecondChat();

        ActivityController<WhiteListActivity> screen = openWhiteList(home);
        // Two rows for three clones: Chat is listed once.
        assertEquals(2, ((RecyclerView) screen.get().findViewById(R.id.recycleView)).getChildCount());
        View chat = row(screen.get(), "Chat");
        assertTrue(((ImageView) chat.findViewById(R.id.icon)).getDrawable() != null);
        CheckBox check = chat.findViewById(R.id.checkbox);
        // Three clicks in turn: the first shows the white-list label, the second hides it again
        // (INVISIBLE, not GONE), and the third leaves Chat checked for the rest of the test.
        check.performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_white_list).getVisibility());
        check.performClick();
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.tv_white_list).getVisibility());
        check.performClick();
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());

        // Starts a process for each package as user 0. Chat is white-listed, so after killAllApps
        // only Mail should have stopped.
        VActivityManager.get().initProcess("com.example.chat", "com.example.chat", 0);
        VActivityManager.get().initProcess("com.example.mail", "com.example.mail", 0);
        VActivityManager.get().killAllApps();
        assertTrue(VActivityManager.get().isAppRunning("com.example.chat", 0));
        assertFalse(VActivityManager.get().isAppRunning("com.example.mail", 0));

        // After the restart, the check marks are read back from what was stored.
        restart();
        ActivityController<WhiteListActivity> again = openWhiteList(startHome());
        assertTrue(((CheckBox) row(again.get(), "Chat").findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(again.get(), "Mail").findViewById(R.id.checkbox)).isChecked());
        ((CheckBox) row(again.get(), "Mail").findViewById(R.id.checkbox)).performClick();
        // Mail was just checked, and leaving through the toolbar's home item must also keep that.
        // A newly opened list then shows Mail checked.
        again.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(again.get().isFinishing());
        assertTrue(((CheckBox) row(openWhiteList(startHome()).get(), "Mail").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void clearButtonStopsTheClonesNotOnTheWhiteListAndCloses() {
        HomeActivity home = homeWithChatMailAndSecondChat();
        ActivityController<WhiteListActivity> screen = openWhiteList(home);
        ((CheckBox) row(screen.get(), "Mail").findViewById(R.id.checkbox)).performClick();
        // Mail is white-listed and Chat is not.
        screen.get().onBackPressed();
        // Chat runs as users 0 and 1, one process per clone, and Mail as user 0. Both Chat
        // processes must stop and Mail must keep running.
        VActivityManager.get().initProcess("com.example.chat", "com.example.chat", 0);
        VActivityManager.get().initProcess("com.example.chat", "com.example.chat", 1);
        VActivityManager.get().initProcess("com.example.mail", "com.example.mail", 0);

        home.findViewById(R.id.btn_clear).performClick();
        ActivityController<AccelerateActivity> clear = Robolectric.buildActivity(AccelerateActivity.class,
                started(AccelerateActivity.class.getName())).setup();
        waitForLayout(clear.get().findViewById(R.id.img_rocket_icon));
        // Focus is delivered as on a real screen. The stopping and the animation are waited on
        // after this.
        clear.windowFocusChanged(true);

        waitFor(() -> !VActivityManager.get().isAppRunning("com.example.chat", 0));
        assertFalse(VActivityManager.get().isAppRunning("com.example.chat", 1));
        assertTrue(VActivityManager.get().isAppRunning("com.example.mail", 0));
        // Timeline from here: after 1000 ms the rocket has moved up (negative translationY) and
        // the screen is still open. After 600 ms more the tip text is shown, and after a further
        // 1600 ms the activity is finishing.
        pass(1000);
        assertTrue(clear.get().findViewById(R.id.img_rocket_icon).getTranslationY() < 0);
        assertFalse(clear.get().isFinishing());
        pass(600);
        assertEquals(View.VISIBLE, clear.get().findViewById(R.id.tv_clear_tips).getVisibility());
        pass(1600);
        assertTrue(clear.get().isFinishing());
    }

    @Test
    public void menuSwitchHidesAndShowsTheClearButtonForGood() throws Exception {
        HomeActivity home = startHome();
        CompoundButton toggle = home.findViewById(R.id.switch_clear);
        // The switch starts checked, with the clear button shown.
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btn_clear).getVisibility());

        restart();
        HomeActivity again = startHome();
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_clear)).isChecked());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_clear).getVisibility());
        // A click on the menu row turns the switch back on and shows the button again.
        again.findViewById(R.id.menu_clear_switch).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_clear).getVisibility());
    }
}
