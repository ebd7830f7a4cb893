/*
 * Checks the prompts the home screen raises by itself: the rating dialog gated by days and clone
 * launches, the update prompt that takes the place of other prompts once a day, the first-run
 * guide followed by the tap-through action guide popup, and the pull panel with its arrow. later
 * moves the system clock, pauses and resumes homeScreen and lets 100 ms pass, so each resume is a
 * point where a prompt may appear. showing looks only at the latest dialog.
 */
package com.elrerel.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.dialog.GradeDialog;
import com.elrerel.multiple.dialog.PromptDialog;
import com.elrerel.multiple.guide.UserGuideActivity;
import com.elrerel.multiple.view.scrolllayout.ScrollLayout;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class PromptsTest extends AppTestCase {

    private static void later(Duration time) {
        ShadowSystemClock.advanceBy(time);
        homeScreen.pause().resume();
        pass(100);
    }

    private static boolean showing(Class<? extends Dialog> type) {
        // Only the latest dialog counts, so an older dialog still open is not seen.
        Dialog latest = ShadowDialog.getLatestDialog();
        return type.isInstance(latest) && latest.isShowing();
    }

    private static UserGuideActivity openedGuide() {
        return Robolectric.buildActivity(UserGuideActivity.class, started(UserGuideActivity.class.getName())).setup().get();
    }

    /** A user past the first-run guide who launched a clone this many times. */
    private static HomeActivity afterLaunches(int launches) {
        installPhoneApp("com.example.chat", "Chat");
        HomeActivity home = startHome();
        openedGuide().findViewById(R.id.btn_close).performClick();
        cloneApps(home, "Chat");
        // Each tap is one clone launch, counted towards the rating prompt.
        for (int launch = 0; launch < launches; launch++) {
            tap(home, "Chat");
        }
        return home;
    }

    @Test
    public void ratingComesFromTheMenuAndByItselfOnlyAfterTheDaysAndLaunches() {
        HomeActivity home = afterLaunches(3);

        // With three launches the rating dialog stays away after one day and shows after two. Once
        // closed, it does not return by itself three days later, though the menu still opens it.
        later(Duration.ofDays(1));
        assertFalse(showing(GradeDialog.class));
        later(Duration.ofDays(1));
        assertTrue(showing(GradeDialog.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        later(Duration.ofDays(3));
        assertFalse(showing(GradeDialog.class));

        home.findViewById(R.id.menu_praise).performClick();
        assertTrue(showing(GradeDialog.class));
        // The positive button's market intent is read from the application's shadow.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("market://details?id=com.elrerel.multiple",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingWaitsForEnoughLaunches() {
        // Two launches are not enough, even after five days.
        afterLaunches(2);

        later(Duration.ofDays(5));

        assertFalse(showing(GradeDialog.class));
    }

    @Test
    public void anOutdatedVersionAsksForTheUpdateOnResumeOnceADayInsteadOfTheOtherPrompts() throws Exception {
        startHome();
        // started("") is called before the checks, so the guide start made at startup is not the
        // one looked up below.
        started("");
        settings("{latest_version_code: 2}");

        // No time needs to pass: the resume alone shows the update prompt, and no guide starts
        // while it is up.
        later(Duration.ZERO);
        assertTrue(showing(PromptDialog.class));
        assertNull(started(UserGuideActivity.class.getName()));
        // Dismissing holds the prompt back: after 23 hours it stays hidden and the guide starts
        // instead, and after 25 hours in all it shows again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();

        later(Duration.ofHours(23));
        assertFalse(showing(PromptDialog.class));
        assertNotNull(started(UserGuideActivity.class.getName()));
        later(Duration.ofHours(2));
        assertTrue(showing(PromptDialog.class));
    }

    @Test
    public void firstRunGuideThenTheActionGuideSteppedThroughByTaps() {
        HomeActivity home = startHome();
        UserGuideActivity guide = openedGuide();
        // Back does not close the guide; the button reached on page 1 does.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        ViewPager pages = guide.findViewById(R.id.viewpager_guide);
        pages.setCurrentItem(1);
        waitForLayout(pages);
        guide.findViewById(R.id.btn_positive).performClick();
        assertTrue(guide.isFinishing());

        // A minute later, plus 600 ms, the action guide appears as a popup window, not as another
        // guide activity.
        later(Duration.ofMinutes(1));
        pass(600);
        assertNull(started(UserGuideActivity.class.getName()));
        PopupWindow actionGuide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(actionGuide.isShowing());
        View content = actionGuide.getContentView();
        View actions = home.findViewById(R.id.ll_action_view);
        // Each tap on the popup moves one step. First the second hint appears, then the third with
        // the action bar shown, then the popup closes and the action bar is hidden again. 400 ms
        // passes after each of the last two taps.
        assertEquals(View.INVISIBLE, content.findViewById(R.id.guide_2).getVisibility());
        tapOn(content);
        assertEquals(View.VISIBLE, content.findViewById(R.id.guide_2).getVisibility());
        tapOn(content);
        pass(400);
        assertEquals(View.VISIBLE, actions.getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.guide_3).getVisibility());
        tapOn(content);
        pass(400);
        assertFalse(actionGuide.isShowing());
        assertEquals(View.INVISIBLE, actions.getVisibility());
        assertNull(home.getActionGuide());

        // After the last step getActionGuide is null, and a minute later no popup is showing
        // again.
        later(Duration.ofMinutes(1));
        pass(600);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    private static void tapOn(View popupContent) {
        // A lone ACTION_UP at (10, 10), with equal down and event times, is enough to advance the
        // popup; no ACTION_DOWN is sent.
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0);
        popupContent.getRootView().dispatchTouchEvent(up);
        up.recycle();
    }

    /** Lets the time pass with the screen drawn every frame, as scrolling views need. */
    private static void drawFrames(HomeActivity home, long millis) {
        // Draws the decor view into an offscreen ARGB_8888 bitmap of its size once per 16 ms step.
        // For example, 100 ms runs seven steps (100, 84, 68, 52, 36, 20, 4), which is 112 ms in
        // all.
        View screen = home.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (long left = millis; left > 0; left -= 16) {
            pass(16);
            screen.draw(canvas);
        }
    }

    @Test
    public void pullPanelHandleClosesAndReopensItWithTheArrow() {
        HomeActivity home = startHome();
        pass(400);
        ScrollLayout panel = home.findViewById(R.id.scrollLayout);
        ImageView arrow = home.findViewById(R.id.image_ads_guide);
        // After 400 ms the ads guide frame is visible; the panel is laid out before the drag is
        // sent.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ff_ads_guide).getVisibility());
        waitForLayout(panel);
        // Pulled down a little by its handle and let go where it was, open.
        long down = SystemClock.uptimeMillis();
        // Each row is an action and a y value: down at 10, moves to 40 and 50, back to 10, then up
        // at 10. The events are 100 ms apart at the panel's horizontal middle, and ending where it
        // began leaves scrollY at 0.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 50},
                {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}};
        for (int i = 0; i < drag.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + 100 * i, drag[i][0], panel.getWidth() / 2f, drag[i][1], 0);
            panel.dispatchTouchEvent(event);
            event.recycle();
        }
        drawFrames(home, 100);
        assertEquals(0, panel.getScrollY());

        // A click on the guide view closes the panel: the arrow becomes ic_up and scrollY becomes
        // −(height − minOffset). For example, a 1000 px panel with minOffset 200 scrolls to −800.
        // A second click reopens it to 0 with ic_down.
        home.findViewById(R.id.guide_view).performClick();
        drawFrames(home, 500);
        assertEquals(R.mipmap.ic_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals(-(panel.getHeight() - panel.minOffset), panel.getScrollY());

        home.findViewById(R.id.guide_view).performClick();
        drawFrames(home, 500);
        assertEquals(R.mipmap.ic_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals(0, panel.getScrollY());
    }
}
