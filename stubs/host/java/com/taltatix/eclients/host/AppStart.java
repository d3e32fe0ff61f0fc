package com.taltatix.eclients.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README: mvn -B test -Pstart): runs the app on its host, Robolectric, as a device would. Robolectric has
 * created the Application; this starts the stand-in servers, launches the launcher activity from the launcher
 * intent (with -Dstart.screen=cameras, the camera module's camera list from a host's intent), runs the main looper
 * in real time (the app's requests run on background threads), starts each activity
 * the app asks for, prints the activity in front and saves a picture of its screen under target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** How long the app runs, in seconds of the main looper's clock (-Dstart.seconds). */
    private static final int SECONDS = Integer.getInteger("start.seconds", 5);

    @Test
    public void start() throws Exception {
        BackendStandIn.start();
        CameraServers.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // -Dstart.screen=cameras: the camera module's camera list, opened with the intent a host's screen sends
        Intent launch = "cameras".equals(System.getProperty("start.screen"))
                ? CameraModuleHost.intent(Robolectric.buildActivity(Activity.class).setup().get())
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> front = launch(launch);
        for (int tick = 0; tick < SECONDS * 10; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ActivityController<? extends Activity> previous = front;
                front = launch(next);
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        File picture = save(front.get());
        System.out.println("In front: " + front.get().getClass().getName());
        System.out.println("Picture of the screen: " + picture.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Starting " + type.getName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static File save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshots.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, "start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
