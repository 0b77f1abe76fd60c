/*
 * The NATIVE graphics mode makes drawing the window produce real pixels, so the saved picture
 * shows the screen as laid out. Nothing here is asserted, so the run fails only if a step throws.
 */
package longer.droid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The start, not a test: runs the launcher in Robolectric as a device would, delivers one GPS fix
 * at -Dlat/-Dlon (default: the app's own default position) and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // The properties are parsed as doubles, so a value that is not a number stops the run with
        // NumberFormatException.
        double lat = Double.parseDouble(System.getProperty("lat", "47.532195"));
        double lon = Double.parseDouble(System.getProperty("lon", "21.611859"));
        Device.prepare();
        ActivityController<LongActivity> controller = Robolectric.buildActivity(LongActivity.class).setup();
        LongActivity main = controller.get();
        // 13.9 m/s is the same speed the tests use, shown as 50 km/h.
        Device.fix(lat, lon, 13.9f, System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Koordináta: " + text(main, R.id.koordinata));
        // The newlines inside a field become separators so each field prints on one line.
        System.out.println("Út:         " + text(main, R.id.textUtadat).replace("\n", " / "));
        System.out.println("Sebesség:   " + text(main, R.id.sebesseg));
        System.out.println("Pontosság:  " + text(main, R.id.textSatdb));
        for (String row : main.lista) {
            System.out.println("Korlátozás: " + row.replace("\n", " /"));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog may exist, and one that exists may already be dismissed, so only a showing
        // dialog is printed.
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("Párbeszéd:  " + shadow.getTitle() + " - " + shadow.getMessage());
        }

        View window = main.getWindow().getDecorView();
        // The bitmap has the decor view's laid-out size, and drawing the view into it captures the
        // whole window.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target folder must already exist, otherwise FileOutputStream throws. PNG is
        // lossless, so the quality value of 100 has no effect on it.
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Kép:        target/start.png");
        controller.pause().stop().destroy();
    }

    private static String text(LongActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
