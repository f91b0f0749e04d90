package com.briravo.easygeom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, under Robolectric: the launcher activity of the manifest, then each
 * activity it hands on to, until nothing more starts. Prints the last screen's view tree and saves it
 * as target/screen.png. Not part of the test suite: run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the app's server: -Deflib.website.protocol/host of the mvn command point it at the stand-in
        System.out.println("== app server: " + new com.briravo.eflib.network.EfWebsite().getUrlApi());
        // the user allowed the location permissions that the splash asks for on an earlier start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        org.robolectric.android.controller.ActivityController<? extends Activity> main = null;
        // Follows at most five hand-ons and stops once no activity is started. The cap ends a
        // chain of activities that keep starting one another.
        for (int step = 0; intent != null && step < 5; step++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== starting " + type.getName());
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            activity = controller.get();
            // The MainActivity controller is kept so its lifecycle can be driven after the
            // agreement is accepted.
            if (activity instanceof MainActivity) main = controller;
            // the splash hands on after its timeout
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // Each started intent is taken off the queue, and a null result ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // The activity stays null only when the package has no launch intent.
        if (activity == null) return;
        View accept = activity.findViewById(com.briravo.eflib.R.id.btn_fragment_welcome_accept);
        // Acts only when the last screen shows the accept button and a MainActivity was started
        // along the way.
        if (accept != null && main != null) {
            // first start: the user accepts the agreement and comes back to the main screen
            System.out.println("== tapping \"" + ((TextView) accept).getText() + "\"");
            accept.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Steps through the lifecycle in Android's order, so the activity goes through restart
            // and resume as on a real return.
            activity = main.pause().stop().restart().start().resume().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("== back on " + activity.getClass().getName());
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Measured and laid out at exactly the bitmap's size, so the drawing fills the 1080×1920
        // image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The quality value has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Skips invisible and gone views together with everything beneath them.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            id = " #" + view.getId();
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of depth indents by two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
