/*
 * Drives LongActivity through Robolectric on a prepared device. Each test gets a freshly built and
 * resumed activity from start and tears it down in stop. Tests click views, send GPS fixes through
 * Device, and read back view text, shared preferences, dialogs and files under the public
 * Documents directory. Several tests call stop and start themselves to check what survives a
 * restart. The expected strings all describe one default position on road 4.
 */
package longer.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LongActivityTest {
    /**
     * Both fields are reassigned by every call to start, so a test that restarts partway through
     * reads the new activity through main.
     */
    private ActivityController<LongActivity> controller;
    private LongActivity main;

    @Before
    public void start() {
        Device.prepare();
        // setup runs create, start and resume, and the trial dialog is already showing once it
        // returns.
        controller = Robolectric.buildActivity(LongActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stop() {
        // This also runs after tests that restarted on their own, but it acts only on the latest
        // controller. The earlier ones were already destroyed by the test's own stop call.
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static File documents(String path) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), path);
    }

    /**
     * A button click posts its work to the main looper, and idling runs that work before the
     * caller checks the result.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsTheDataShowsTheRoadAndKeepsTheTrialInForce() {
        // A non-empty database file shows that the road data was copied during startup.
        assertTrue(main.getDatabasePath("LongerDat.db").length() > 0);
        assertEquals("WGS: 47.532196 - 21.611858", text(R.id.koordinata));
        // Before any fix the screen shows the default position, and the road field has three
        // lines: road number, chainage and route name.
        assertEquals("4 ut \n222+519 km \nBudapest - Debrecen - Záhony", text(R.id.textUtadat));

        // The trial dialog is the latest dialog right after startup, and its positive button
        // finishes the activity.
        AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Trial verzió ideje lejárt.", shadowOf(trial).getMessage().toString());
        press(trial, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void gpsFixShowsPositionSpeedAccuracyRoadAndRestrictions() throws Exception {
        // The speed is 13.9 m/s, which is 13.9 × 3.6 = 50.04 km/h, shown as "50 km/h".
        Device.fix(47.5321, 21.6125, 13.9f, System.currentTimeMillis());
        assertEquals("WGS: 47.532100 - 21.612500", text(R.id.koordinata));
        assertEquals("50 km/h", text(R.id.sebesseg));
        assertEquals("5", text(R.id.textSatdb));
        // After a moving fix, the road line gains a direction word and the chainage moves from
        // 222+519 to 222+568.
        assertEquals("4 ut elore\n222+568 km \nBudapest - Debrecen - Záhony", text(R.id.textUtadat));
        assertEquals(4, main.lista.size());
        assertEquals("Trial verzió ideje lejárt.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After a fix, a pause and a resume, exactly one of this activity's inner threads is
        // alive.
        assertEquals(1, Device.watchdogsAfterPauseAndResume(controller));
    }

    @Test
    public void roadEndingFartherAwayRanksAfterTheNearestRoad() {
        // Both new points of road 10 lie on the fix's latitude, at chainage 0 and 50 m.
        Device.changeRoadData(main, "INSERT INTO utadat VALUES (200, 10, 0, 0, 0, 21.611502, 47.532177), (201, 10, 0, 0, 50, 21.612167, 47.532177)",
                "INSERT INTO utnev VALUES (10, 'Mellékút')");
        // 10 m from road 4's axis and 25 m beyond the end of road 10
        Device.fix(47.532177, 21.6125);
        // The field's text is passed as the assertion message, so a failure shows what was listed.
        // Only road 4 leading and road 10 appearing somewhere are checked.
        assertTrue(text(R.id.textUtadat), text(R.id.textUtadat).startsWith("4 ut 222+568 km"));
        assertTrue(text(R.id.textUtadat), text(R.id.textUtadat).contains("10 ut 0+050 km"));
    }

    @Test
    public void fixFromAnotherDayAsksToSetTheDateUnlessItIsAWeekRollover() {
        // With the fix shifted back by this large offset, the trial dialog stays the latest
        // dialog, so no date prompt appeared.
        Device.fix(47.5321, 21.6125, 0, System.currentTimeMillis() - 619315200000L);
        assertEquals("Trial verzió ideje lejárt.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The test restarts so that only the next fix can produce a new dialog. A fix exactly one
        // day (86 400 000 ms) old brings up the prompt to set the system date.
        stop();
        start();
        Device.fix(47.5321, 21.6125, 0, System.currentTimeMillis() - 86400000L);
        assertEquals("A készülék rendszerdátumát állítsd be!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void coordinateFieldTogglesEovAndKeepsTheChoice() {
        // The tap switches to EOV and stores false under WGS_EOV in the "System" preferences. A
        // missing key would read as true.
        main.findViewById(R.id.koordinata).performClick();
        assertEquals("EOV: 843,051 - 246,307", text(R.id.koordinata));
        assertFalse(main.getSharedPreferences("System", Context.MODE_PRIVATE).getBoolean("WGS_EOV", true));

        stop();
        start();
        // After the restart, the stored choice shows EOV at once, and one more tap switches back
        // to WGS.
        assertEquals("EOV: 843,051 - 246,307", text(R.id.koordinata));
        main.findViewById(R.id.koordinata).performClick();
        assertEquals("WGS: 47.532196 - 21.611858", text(R.id.koordinata));
    }

    @Test
    public void roadSpeedAndCountyFields() {
        // The first tap hides the route name line and the second brings it back.
        main.findViewById(R.id.textUtadat).performClick();
        assertEquals("4 ut \n222+519 km ", text(R.id.textUtadat));
        main.findViewById(R.id.textUtadat).performClick();
        assertTrue(text(R.id.textUtadat).endsWith("Budapest - Debrecen - Záhony"));

        Button sebesseg = main.findViewById(R.id.sebesseg);
        // Each tap changes the speed text size, first to 100 and then to 40, in the pixel units
        // that getTextSize returns.
        sebesseg.performClick();
        assertEquals(100f, sebesseg.getTextSize(), 0.1);
        sebesseg.performClick();
        assertEquals(40f, sebesseg.getTextSize(), 0.1);

        main.findViewById(R.id.textMegye).performClick();
        assertEquals("Országos Közúthálózat", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void restrictionListHoldsTheSectionsLimitsAndTheObstacleWithinReach() {
        // The rows are checked as an exact, ordered list: section, weight limit, speed limit, then
        // the obstacle with its distance.
        assertEquals(List.of(
                "Debrecen átkelés\n 4 út 221+000-224+500 km",
                "12.0 t súlykorlát\n 4 út 222+300-222+800 km",
                "50 km/h sebességkorlát\n 4 út 222+000-223+000 km ",
                "32 m-re közúti híd\n 4 út 222+550 km"), main.lista);

        ListView list = main.findViewById(android.R.id.list);
        // The adapter builds a fresh view for row 3, and clicking it opens the bridge's detail
        // dialog with its two text parts.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("közúti híd\n 4 út 222+550 km", ((TextView) detail.findViewById(R.id.dialog_text1)).getText().toString());
        assertEquals("\nVasúti felüljáró\n\nbal: 4.6 m bonthatalan\nközép: 4.8 m kikerülhető\njobb: 4.6 m bonthatalan\n"
                + "konzol benyúlás: 0.0 m\nűrsz. szélesség: 7.5 m", ((TextView) detail.findViewById(R.id.dialog_text2)).getText().toString());

        // At this fix the fourth row changes to a different obstacle 4 m away.
        Device.fix(47.532087, 21.6142, 0, System.currentTimeMillis());
        assertEquals("4 m-re jelzőlámpa konzol jobb oldalon\n 4 út 222+700 km", main.lista.get(3));
        // On the M3 the list shrinks to one speed-limit row.
        Device.fix(47.56215, 21.6033, 0, System.currentTimeMillis());
        assertEquals(List.of("130 km/h BAL oldalon sebességkorlát\n M3 út 240+000-243+000 km  1 p"), main.lista);
        // A point away from every road is reported as off the road network.
        Device.fix(47.5400, 21.6100, 0, System.currentTimeMillis());
        assertEquals("Úthálózaton kívül", text(R.id.textUtadat));
    }

    @Test
    public void startStopWritesAKmlTrackAndCountsTheDistance() throws Exception {
        // The first tap starts recording, and the two fixes that follow are stored as track
        // points.
        main.findViewById(R.id.start_stop).performClick();
        assertEquals("Stop", text(R.id.start_stop));
        Device.fix(47.5321, 21.6125);
        Device.fix(47.5321, 21.6126);
        assertEquals("20 m ", text(R.id.tavmeres));
        // The second tap stops recording, and the track is then written as a single KML file.
        main.findViewById(R.id.start_stop).performClick();
        assertEquals("Start", text(R.id.start_stop));

        File[] tracks = documents("LongerDroid/Track").listFiles();
        assertEquals(1, tracks.length);
        String kml = new String(Files.readAllBytes(tracks[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(kml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml"));
        assertTrue(kml.endsWith("</Placemark>\n</Document></kml>\n"));
        // Splitting on "<Placemark>" gives one more piece than there are placemarks, so
        // subtracting 1 counts three. Two of them carry the fixes, with coordinates written as
        // longitude, latitude, 0.
        assertEquals(3, kml.split("<Placemark>").length - 1);
        assertTrue(kml.contains("<coordinates>21.6125,47.5321,0</coordinates>"));
        assertTrue(kml.contains("<coordinates>21.6126,47.5321,0</coordinates>"));

        // Tapping the distance field clears it to an empty string.
        main.findViewById(R.id.tavmeres).performClick();
        assertEquals("", text(R.id.tavmeres));
    }

    @Test
    public void memoSaveAppendsALineUnderOneHeader() throws Exception {
        // Each memo opens a new dialog, the text is appended to its edit field, and the positive
        // button saves it.
        for (String memo : new String[]{"Kátyú", "Padka"}) {
            main.findViewById(R.id.memo).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).getText().append(memo);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        List<String> lines = Files.readAllLines(documents("LongerDroid/Memo/Memo.csv").toPath());
        // The header is written once, and each memo adds one line below it. Each line has the
        // time, road, km, m, WGS and whole-number EOV values and the memo, separated by ";".
        assertEquals(3, lines.size());
        assertEquals("Datum;Kszam;km;m;WGS_X;WGS_Y;EOV_X;EOV_Y;Memo", lines.get(0));
        assertTrue(lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;4;222;519;47.532196;21.611858;843051;246307;Kátyú"));
        assertTrue(lines.get(2).endsWith(";Padka"));
    }

    @Test
    public void menuInfoAndDocumentation() throws Exception {
        // Menu item 0 opens the info dialog.
        main.findViewById(R.id.P_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("LongerDroid v_8.90", shadowOf(info).getTitle().toString());
        String message = shadowOf(info).getMessage().toString();
        assertTrue(message, message.contains("Trial verzió\nAdatok: 2026.11.30."));

        // Menu item 1 writes the PDF manual under Documents and starts a view intent pointing at
        // that same file path.
        main.findViewById(R.id.P_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File pdf = documents("LongerDroid/leiras.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(pdf.getPath(), viewer.getData().getPath());
    }

    @Test
    public void registrationShowsTheCodeAndRefusesWrongCodes() {
        // Each code gets a fresh activity, and the trial dialog's negative button opens the
        // registration dialog.
        for (String code : new String[]{"1234ABC", "0"}) {
            stop();
            start();
            press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
            AlertDialog registration = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Regisztráló kód:\n1BC043578ED", shadowOf(registration).getTitle().toString());
            ((EditText) shadowOf(registration).getView()).setText(code);
            press(registration, DialogInterface.BUTTON_POSITIVE);
            // Every wrong code shows "Hibás kód!" last, and only "0" also shows its own toast.
            // Either way the activity finishes and no akt_store value is saved.
            assertEquals("Hibás kód!", ShadowToast.getTextOfLatestToast());
            assertEquals(code.equals("0"), ShadowToast.showedToast("Hibás 0 aktiváló kód!"));
            assertTrue(main.isFinishing());
            assertNull(main.getSharedPreferences("System", Context.MODE_PRIVATE).getString("akt_store", null));
        }
    }
}
