/*
 * Picking the tenth region in MegyeActivity's list stores its index and a reference coordinate
 * under AdatMentes, shows a toast naming the region and finishes the activity.
 */
package longer.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MegyeActivityTest {

    @Test
    public void pickStoresTheRegionAndItsPositionAndCloses() {
        // The try-with-resources block closes the controller even when an assertion fails.
        try (ActivityController<MegyeActivity> controller = Robolectric.buildActivity(MegyeActivity.class).setup()) {
            MegyeActivity megye = controller.get();
            ListView list = megye.findViewById(android.R.id.list);
            // The click is at position 9, and the stored region code equals that position.
            list.performItemClick(list.getAdapter().getView(9, null, list), 9, 0);

            SharedPreferences adat = megye.getSharedPreferences("AdatMentes", Context.MODE_PRIVATE);
            assertEquals(9, adat.getInt("MegyeKod", 0));
            // A tolerance of 0 means the stored floats must match exactly.
            assertEquals(21.639204f, adat.getFloat("gps_lon_x21", 0), 0);
            assertEquals(47.529869f, adat.getFloat("gps_lat_y47", 0), 0);
            assertEquals("Hajdú-Bihar Vármegye kiválasztva!", ShadowToast.getTextOfLatestToast());
            assertTrue(megye.isFinishing());
        }
    }
}
