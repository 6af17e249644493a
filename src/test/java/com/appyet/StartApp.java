/*
 * Starts the main activity under Robolectric, lets it settle and prints the action bar title and
 * the visible text of the content frame to standard output, so the first screen can be read
 * without a device. Nothing is asserted.
 */
package com.appyet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.MainActivity;
import com.tally.erp.training.with.gst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Robolectric plays the phone. It starts the launcher activity, lets
 * the main looper and the background loads run, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forty rounds of draining the main looper with 50 ms pauses, about two seconds in all,
        // give background work time to post its results back to the looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        print(activity.findViewById(R.id.main_content_frame));
    }

    private static void print(View view) {
        // Children of a list are printed one line per row, with each row's texts joined by " | ".
        if (view instanceof RecyclerView || view instanceof android.widget.AbsListView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                System.out.println("Row " + i + ": " + row);
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
    }

    /**
     * Collects non-empty text depth first. Unlike print, it checks only each view's own
     * visibility, not the visibility of its parents.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
