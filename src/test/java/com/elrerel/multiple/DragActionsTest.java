/*
 * Drag-and-drop tests for the home grid. A long press starts a drag shown in a popup window,
 * shrinks the view pager and slides in an action bar. Dropping on the shortcut, rename or
 * uninstall target opens the matching prompt, dialog or delete panel. Dropping on another grid
 * slot reorders the apps both on screen and in AppInfoDao, and the order survives a restart.
 * Touches are built as MotionEvents and dispatched to the home activity, and pass() gives the
 * timed parts their time. homeWith must run first, since item, touch and the drag helpers all use
 * the home field it sets.
 */
package com.elrerel.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.business.DragManager;
import com.elrerel.multiple.database.AppInfoDao;
import com.elrerel.multiple.dialog.PromptDialog;
import com.elrerel.multiple.dialog.RenameDialog;
import com.elrerel.multiple.model.AppItem;
import com.elrerel.multiple.model.BaseAppItem;
import com.torrabex.virtual.client.core.VirtualCore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DragActionsTest extends AppTestCase {

    private HomeActivity home;
    /**
     * Time of the last ACTION_DOWN. Every later event of the gesture reuses it, because all events
     * of one gesture carry the same downTime.
     */
    private long downTime;

    private void homeWith(String... names) {
        for (String name : names) {
            // The package comes from the lower-cased label, so "Chat" becomes com.example.chat.
            installPhoneApp("com.example." + name.toLowerCase(), name);
        }
        home = startHome();
        cloneApps(home, names);
    }

    /**
     * Only VISIBLE slots count, because removing an app leaves an invisible slot in the grid. The
     * first visible match wins, which is the first clone when a name repeats.
     */
    private View item(String name) {
        for (int i = 0; i < grid(home).getChildCount(); i++) {
            View item = grid(home).getChildAt(i);
            if (item.getVisibility() == View.VISIBLE
                    && ((TextView) item.findViewById(R.id.tv_app_name)).getText().toString().equals(name)) {
                return item;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    private static int[] center(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Screen coordinates of the view's centre: its left plus half its width, and its top plus
        // half its height.
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private void touch(int action, int[] at) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // metaState is 0. The event is recycled back to the pool once the activity has handled it.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        home.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses the app until the drag starts and the action bar has slid in. */
    private PopupWindow longPress(String name) {
        touch(MotionEvent.ACTION_DOWN, center(item(name)));
        // Waits out the tap timeout plus the long-press timeout so the long press fires, then 400
        // ms more for the action bar to slide in.
        pass(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 400);
        // The drag is drawn in the app's most recent popup window, so that window is what the
        // helpers return.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Long-presses the app, drags it onto the view and lets go there. */
    private PopupWindow drop(String name, View target) {
        PopupWindow drag = longPress(name);
        int[] to = center(target);
        // A single move straight onto the target, then release there, with 400 ms after each step
        // for the animations.
        touch(MotionEvent.ACTION_MOVE, to);
        pass(400);
        touch(MotionEvent.ACTION_UP, to);
        pass(400);
        return drag;
    }

    /**
     * Titles in the order AppInfoDao returns them. Compared with the grid order, this shows that a
     * move was saved.
     */
    private static List<String> storedOrder() {
        List<String> titles = new ArrayList<>();
        for (BaseAppItem item : AppInfoDao.INSTANCE.getAppList()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void longPressStartsADragThatFollowsTheFinger() {
        homeWith("Chat", "Mail");
        int[] start = center(item("Chat"));

        PopupWindow drag = longPress("Chat");

        assertTrue(drag.isShowing());
        assertTrue(DragManager.Companion.getInstance().isDragging());
        View actions = home.findViewById(R.id.ll_action_view);
        assertEquals(View.VISIBLE, actions.getVisibility());
        // A translationY of 0 means the action bar has slid fully into place.
        assertEquals(0f, actions.getTranslationY(), 0.01f);
        assertEquals(0.92f, home.findViewById(R.id.viewpager).getScaleX(), 0.01f);
        View icon = drag.getContentView().findViewById(R.id.img_drag);
        float before = icon.getTranslationX();
        // Moving the finger 30 px right must move the drag icon 30 px, within half a pixel.
        touch(MotionEvent.ACTION_MOVE, new int[] {start[0] + 30, start[1] + 5});
        assertEquals(before + 30, icon.getTranslationX(), 0.5f);

        // A second long click while dragging must not open another popup, so the latest popup
        // window is still the first drag's.
        grid(home).getOnItemLongClickListener().onItemLongClick(grid(home), item("Mail"), 1, 1);
        assertSame(drag, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void dropOnShortcutPinsAShortcutOfTheClone() {
        homeWith("Chat");

        PopupWindow drag = drop("Chat", home.findViewById(R.id.action_shortcut_root));

        assertFalse(drag.isShowing());
        PromptDialog prompt = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add a home-screen shortcut for Chat?",
                ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        assertNotNull(((android.widget.ImageView) prompt.findViewById(R.id.icon)).getDrawable());
        prompt.findViewById(R.id.btn_positive).performClick();
        ShortcutManager shortcuts = home.getSystemService(ShortcutManager.class);
        waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Chat", pinned.getShortLabel().toString());
        Intent intent = pinned.getIntent();
        assertTrue(intent.getBooleanExtra("from_shortcut", false));
        assertEquals("com.example.chat", intent.getStringExtra("app_package_name"));
        // The first clone of a package runs as user 0, and the shortcut intent carries that user
        // id.
        assertEquals(0, intent.getIntExtra("app_user_id", -1));
        // The pinned icon must match the bitmap that DragManager cached for the drag.
        assertTrue(DragManager.Companion.getInstance().getCachedBitmap().sameAs(pinned.getIcon().getBitmap()));
    }

    @Test
    public void dropOnRenameRenamesTheCloneForGood() throws Exception {
        homeWith("Chat");

        drop("Chat", home.findViewById(R.id.action_rename_root));

        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast, and the dialog stays open.
        rename.findViewById(R.id.btn_positive).performClick();
        assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.edit_text)).setText("Work chat");
        // With a name entered, confirming closes the dialog and the grid shows the new title.
        rename.findViewById(R.id.btn_positive).performClick();
        assertFalse(rename.isShowing());
        assertEquals(Arrays.asList("Work chat"), gridNames(home));

        restart();
        assertEquals(Arrays.asList("Work chat"), gridNames(startHome()));
    }

    @Test
    public void cancelOnTheDeletePanelPutsEverythingBack() {
        homeWith("Chat", "Mail");

        // Dropping on uninstall keeps the same popup open and shows the delete panel inside it.
        PopupWindow drag = drop("Chat", home.findViewById(R.id.action_uninstall_root));

        assertTrue(drag.isShowing());
        assertEquals(View.VISIBLE, drag.getContentView().findViewById(R.id.ll_delete_view).getVisibility());
        assertEquals("Uninstall Chat?",
                ((TextView) drag.getContentView().findViewById(R.id.tv_delete_tips)).getText().toString());
        drag.getContentView().findViewById(R.id.btn_cancel).performClick();
        pass(400);
        assertFalse(drag.isShowing());
        // Cancelling restores the dragged item's alpha to 1 and removes nothing from the grid or
        // the DAO.
        assertEquals(1f, item("Chat").getAlpha(), 0.01f);
        assertEquals(Arrays.asList("Chat", "Mail"), gridNames(home));
        assertEquals(2, AppInfoDao.INSTANCE.getAppList().size());
    }

    @Test
    public void uninstallRemovesOnlyThatCloneThenThePackage() {
        homeWith("Chat", "Mail");
        // A second Chat clone is added, so the grid reads Chat, Mail, Chat.
        cloneApps(home, "Chat");
        assertEquals(Arrays.asList("Chat", "Mail", "Chat"), gridNames(home));

        // item() returns the first visible Chat, the user 0 clone, so only that clone is removed.
        PopupWindow drag = drop("Chat", home.findViewById(R.id.action_uninstall_root));
        drag.getContentView().findViewById(R.id.btn_uninstall).performClick();
        pass(1000);

        assertFalse(drag.isShowing());
        // The removal finishes later, so the test waits for two stored items.
        waitFor(() -> AppInfoDao.INSTANCE.getAppList().size() == 2);
        assertEquals(Arrays.asList("Mail", "Chat"), gridNames(home));
        // The package stays installed because the user 1 clone remains. Only user 0 has lost its
        // launch intent.
        assertTrue(VirtualCore.get().isAppInstalled("com.example.chat"));
        assertNull(VirtualCore.get().getLaunchIntent("com.example.chat", 0));
        assertNotNull(VirtualCore.get().getLaunchIntent("com.example.chat", 1));
        // The first broadcast removes the launcher shortcut named after the clone.
        Intent removed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", removed.getAction());
        assertEquals("Chat", removed.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // Removing the last Chat clone also uninstalls the package from the engine.
        drop("Chat", home.findViewById(R.id.action_uninstall_root));
        ((PopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())
                .getContentView().findViewById(R.id.btn_uninstall).performClick();
        pass(1000);
        waitFor(() -> AppInfoDao.INSTANCE.getAppList().size() == 1);
        assertFalse(VirtualCore.get().isAppInstalled("com.example.chat"));
    }

    @Test
    public void dropOnATakenSlotShiftsAndOnAnEmptySlotSwaps() throws Exception {
        homeWith("Chat", "Mail", "Maps", "News");

        // Dropping Chat on Maps, at index 2, puts Chat in that slot and moves the items between
        // back one place: Chat, Mail, Maps, News becomes Mail, Maps, Chat, News.
        drop("Chat", item("Maps"));
        assertEquals(Arrays.asList("Mail", "Maps", "Chat", "News"), gridNames(home));
        assertEquals(Arrays.asList("Mail", "Maps", "Chat", "News"), storedOrder());

        drop("Maps", home.findViewById(R.id.action_uninstall_root));
        ((PopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())
                .getContentView().findViewById(R.id.btn_uninstall).performClick();
        // Maps sat at index 1, so its slot stays in the grid as an invisible child: Mail, empty,
        // Chat, News.
        pass(1000);
        View emptySlot = grid(home).getChildAt(1);
        assertEquals(View.INVISIBLE, emptySlot.getVisibility());
        // Dropping on an empty slot swaps instead of shifting. News moves to index 1 and leaves
        // its own slot empty, giving Mail, News, Chat.
        drop("News", emptySlot);
        assertEquals(Arrays.asList("Mail", "News", "Chat"), gridNames(home));

        restart();
        assertEquals(Arrays.asList("Mail", "News", "Chat"), gridNames(startHome()));
    }

    @Test
    public void dragTargetsOnlyASlotTheIconCrossedIntoDiagonalsIncluded() {
        homeWith("A", "B", "C", "D", "E", "F");
        int[] start = center(item("A"));

        longPress("A");
        // A 10 px diagonal move does not carry the icon into another slot, so releasing there
        // leaves the order unchanged.
        touch(MotionEvent.ACTION_MOVE, new int[] {start[0] + 10, start[1] + 10});
        pass(400);
        touch(MotionEvent.ACTION_UP, new int[] {start[0] + 10, start[1] + 10});
        pass(400);
        assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F"), gridNames(home));

        // Dropping A on F, the last item, puts A in F's slot and moves B to F forward one place.
        drop("A", item("F"));
        assertEquals(Arrays.asList("B", "C", "D", "E", "F", "A"), gridNames(home));
    }
}
