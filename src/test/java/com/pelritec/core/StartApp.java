/*
 * Starting from SplashActivity, the test builds each activity that the previous one started and
 * gives it 1.5 seconds of real time. It repeats this until an activity starts nothing more. The
 * last activity's window is then drawn into a bitmap and written as a PNG.
 */
package com.pelritec.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelritec.core.android.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the stand-in backend and SplashActivity under Robolectric, the app's
 * host here; the screen that comes up is saved to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun
{
    @Test
    public void start() throws Exception
    {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait lets the main looper run timers and server replies before the test asks which
        // activity was started.
        runFor(1500);
        Intent next = shadowOf(app()).getNextStartedActivity();
        while (next != null)
        {
            // The activity class comes from the intent's component name, and it is built with that
            // same intent so it sees its extras.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            runFor(1500);
            next = shadowOf(app()).getNextStartedActivity();
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view has its laid-out size after setup; NATIVE graphics mode makes the Canvas
        // draw real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + "; screen saved to " + file.getAbsolutePath());
    }
}
