/*
 * Walks the app's screens as a user starting it would. It builds the launcher activity, prints its
 * visible text, then builds the activity it started next, and stops when a screen starts nothing.
 * Each screen prints as a flat list of its visible text views.
 */
package com.zalnotec.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the manifest's launcher activity as the phone would, follows the screen it
 * starts, and prints what each screen shows. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent intent = Seed.context().getPackageManager().getLaunchIntentForPackage(Seed.context().getPackageName());
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Runs work posted during setup, so the printed text and the next started intent
            // include it.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getTitle() + " (" + screen.getSimpleName() + ")");
            print(activity.getWindow().getDecorView(), "  ");
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree, so nothing below it prints.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean empty = text.getText().length() == 0;
            // An empty field shows its hint in brackets; an empty field without a hint is left
            // out.
            if (!empty || text.getHint() != null)
                System.out.println(indent + view.getClass().getSimpleName() + ": " + (empty ? "[" + text.getHint() + "]" : text.getText()));
        }
        if (view instanceof ViewGroup) {
            // Children keep the same indent, so nesting is not shown.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
