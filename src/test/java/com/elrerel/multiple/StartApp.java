package com.elrerel.multiple;

import android.view.ViewGroup;
import android.widget.TextView;
import com.elrerel.multiple.activity.HomeActivity;
import org.junit.Test;

/**
 * The README's start command: a phone with three launcher apps starts the app from its launcher
 * icon, and this prints what the home screen shows.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        installPhoneApp("com.whatsapp", "WhatsApp");
        installPhoneApp("org.telegram.messenger", "Telegram");
        installPhoneApp("com.example.notes", "Notes");
        HomeActivity home = startHome();
        System.out.println("Home screen");
        System.out.println("  grid: " + gridNames(home));
        System.out.println("  menu:");
        // Entries print in this array's order, not the layout's.
        int[] menu = {R.id.menu_clear_white_list, R.id.menu_feedback, R.id.menu_clear_switch, R.id.menu_praise,
                R.id.menu_about};
        for (int id : menu) {
            // A menu id may name the TextView itself or a layout whose first child holds the
            // label; any other shape throws ClassCastException.
            TextView entry = home.findViewById(id) instanceof TextView ? home.findViewById(id)
                    : (TextView) ((ViewGroup) home.findViewById(id)).getChildAt(0);
            System.out.println("    " + entry.getText());
        }
    }
}
