/*
 * Renders one activity, chosen through a system property, with real graphics and reports what is
 * on screen. show() builds the activity and lets background work settle. It then walks the
 * window's view tree and the window of each showing dialog through dump(), adds the latest toast,
 * prints the text and draws the decor view into a PNG.
 */
package com.CalmeZo.PrankCall.CallerID;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app (not a check, so plain `mvn test` skips it):
 *   mvn -q test -Dtest=ShowScreen                              the launcher, StartMainActivity
 *   mvn -q test -Dtest=ShowScreen -Dactivity=SetThemesActivity another screen (simple or full name)
 * prints the texts on screen (class#id: text) and in any dialog on top, and writes
 * target/screenshots/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ShowScreen {
    @Test
    public void show() throws Exception {
        // A name without a dot is taken as a simple name in the FakeCallerActivities package, for
        // example SetThemesActivity. asSubclass throws at once if the class is not an Activity.
        String name = System.getProperty("activity", "StartMainActivity");
        if (!name.contains(".")) name = "com.CalmeZo.PrankCall.CallerID.FakeCallerActivities." + name;
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().visible().get();
        // Twenty rounds of idle plus a 50 ms real sleep give other threads about a second to post
        // their results before the tree is read.
        for (int i = 0; i < 20; i++) { // let background work (Glide) post its results
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("--- " + type.getSimpleName() + " \"" + activity.getTitle() + "\" ---\n");
        dump(root, out);
        // getShownDialogs also keeps dialogs that have since been dismissed, so only those still
        // showing are dumped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            out.append("--- dialog ---\n");
            dump(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("--- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);

        // At mdpi one dp is one pixel, so the bitmap takes the decor view's size in pixels; NATIVE
        // graphics mode makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the test run's working directory; mkdirs
        // creates the folder on first use.
        File png = new File("target/screenshots/" + type.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that skips a view and its whole subtree unless the view is VISIBLE. It
     * prints a TextView, which also covers Buttons and EditTexts, only if it has text and some
     * part of it lies on screen. A line reads like TextView#characterName: Mom, and the #id part
     * is left out for a view without an id.
     */
    private static void dump(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
            String id = v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
            out.append(v.getClass().getSimpleName()).append(id).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
