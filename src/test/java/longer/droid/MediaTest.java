/*
 * Covers the media features: stamping a photo, recording video with an SRT subtitle file, merging
 * an SRT into a video, and converting drone SRT files. start loads OpenCV so the tests can create
 * input pictures and videos and measure pixels in the output. The flows pass through recorded
 * intents: the test builds the target activity from the intent LongActivity started, then feeds
 * the result back with receiveResult so LongActivity continues. All files live under
 * Documents/LongerDroid.
 */
package longer.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.videoio.VideoCapture;
import org.opencv.videoio.VideoWriter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private ActivityController<LongActivity> controller;
    private LongActivity main;

    @Before
    public void start() {
        Device.prepare();
        // initLocal loads the native OpenCV library, so a missing library fails here at setup
        // rather than inside a test.
        assertTrue(OpenCVLoader.initLocal());
        controller = Robolectric.buildActivity(LongActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private static File documents(String path) {
        // Unlike the helper in LongActivityTest, this one already adds the LongerDroid folder to
        // the path.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LongerDroid/" + path);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Starts the merge that the latest dialog offers and waits until its progress dialog closes. */
    private static void mergeAndWait() throws InterruptedException {
        press(DialogInterface.BUTTON_POSITIVE);
        // Polls every 100 ms and idles the main looper each time so posted progress updates and
        // the dismissal can run. It gives up after 60 s, and the assertion below then fails.
        for (long end = System.currentTimeMillis() + 60000; LongActivity.progressDialog.isShowing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(LongActivity.progressDialog.isShowing());
    }

    /** Pixels of a grey picture that the text drawn on it made nearly white. */
    private static int whitePixels(Mat picture, Rect band) {
        Mat grey = new Mat();
        // Only the band is converted to grey. With threshold 200, the photo's grey of 100 and the
        // merge clip's BGR (158, 99, 38) both stay dark: 0.114·158 + 0.587·99 + 0.299·38 ≈ 87.5.
        Imgproc.cvtColor(picture.submat(band), grey, Imgproc.COLOR_BGR2GRAY);
        Imgproc.threshold(grey, grey, 200, 255, Imgproc.THRESH_BINARY);
        // Counts the pixels above 200, which become 255 after thresholding.
        return Core.countNonZero(grey);
    }

    @Test
    public void photoGetsTheDateAndTheRoadWrittenOnIt() {
        main.findViewById(R.id.foto).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Acts as the camera app: a plain 640×480 grey picture is written to the path the intent
        // names in EXTRA_OUTPUT.
        File temp = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Imgcodecs.imwrite(temp.getPath(), new Mat(480, 640, CvType.CV_8UC3, new Scalar(100, 100, 100)));

        // Delivering RESULT_OK makes the app process the picture, after which the temporary file
        // is gone.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertFalse(temp.exists());
        File[] photos = documents("Foto").listFiles();
        assertEquals(1, photos.length);
        // The photo is named after the road and chainage, then the date and time, as in
        // 4-222+519_<date>_<time>.jpg.
        assertTrue(photos[0].getName(), photos[0].getName().matches("4-222\\+519_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        Mat photo = Imgcodecs.imread(photos[0].getPath());
        // The bands at rows 15–45 and 50–80 must each hold some text pixels, and the rest of the
        // picture below row 100 none at all.
        assertTrue(whitePixels(photo, new Rect(0, 15, 640, 30)) > 100);
        assertTrue(whitePixels(photo, new Rect(0, 50, 640, 30)) > 100);
        assertEquals(0, whitePixels(photo, new Rect(0, 100, 640, 380)));
    }

    @Test
    public void videoRecordsWithAnSrtCuePerFixAndTheQualityMenuReopensIt() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera and a 1080p profile are registered so VideoActivity finds a camera
        // and a profile to record with.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P,
                ShadowCamcorderProfile.createProfile(10, 2, 2, 20000000, 30, 1920, 1080, 3, 128000, 48000, 2, 1));

        main.findViewById(R.id.video).performClick();
        Intent videoIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, videoIntent).setup();
        assertEquals(1, Device.watchdogsAfterPauseAndResume(video));
        VideoActivity.MyCameraSurfaceView preview = ReflectionHelpers.getField(video.get(), "myCameraSurfaceView");
        // surfaceCreated is called directly with the view's own holder, which opens the preview
        // camera and starts the preview.
        preview.surfaceCreated(preview.getHolder());
        Camera previewCamera = ReflectionHelpers.getField(preview, "mCamera");
        assertTrue(shadowOf(previewCamera).isPreviewing());
        assertFalse(shadowOf(previewCamera).isReleased());
        // The first tap on the record button starts recording to a time-named mp4 file under the
        // Video folder.
        video.get().findViewById(R.id.recButton).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(video.get(), "mediaRecorder");
        String mp4 = shadowOf(recorder).getOutputPath();
        assertTrue(mp4, mp4.matches(".*/Documents/LongerDroid/Video/\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

        // The sleep lasts more than one second so the cue gets a nonzero end time. The fix
        // supplies the road text of the cue.
        Thread.sleep(1100);
        Device.fix(47.5321, 21.6125);
        // The second tap stops recording and finishes the activity, and an .srt with the same name
        // is left beside the mp4.
        video.get().findViewById(R.id.recButton).performClick();
        assertTrue(video.get().isFinishing());
        List<String> srt = Files.readAllLines(new File(mp4.replace(".mp4", ".srt")).toPath());
        assertEquals("1", srt.get(0));
        // Each cue has its number, a time range from zero to whole seconds, a date and time line,
        // a road line and a blank line.
        assertTrue(srt.get(1).matches("00:00:00,000 --> 00:00:0[1-9],000"));
        assertTrue(srt.get(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("4 ut 222+568 km  ", srt.get(3));
        assertEquals("", srt.get(4));
        video.pause().stop().destroy();

        // A second VideoActivity opens the quality menu, picks row 1 and closes with the negative
        // button. Row 1 is then stored as 2 under VideoREC.
        video = Robolectric.buildActivity(VideoActivity.class, videoIntent).setup();
        video.get().findViewById(R.id.Pv_menu).performClick();
        ListView qualities = ShadowAlertDialog.getLatestAlertDialog().getListView();
        qualities.performItemClick(qualities.getAdapter().getView(1, null, qualities), 1, 1);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(video.get().isFinishing());
        video.pause().stop().destroy();
        assertEquals(2, main.getSharedPreferences("AdatMentes", Context.MODE_PRIVATE).getInt("VideoREC", 0));
        // A cancelled result from the video screen makes the main activity start VideoActivity
        // again. Video_restart then reads 0, whereas 1 would mean the key was missing.
        shadowOf(main).receiveResult(videoIntent, Activity.RESULT_CANCELED, null);
        assertEquals(VideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, main.getSharedPreferences("AdatMentes", Context.MODE_PRIVATE).getInt("Video_restart", 1));
    }

    @Test
    public void videoSrtMergeBurnsEachSecondsSubtitleIntoTheFrames() throws Exception {
        // The notification permission is granted so the finished merge can post its notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        documents("Video").mkdirs();
        // Writes 20 frames at 10 fps, which is two seconds of 176×144 video in one solid colour.
        VideoWriter writer = new VideoWriter(documents("Video/clip.mp4").getPath(), VideoWriter.fourcc('H', '2', '6', '4'), 10, new Size(176, 144), true);
        for (int i = 0; i < 20; i++) {
            writer.write(new Mat(144, 176, CvType.CV_8UC3, new Scalar(158, 99, 38)));
        }
        writer.release();
        // The first second's cue has one line and the second second's cue has two, so later frames
        // get more text.
        Files.write(documents("Video/clip.srt").toPath(),
                "1\n00:00:00,000 --> 00:00:01,000\nEGY\n\n2\n00:00:01,000 --> 00:00:02,000\nKETTO\nHAROM\n\n".getBytes());

        main.findViewById(R.id.P_menu).performClick();
        // Menu item 2 opens the Merge list, which shows video names without their extension.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<Merge> list = Robolectric.buildActivity(Merge.class, listIntent).setup();
        ListView files = list.get().getListView();
        assertEquals("clip", files.getAdapter().getItem(0));
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();

        // The cancelled result makes the main activity offer to merge the chosen file, and
        // mergeAndWait accepts the offer.
        shadowOf(main).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
        mergeAndWait();
        assertEquals(100, LongActivity.progressDialog.getProgress());
        // The finished merge posts notification 1001 on the merge_channel channel.
        Notification done = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals("merge_channel", done.getChannelId());
        assertEquals("Video-srt egyesítése kész", shadowOf(done).getContentTitle().toString());

        VideoCapture merged = new VideoCapture(documents("Video+srt/clip+srt.mp4").getPath());
        Mat frame = new Mat();
        int frames = 0, first = 0, second = 0;
        // At 10 fps, frame 5 falls in the first cue and frame 15 in the second. Text must stay in
        // the top 40 rows, and the blue channel at (100, 100) must stay within 12 of 158.
        while (merged.read(frame)) {
            int text = whitePixels(frame, new Rect(0, 0, 176, 40));
            if (++frames == 5) first = text;
            if (frames == 15) second = text;
            assertEquals(0, whitePixels(frame, new Rect(0, 40, 176, 104)));
            assertEquals(158, frame.get(100, 100)[0], 12);
        }
        merged.release();
        assertEquals(20, frames);
        assertTrue(first > 20);
        assertTrue(second > first);

        // Choosing the same video again only brings up a dialog naming it as already merged.
        shadowOf(main).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
        assertEquals("Már egyesítve: clip", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A video with no .srt beside it
        Merge.Merge_file = new File("bare");
        // Setting Merge.Merge_file directly skips the list. The merge then fails and shows the
        // error toast.
        shadowOf(main).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
        mergeAndWait();
        assertEquals("Video-srt egyesítés hiba!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileListsStayEmptyWhenTheirFolderCannotBeRead() throws Exception {
        // Empty files named Video and Dronsrt take the places where folders are expected, so
        // listing them yields no rows.
        documents("").mkdirs();
        for (String folder : new String[]{"Video", "Dronsrt"}) {
            Files.write(documents(folder).toPath(), new byte[0]);
        }
        assertEquals(0, Robolectric.buildActivity(Merge.class).setup().get().getListView().getCount());
        assertEquals(0, Robolectric.buildActivity(Dron.class).setup().get().getListView().getCount());
    }

    @Test
    public void droneSrtBecomesDateAndRoadLocation() throws Exception {
        documents("Dronsrt").mkdirs();
        // flight.srt has two cues whose GPS triples hold longitude, latitude and a third value.
        // broken.srt has neither a time line nor a GPS part.
        Files.write(documents("Dronsrt/flight.srt").toPath(), ("1\n00:00:00,000 --> 00:00:01,000\n"
                + "F/2.8, SS 320, ISO 100, EV 0, GPS (21.6125, 47.5321, 18), D 3.06m\n\n"
                + "2\n00:00:01,000 --> 00:00:02,000\n"
                + "F/2.8, SS 320, ISO 100, EV 0, GPS (21.7000, 47.6000, 18), D 3.06m\n\n").getBytes());
        Files.write(documents("Dronsrt/broken.srt").toPath(), "1\nF/2.8, SS 320, ISO 100, EV 0, H 18m, D 3.06m\n".getBytes());

        main.findViewById(R.id.P_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        // The list order is not fixed, so the row is chosen by name. Each pick returns to the main
        // activity, whose dialog is then accepted.
        for (int pick = 0; pick < 2; pick++) {
            ActivityController<Dron> list = Robolectric.buildActivity(Dron.class, listIntent).setup();
            ListView files = list.get().getListView();
            int index = files.getAdapter().getItem(0).equals(pick == 0 ? "flight.srt" : "broken.srt") ? 0 : 1;
            files.performItemClick(files.getAdapter().getView(index, null, files), index, index);
            list.pause().stop().destroy();
            shadowOf(main).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // Converting the broken file leaves the format error message as the latest dialog.
        assertEquals("Hibás a Drón srt formátuma!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        List<String> lines = Files.readAllLines(documents("Video/flight.srt").toPath());
        assertEquals(List.of("1", "00:00:00,000 --> 00:00:01,000"), lines.subList(0, 2));
        assertTrue(lines.get(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The converted file in the Video folder keeps each cue's number and time line. The GPS
        // line becomes a date line to the minute followed by a road line.
        assertEquals(List.of("4 ut 222+568 km elore", "", "2", "00:00:01,000 --> 00:00:02,000"), lines.subList(3, 7));
        assertEquals("Úthálózaton kívül!", lines.get(8));
    }
}
