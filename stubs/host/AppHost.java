/*
 * The app's start on this machine. Android itself is the host's: Robolectric stands in for the
 * device. It serves the gallery from a folder (MediaStoreProvider) and the feeds from stubs/feeds
 * (FeedServer), launches the launcher activity MainActivityFragment as the device would, and saves
 * a PNG of what the screen shows.
 *
 * mvn -q test-compile exec:java -Dexec.mainClass=host.AppHost -Dexec.classpathScope=test
 *     [-Dgallery=FOLDER_OF_IMAGES] [-Dscreen=target/screen.png]
 */
package host;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import net.nornefen.beautyb621c.MainActivityFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the hosts' stand-ins: the feeds and the gallery (images copied from -Dgallery), on a
     * device where the user has granted the app the storage and camera permissions and that has
     * created the content providers the app's manifest declares, as a device does at the app's start.
     */
    @SuppressWarnings("unchecked")
    public static void startStandIns() throws Exception {
        // As on a device, the public Pictures folder lies inside the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // A fresh process: FileProvider has found no storage roots yet (it keeps them in a static map).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        FeedServer.start(new File(System.getProperty("feeds", "stubs/feeds")));
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        String gallery = System.getProperty("gallery");
        File[] images = gallery == null ? null : new File(gallery).listFiles();
        if (images != null) {
            for (File image : images) {
                Files.copy(image.toPath(), new File(MediaStoreProvider.folder(), image.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void saveScreen(android.app.Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Device {
        @Test
        public void launch() throws Exception {
            startStandIns();
            ActivityController<MainActivityFragment> controller = Robolectric.buildActivity(MainActivityFragment.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            // Unlike on a device, the main looper runs only in these steps: 50 steps of 100 ms
            // give the app 5 s on its clock. The 20 ms sleeps give other threads real time in
            // between.
            for (int i = 0; i < 50; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
            File png = new File(System.getProperty("screen", "target/screen.png"));
            saveScreen(controller.get(), png);
            System.out.println("The screen is saved in " + png.getAbsolutePath());
        }
    }
}
