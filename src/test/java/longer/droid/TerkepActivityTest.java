package longer.droid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TerkepActivityTest {
    private ActivityController<LongActivity> main;

    @Before
    public void device() {
        Device.prepare();
        main = Robolectric.buildActivity(LongActivity.class).setup();
    }

    /** The main screen's Térkép button opens the map, as the app joins them. */
    private ActivityController<TerkepActivity> openMap() {
        main.get().findViewById(R.id.terkep).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(TerkepActivity.class, intent).setup();
    }

    @Test
    public void mapFragmentHandsTheMapOver() {
        ActivityController<TerkepActivity> controller = openMap();
        LatLng marker = controller.get().map.getMarkers().get(0).getPosition();
        assertEquals(47.532195, marker.latitude, 1e-5);
        assertEquals(21.611859, marker.longitude, 1e-5);
        controller.pause().stop().destroy();
        main.destroy();
    }
}
