/*
 * Starts the app the way the launcher does and records a screenshot of each screen on the way to
 * MainActivity. The package manager resolves the launcher activity for the package. Robolectric
 * then builds and sets up that activity, and each activity it starts in turn. Before moving on,
 * save draws the current screen into a bitmap and writes it as a PNG under target/. Native
 * graphics mode makes the draws produce real pixels.
 */
package quaterix.growth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would: the manifest's launcher activity, then each activity it
 * starts, with a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("quaterix.growth.succulent");
        // get(0) takes the first matching activity; with no match it throws, and the test fails.
        String launcher = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launcher), launch).setup().get();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so the loop ends once the current
        // activity has started nothing more.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            save(activity);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
            activity = controller.setup().get();
        }
        save(activity);
        assertEquals(MainActivity.class, activity.getClass());
    }

    private static void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view's size comes from the layout done by setup; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw after layout settles background bounds, as a device's first frame does.
        decor.draw(new Canvas(bitmap));
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or the stream cannot be opened.
        File file = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
