/*
 * Tests TerkepActivity as the main screen opens it. openMap clicks the map button and builds the
 * map from the intent that click recorded, keeping the main activity alive but stopped. The tests
 * tap and long-press the map, move its camera, run chainage and coordinate searches through
 * Szelveny and Koord, and read the single marker. Results pass back through receiveResult. close
 * handles the one test that already destroyed the map itself.
 */
package longer.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TerkepActivityTest {
    private ActivityController<LongActivity> main;
    private Intent mapIntent;
    private ActivityController<TerkepActivity> controller;
    private TerkepActivity terkep;

    /** The main screen's Térkép button opens the map, as the app joins them. */
    @Before
    public void openMap() {
        Device.prepare();
        main = Robolectric.buildActivity(LongActivity.class).setup();
        main.get().findViewById(R.id.terkep).performClick();
        mapIntent = shadowOf(main.get()).getNextStartedActivity();
        // The main activity is paused and stopped, as when the map covers it, but not destroyed,
        // so it can still receive the map's result later.
        main.pause().stop();
        controller = Robolectric.buildActivity(TerkepActivity.class, mapIntent).setup();
        terkep = controller.get();
    }

    @After
    public void close() {
        // One test finishes and destroys the map itself, and destroying it a second time is
        // skipped.
        if (!terkep.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        main.destroy();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private LatLng marker() {
        // The map must hold exactly one marker before its position is read.
        assertEquals(1, terkep.map.getMarkers().size());
        return terkep.map.getMarkers().get(0).getPosition();
    }

    @Test
    public void mapFragmentHandsTheMapOver() {
        LatLng marker = marker();
        // The map opens on the default position, checked to within 1e-5 degrees.
        assertEquals(47.532195, marker.latitude, 1e-5);
        assertEquals(21.611859, marker.longitude, 1e-5);
    }

    @Test
    public void tapNamesTheRoadWithinTheZoomsReachAndBackOnTheMainScreenItIsLoaded() {
        // A tap moves the marker exactly to the tapped point and names the nearest road with its
        // chainage.
        terkep.onMapClick(new LatLng(47.5323, 21.6100));
        assertEquals(47.5323, marker().latitude, 1e-9);
        assertEquals("4 ut 222+380 km hatra", text(terkep, R.id.textUtadat));
        // Tapping the road field adds the route name line.
        terkep.findViewById(R.id.textUtadat).performClick();
        assertEquals("4 ut 222+380 km \nBudapest - Debrecen - Záhony", text(terkep, R.id.textUtadat));

        terkep.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.5330, 21.6100), 19));
        // The long-press point is 0.0007° of latitude, about 78 m, north of the earlier tap. At
        // zoom 19 no road is within reach, while at zoom 9 road 4 is found.
        terkep.onMapLongClick(new LatLng(47.5330, 21.6100));
        assertEquals("Úthálózaton kívül", text(terkep, R.id.textUtadat));
        terkep.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.5330, 21.6100), 9));
        terkep.onMapLongClick(new LatLng(47.5330, 21.6100));
        assertTrue(text(terkep, R.id.textUtadat).startsWith("4 ut 222+400 km"));

        // The last tap becomes the position the main screen loads once the map closes.
        terkep.onMapClick(new LatLng(47.5322, 21.6100));
        terkep.finish();
        controller.pause().stop().destroy();
        shadowOf(main.get()).receiveResult(mapIntent, Activity.RESULT_CANCELED, null);
        // The main screen shows the loaded position with six decimals, and the road text is drawn
        // in opaque yellow (0xFFFFFF00).
        assertEquals("WGS: 47.532200 - 21.610001", text(main.get(), R.id.koordinata));
        assertEquals("4 ut hatra\n222+380 km \nBudapest - Debrecen - Záhony", text(main.get(), R.id.textUtadat));
        assertEquals(0xFFFFFF00, ((TextView) main.get().findViewById(R.id.textUtadat)).getCurrentTextColor());
    }

    @Test
    public void typeCentreGpsAndCoordinateButtons() throws Exception {
        // Each tap on the view button switches between hybrid and normal map types.
        terkep.findViewById(R.id.map_nezet).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, terkep.map.getMapType());
        terkep.findViewById(R.id.map_nezet).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, terkep.map.getMapType());

        // After a tap, a GPS fix leaves the marker where it was. Only after the centre button does
        // a fix move both the marker and the camera.
        terkep.onMapClick(new LatLng(47.5323, 21.6100));
        Device.fix(47.5321, 21.6125);
        assertEquals(47.5323, marker().latitude, 1e-9);
        terkep.findViewById(R.id.center).performClick();
        Device.fix(47.5321, 21.6125);
        assertEquals(21.6125, marker().longitude, 1e-9);
        assertEquals(21.6125, terkep.map.getCameraPosition().target.longitude, 1e-9);
        assertEquals("5", text(terkep, R.id.textSatdb));

        // The coordinate field switches between EOV and WGS just as on the main screen.
        terkep.findViewById(R.id.koordinata).performClick();
        assertTrue(text(terkep, R.id.koordinata).startsWith("EOV: 843,"));
        terkep.findViewById(R.id.koordinata).performClick();
        assertEquals("WGS: 47.532100 - 21.612500", text(terkep, R.id.koordinata));
        assertEquals(1, Device.watchdogsAfterPauseAndResume(controller));
    }

    /** Szelveny, opened by the map's search button, searches with the given fields. */
    private Intent search(String road, String km, String m, boolean motorway) {
        // Opens Szelveny from the map's search button and fills road, km and metre. The motorway
        // button marks the road as a motorway.
        terkep.findViewById(R.id.keres).performClick();
        Intent intent = shadowOf(terkep).getNextStartedActivity();
        ActivityController<Szelveny> search = Robolectric.buildActivity(Szelveny.class, intent).setup();
        ((EditText) search.get().findViewById(R.id.kszam_be)).setText(road);
        ((EditText) search.get().findViewById(R.id.km_be)).setText(km);
        ((EditText) search.get().findViewById(R.id.kmt_be)).setText(m);
        if (motorway) {
            search.get().findViewById(R.id.m_palya).performClick();
        }
        // The search button finishes Szelveny, and the returned intent is the one the map started
        // it with.
        search.get().findViewById(R.id.keress).performClick();
        assertTrue(search.get().isFinishing());
        search.pause().stop().destroy();
        return intent;
    }

    private String searchResult(String road, String km, String m, boolean motorway) {
        // The result carries RESULT_CANCELED and no data, yet the map still shows the search
        // outcome as a dialog title.
        shadowOf(terkep).receiveResult(search(road, km, m, motorway), Activity.RESULT_CANCELED, null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void chainageSearchMovesTheMapAndTellsTheResult() {
        // 222+520 is found on road 4, and the message gives the road's section limits. A tolerance
        // of 5e-6 degrees is about half a metre of latitude.
        assertEquals("Találat:\n4 út 222+520 km", searchResult("4", "222", "520", false));
        assertEquals("4 út területi szelvényhatárai:\n220+000 - 225+002 km",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(47.532087, marker().latitude, 5e-6);
        assertEquals(21.611859, marker().longitude, 5e-6);

        // Road "3" with the motorway button set is searched as the M3.
        assertEquals("Találat:\nM3 út 242+020 km", searchResult("3", "242", "20", true));
        assertEquals(47.562195, marker().latitude, 5e-6);
        assertEquals(21.603554, marker().longitude, 5e-6);

        // 225+000 is accepted because the road ends at 225+002.
        assertEquals("Találat:\n4 út 225+000 km", searchResult("4", "225", "0", false));
        assertEquals(21.644795, marker().longitude, 5e-6);

        // A km whose first stored point lies after the requested metre: from 221+950 to 222+050
        Device.changeRoadData(terkep, "DELETE FROM utadat WHERE kszam = 4 AND szekm = 222 AND szekmt = 0");
        // 222+020 lies 70 m along the 100 m from 221+950 to 222+050, so the position is
        // interpolated 70% of the way.
        assertEquals("Találat:\n4 út 222+020 km", searchResult("4", "222", "20", false));
        assertEquals(21.605219, marker().longitude, 5e-6);
    }

    @Test
    public void chainageSearchErrors() {
        // In order, the errors are: unknown road, before the start chainage, beyond 225+002, a km
        // the M3 lacks, and a metre value past the end of the km.
        assertEquals("Útszám nem található:\n77", searchResult("77", "1", "0", false));
        assertEquals("Kezdő szelvénynél kisebb:\n4 út 219+900 km", searchResult("4", "219", "900", false));
        assertEquals("Végszelvénynél nagyobb:\n4 út 225+010 km", searchResult("4", "225", "10", false));
        assertEquals("Nincs ilyen km:\nM3 út 241 km", searchResult("3", "241", "100", true));
        assertEquals("Nincs ebben a km-ben:\n4 út 222+1500 km", searchResult("4", "222", "1500", false));
    }

    @Test
    public void coordinateEntryClosesTheSearchAndTheMapLoadsItSilently() {
        // The first entry gives WGS degrees as integer and fraction digits. The second gives EOV
        // with empty degree fields, entered after switching Koord to EOV.
        for (String[] entry : new String[][]{{"47", "5321960", "21", "6118580"}, {"", "246307", "", "843051"}}) {
            terkep.findViewById(R.id.keres).performClick();
            Intent searchIntent = shadowOf(terkep).getNextStartedActivity();
            ActivityController<Szelveny> search = Robolectric.buildActivity(Szelveny.class, searchIntent).setup();
            search.get().findViewById(R.id.koord).performClick();
            Intent koordIntent = shadowOf(search.get()).getNextStartedActivity();
            ActivityController<Koord> koord = Robolectric.buildActivity(Koord.class, koordIntent).setup();
            if (entry[0].isEmpty()) {
                koord.get().findViewById(R.id.koord).performClick();
            }
            ((EditText) koord.get().findViewById(R.id.wgs_x0)).setText(entry[0]);
            ((EditText) koord.get().findViewById(R.id.wgs_x1)).setText(entry[1]);
            ((EditText) koord.get().findViewById(R.id.wgs_y0)).setText(entry[2]);
            ((EditText) koord.get().findViewById(R.id.wgs_y1)).setText(entry[3]);
            // The reset clears earlier dialogs, so a null latest dialog later proves the map
            // opened none.
            ShadowAlertDialog.reset();
            koord.get().findViewById(R.id.keres).performClick();
            // Koord finishes, and its result makes Szelveny finish too before the map receives
            // Szelveny's result.
            assertTrue(koord.get().isFinishing());
            koord.pause().stop().destroy();
            shadowOf(search.get()).receiveResult(koordIntent, Activity.RESULT_CANCELED, null);
            assertTrue(search.get().isFinishing());
            search.pause().stop().destroy();
            shadowOf(terkep).receiveResult(searchIntent, Activity.RESULT_CANCELED, null);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // EOV 246307 / 843051 is where the main screen shows 47.532196, 21.611858.
            assertEquals(47.532196, marker().latitude, 2e-5);
            assertEquals(21.611858, marker().longitude, 2e-5);
        }
    }
}
