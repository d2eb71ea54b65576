/*
 * Runs the app's start under Robolectric on a 360x640 dp xhdpi screen with native graphics and
 * records what came up. Before the activity is built it starts a StubServer, grants location and
 * Bluetooth scan and connect permissions, and saves a DeviceBean with the FakeBand's address
 * through SharePreferenceDevice. It then creates and resumes MainActivity and lets the main looper
 * run. Finally it draws the decor view into a bitmap, writes it as PNG, prints each visible
 * non-empty text, and reports MBleManager's connection flag and the number of frames the band
 * received.
 */
package com.lanremex.laxasfit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanremex.laxasfit.function.home.activity.MainActivity;
import com.lanremex.laxasfit.sharedpreferences.DeviceBean;
import com.lanremex.laxasfit.sharedpreferences.SharePreferenceDevice;
import com.lanremex.laxasfit.stub.FakeBand;
import com.lanremex.laxasfit.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of the start: the stand-in server and band come up, Robolectric creates MyApp
 * from the manifest and resumes MainActivity; the screen goes to target/start.png and its texts
 * are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // Opened on port 8090 first so it is already listening when the activity starts; it is
        // stopped at the very end.
        StubServer server = new StubServer(8090);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        FakeBand band = new FakeBand("C0:11:22:33:44:55", "Laxasfit Band", false);
        SharePreferenceDevice.saveShareDevice(RuntimeEnvironment.getApplication(), new DeviceBean(band.address, "Laxasfit Band", true));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor moves the paused main looper's clock forward five seconds. This runs delayed
        // posts that fall due in that span, such as those from MBleManager's main-thread handler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view after layout: xhdpi is density 2, so the 360x640 dp screen
        // gives a 720x1280 pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        printTexts(screen);
        System.out.println("band connected: " + com.lanremex.laxasfit.ble.MBleManager.getInstance().isConnect()
                + ", frames written to the band: " + band.getWritten().size());
        server.stop();
    }

    /**
     * Walks the tree depth-first. A TextView is printed only when it and all its ancestors are
     * visible and its text is non-empty. Children of a TextView are not visited, and views that
     * are neither TextView nor ViewGroup are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
