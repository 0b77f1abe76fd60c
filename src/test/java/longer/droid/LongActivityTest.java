package longer.droid;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LongActivityTest {

    @Before
    public void device() {
        Device.prepare();
    }

    @Test
    public void startShowsTheCoordinateField() {
        try (ActivityController<LongActivity> controller = Robolectric.buildActivity(LongActivity.class).setup()) {
            Button koordinata = controller.get().findViewById(R.id.koordinata);
            assertEquals("WGS: 47.532196 - 21.611858", koordinata.getText().toString());
            controller.pause();
        }
    }
}
