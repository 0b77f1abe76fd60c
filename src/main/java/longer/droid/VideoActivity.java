/*
 * Records camera video in landscape while writing each GPS fix into a matching .srt subtitle file.
 * onCreate builds the preview surface and loads the stored quality from the "AdatMentes"
 * preferences. onResume starts GPS updates and a watchdog thread, and onPause stops both and frees
 * the recorder and camera. Each location fix updates the on-screen place text and, while
 * recording, appends one subtitle cue covering the time since the previous fix. The REC button
 * starts recording by releasing the preview camera so prepareMediaRecorder can reopen it for
 * MediaRecorder, and stopping finishes the activity.
 */
package longer.droid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("FieldCanBeLocal")
public class VideoActivity extends Activity {
    LongUtil longUtil;
    /**
     * Running cue number in the .srt file; it is reset to 0 only when a new subtitle file is
     * created, and incremented before each cue is written.
     */
    int sor_srt;
    /**
     * Prefix for both output file names, set on every fix from the place lookup or emptied when
     * there is no match; it is read when recording starts, so the name reflects the place at that
     * moment.
     */
    String video_nev = "";
    private MediaRecorder mediaRecorder;
    /**
     * A_millis is the wall-clock start of recording; E_millis is the elapsed time at the last fix,
     * which becomes the start time of the next cue.
     */
    long A_millis, E_millis;
    Button recButton, Pv_menu;
    boolean recording;
    private Camera myCamera;
    private MyCameraSurfaceView myCameraSurfaceView;
    TextView Sat_dif, text_disp;
    /**
     * Starting coordinates used until the first GPS fix; each fix overwrites them and copies them
     * into LongUtil's static fields.
     */
    double GPS_Lon_X21 = 21.611859;
    double GPS_Lat_Y47 = 47.532195;
    /**
     * These three are shared between the main thread and the watchdog thread, hence volatile:
     * WatchDog_fut stops the loop, WatchDog marks the current thread, and WD_time holds the time
     * of the last fix or last dimming.
     */
    volatile boolean WatchDog_fut = true;
    volatile Thread WatchDog;
    volatile long WD_time = System.currentTimeMillis();
    /**
     * Quality index 1 to 4, one more than the position of the choice in the menu dialog and
     * matching the four branches in prepareMediaRecorder.
     */
    int VideoREC;
    LocationManager locManager;
    AlertDialog openGpsSettings;
    SQLiteDatabase db;
    NumberFormat numberFormat = new DecimalFormat("#.000000");
    /**
     * Video and subtitle files are both written here, under the public Documents folder.
     */
    File dir_video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/LongerDroid/Video/");
    /**
     * Subtitle file of the current recording; when recording stops, the .mp4 path is derived from
     * it by swapping the extension.
     */
    File file_srt;

    /**
     * Sets up a full-screen landscape layout, creates the output folder, opens the local database
     * used for place lookup, and wires the REC and menu buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video);
        if (!dir_video.exists()) dir_video.mkdirs();

        longUtil = new LongUtil();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        locManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        recording = false;
        recButton = findViewById(R.id.recButton);
        Pv_menu = findViewById(R.id.Pv_menu);
        Sat_dif = findViewById(R.id.Sat_dif);
        text_disp = findViewById(R.id.text_disp);
        recButton.setOnClickListener(recButtonOnClickListener);

        // Объект Camera для доступа к камере
        myCamera = getCameraInstance();
        // Only a toast is shown; the activity keeps running without a camera.
        if (myCamera == null) {
            Toast.makeText(VideoActivity.this, "Fail to get Camera", Toast.LENGTH_LONG).show();
        }

        // Создать наш класс Preview
        myCameraSurfaceView = new MyCameraSurfaceView(this, myCamera);
        // Находим FrameLayout для предварительного просмотра в разметке video.
        FrameLayout myCameraPreview = findViewById(R.id.videoview);
        // Добавляем наш Surfaceview в этот FrameLayout.
        myCameraPreview.addView(myCameraSurfaceView);

        // Passed to LongUtil.Helyazonositas on every fix to look up the current place.
        db = openOrCreateDatabase("LongerDat.db", MODE_PRIVATE, null);

        SharedPreferences prefs = getSharedPreferences("AdatMentes", MODE_PRIVATE);
        // The field's current value, 0, is the default, so 0 means no quality was ever chosen. In
        // that case 1 and "FullHD 1920x1080" are stored and used.
        VideoREC = prefs.getInt("VideoREC", VideoREC);
        String VideoText = prefs.getString("VideoText", "");
        if (VideoREC == 0) {
            SharedPreferences.Editor editor = getSharedPreferences("AdatMentes", MODE_PRIVATE).edit();
            VideoREC = 1;
            editor.putInt("VideoREC", VideoREC);
            VideoText = "FullHD 1920x1080";
            editor.putString("VideoText", VideoText);
            editor.apply();
        }

        // The button shows the stored quality name under its label.
        recButton.setText("REC\n\n" + VideoText);
        /*********   menügomb ********/
        Pv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quality can be changed only while not recording.
                if (!recording) {
                    CharSequence[] VideoList = {"FullHD 1920x1080", "HD 1280x720", "VGA 720x480", "QCIF 176x144"};
                    // VideoREC - 1 preselects the stored choice, e.g. 2 checks "HD 1280x720"; the
                    // empty item listener lets the list track the checked item without acting on
                    // it.
                    new AlertDialog.Builder(VideoActivity.this)
                            .setSingleChoiceItems(VideoList, VideoREC - 1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setNegativeButton(Html.fromHtml("<big><b>Választom"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The checked position is read only when this button is
                                    // pressed and stored as val + 1 to match VideoREC's numbering.
                                    // The activity then finishes with Video_restart set to 1,
                                    // because VideoREC is read only in onCreate.
                                    ListView lv = ((AlertDialog) dialog).getListView();
                                    int val = lv.getCheckedItemPosition();
                                    String txt_val = (String) VideoList[val];
                                    SharedPreferences.Editor editor = getSharedPreferences("AdatMentes", MODE_PRIVATE).edit();
                                    editor.putInt("VideoREC", val + 1);
                                    editor.putString("VideoText", txt_val);
                                    editor.putInt("Video_restart", 1);
                                    editor.apply();
                                    finish();
                                }
                            }).setPositiveButton(Html.fromHtml("<big><b>Marad"), new DialogInterface.OnClickListener() {
                                // Closes the dialog without saving anything.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
        });

    }

    /**
     * For request code 11, sets the same Video_restart flag as a quality change and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11)
        {
            SharedPreferences.Editor editor = getSharedPreferences("AdatMentes", MODE_PRIVATE).edit();
            editor.putInt("Video_restart", 1);
            editor.apply();
            finish();
        }
    }

    /**
     * Preview surface that attaches its camera once the surface exists and restarts the preview on
     * each size or format change; the outer activity replaces mCamera in onResume after the camera
     * was released.
     */
    public static class MyCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        private final SurfaceHolder mHolder;
        private Camera mCamera;

        public MyCameraSurfaceView(Context context, Camera camera) {
            super(context);
            mCamera = camera;
            mHolder = getHolder();
            mHolder.addCallback(this);
            // Push-buffer type is what camera preview needs on older Android versions; newer ones
            // set it automatically.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Nothing can be attached before the surface exists, and the preview must be stopped
            // before the display is reattached.
            if (mHolder.getSurface() == null) return;
            try {
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception ignored) {
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            // создать surface
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception ignored) {
            }
        }

        /**
         * Camera release is handled by onPause, not here.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /**
     * Registered for GPS updates in onResume and removed in onPause; the callbacks run on the main
     * thread, so they can update views directly.
     */
    private final LocationListener locListener = new LocationListener() {
        public void onProviderEnabled(String provider) {
            // Closes the GPS-settings dialog, if one is set, once GPS is turned on.
            if (openGpsSettings != null) openGpsSettings.dismiss();
        }

        public void onProviderDisabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onLocationChanged(Location location) {
            GPS_Lon_X21 = location.getLongitude();
            GPS_Lat_Y47 = location.getLatitude();
            LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
            LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
            // Accuracy in metres, truncated to an int and shown in Sat_dif.
            int P_dif = (int) location.getAccuracy();

            Sat_dif.setText(String.valueOf(P_dif));
            Sat_dif.setTextColor(0xffffebcd);        //rgb(255, 235, 205)
            // Resetting WD_time keeps the watchdog from dimming Sat_dif for the next 2 seconds.
            WD_time = System.currentTimeMillis();
            String dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // result[0] tells whether a place matched; on a match result[1] is HTML for the
            // display, result[2] the subtitle text and result[4] the file-name prefix.
            Object[] result = longUtil.Helyazonositas(db);
            Boolean talalat = (Boolean) result[0];
            if (talalat) {
                text_disp.setText(Html.fromHtml((String) result[1]));
                video_nev = String.valueOf(Html.fromHtml((String) result[4]));
            } else {
                String s_lat = numberFormat.format(GPS_Lat_Y47);
                String s_lon = numberFormat.format(GPS_Lon_X21);
                text_disp.setText("WGS: " + s_lat + " - " + s_lon + "     ");
                video_nev = "";
            }
            if (recording) {
                // vM:vS is the elapsed time at the previous fix, taken before E_millis is updated,
                // so each cue runs from the previous fix to this one. E.g. fixes at 4.2 s and 5.3
                // s give 00:00:04,000 --> 00:00:05,000; milliseconds are always written as 000.
                String vS = String.format("%1$02d", (int) ((E_millis / 1000) % 60));
                String vM = String.format("%1$02d", (int) ((E_millis / (1000 * 60)) % 60));

                E_millis = System.currentTimeMillis() - A_millis;
                String nS = String.format("%1$02d", (int) ((E_millis / 1000) % 60));
                String nM = String.format("%1$02d", (int) ((E_millis / (1000 * 60)) % 60));

                String time_text = "     " + nM + ":" + nS;
                text_disp.append(time_text);

                // No cue is written while the seconds field reads 0, e.g. in the first second and
                // at 1:00, 2:00 and so on; E_millis has already moved on, so the next cue starts
                // from this fix.
                if (Integer.parseInt(nS) > 0) {
                    sor_srt = sor_srt + 1;
                    // Each cue is appended at the end of the file as number, time range, date-time
                    // and text; getBytes uses the platform charset, which on Android is UTF-8.
                    try {
                        // Кодировка UTF
                        RandomAccessFile raf = new RandomAccessFile(file_srt, "rw");
                        raf.seek(file_srt.length());
                        raf.write((sor_srt + "\n").getBytes());
                        // Hours are fixed at 00 because minutes are taken modulo 60.
                        String sor2 = "00:" + vM + ":" + vS + ",000 --> 00:" + nM + ":" + nS + ",000";
                        raf.write((sor2 + "\n").getBytes());
                        raf.write((dt + "\n").getBytes());
                        if (talalat) {
                            raf.write((result[2] + "\n").getBytes());
                        } else {
                            String s_lat = numberFormat.format(GPS_Lat_Y47);
                            String s_lon = numberFormat.format(GPS_Lon_X21);
                            // With no matched place, the cue text is the coordinates plus a fixed
                            // notice line, and the extra newline ends the cue with a blank line.
                            raf.write(("WGS: " + s_lat + " - " + s_lon + "\n" + "Úthálózaton kívül!" + "\n" + "\n").getBytes());
                        }
                        raf.close();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    };

    /**
     * Stopping saves the file, registers the .mp4 with the media scanner and finishes the
     * activity; starting frees the preview camera, prepares a new recorder and starts it, or
     * finishes if preparation fails.
     */
    View.OnClickListener recButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recording) {
                mediaRecorder.stop();  // остановить запись
                releaseMediaRecorder();       // освободить медиарекордер
                // The .mp4 path is rebuilt from the subtitle path, which shares its base name.
                MediaScannerConnection.scanFile(VideoActivity.this, new String[]{file_srt.getPath().replace(".srt", ".mp4")}, null, null);
                recording = false;
                recButton.setText("END REC");
                recButton.setBackgroundColor(0xffc0c0c0);
                Toast.makeText(VideoActivity.this, "Mentés: Documents/LongerDroid/Video", Toast.LENGTH_LONG).show();
                finish();
            } else {
                // The flag is set before preparation; if preparation fails the activity finishes
                // anyway.
                recording = true;
                recButton.setBackgroundColor(0xffffa500);
                // освободить камеру для MediaRecorder
                releaseCamera();
                try {
                    if (!prepareMediaRecorder()) {
                        Toast.makeText(VideoActivity.this, "Camera nem működik!", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // работает, когда это нажато, запись начинается
                recButton.setText("STOP");          // поскольку она записывается прямо сейчас, нам нужна кнопка для остановки видео
                mediaRecorder.start();
                Toast.makeText(VideoActivity.this, Html.fromHtml("<big><big>Felvétel! Mosolyogni!</big></big>"), Toast.LENGTH_LONG).show();
                // A_millis starts the clock for the subtitle cues, and E_millis starts at about 0
                // so the first cue begins at 00:00.
                A_millis = System.currentTimeMillis();
                E_millis = 0;
                E_millis = System.currentTimeMillis() - A_millis;
            }
        }
    };

    /**
     * Keeps the screen on and registers for GPS fixes only when fine location permission is
     * granted; without it no fixes arrive and the watchdog dims Sat_dif after 2 seconds.
     */
    @Override
    protected void onResume() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
        }
        // A new watchdog thread starts on every resume. The one before it stops, as each does
        // once WatchDog_fut is cleared.
        WatchDog_fut = true;
        watch_start();
        super.onResume();
        // onPause released the camera, so the preview gets it back here.
        if (myCamera == null) myCameraSurfaceView.mCamera = myCamera = getCameraInstance();
    }

    /**
     * Undoes onResume: stops GPS updates and signals the watchdog to exit, then releases the
     * recorder before the camera, because releaseMediaRecorder locks myCamera and needs it still
     * open.
     */
    @Override
    protected void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        locManager.removeUpdates(locListener);
        WatchDog_fut = false;
        super.onPause();
        releaseMediaRecorder();       // если вы используете MediaRecorder, то это хорошая идея освободить его сейчас
        releaseCamera();              // освободить камеру сейчас
    }

    /**
     * Opens the default camera and asks for continuous video focus. If open succeeds but focus
     * setup fails, the opened camera is still returned; if open fails, null is returned.
     */
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
            Camera.Parameters cameraParameters = c.getParameters();
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            c.setParameters(cameraParameters);
        } catch (Exception e) {
            Log.d("NIK", "Nincs fókusz! " + e);
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Opens the camera and sets up the recorder in the order MediaRecorder requires: camera and
     * source, then output format, then encoder, rate and size, then output file, then prepare.
     * Returns false if the camera can't be opened, or if prepare fails, with the recorder already
     * released.
     */
    private boolean prepareMediaRecorder() throws IOException {
        // A fresh camera is opened because the button handler released the preview's one; unlock
        // hands it over to MediaRecorder.
        myCamera = getCameraInstance();
        if (myCamera == null) return false;
        mediaRecorder = new MediaRecorder();

        myCamera.unlock();
        mediaRecorder.setCamera(myCamera);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        CamcorderProfile mCamcorderProfile = null;

        // Each VideoREC value maps to one CamcorderProfile quality, in the same order as the menu
        // dialog.
        if (VideoREC == 1) {
            mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);              // FullHD 1920x1080
        }
        if (VideoREC == 2) {
            mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);              // HD 1280x720
        }
        if (VideoREC == 3) {
            mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);              // VGA    720x480
        }
        if (VideoREC == 4) {
            mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QCIF);              // QCIF    176x144
        }

        mediaRecorder.setOutputFormat(mCamcorderProfile.fileFormat);
        mediaRecorder.setVideoEncoder(mCamcorderProfile.videoCodec);
        mediaRecorder.setVideoFrameRate(mCamcorderProfile.videoFrameRate);
        mediaRecorder.setVideoEncodingBitRate(mCamcorderProfile.videoBitRate);

        // сетка для показа видео
        mediaRecorder.setVideoSize(mCamcorderProfile.videoFrameWidth, mCamcorderProfile.videoFrameHeight);
        // The recorder shows its preview on the same surface the camera preview used.
        mediaRecorder.setPreviewDisplay(myCameraSurfaceView.getHolder().getSurface());

        // Video and subtitle share the base name prefix + timestamp, so with an empty prefix the
        // names are just the timestamp plus .mp4 or .srt.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        // здесь укажите то же имя, что и для метки времени
        mediaRecorder.setOutputFile(dir_video + "/" + video_nev + timestamp + ".mp4");
        file_srt = new File(dir_video + "/" + video_nev + timestamp + ".srt");

        String videoBasePath = dir_video + "/" + video_nev + timestamp + ".mp4";
        // The scan is requested before the file is written; a failure is only logged.
        try {
            MediaScannerConnection.scanFile(VideoActivity.this, new String[]{videoBasePath}, null, null);
            Log.d("NIK", "MediaScanVideo ok");
        } catch (Exception ex) {
            Log.d("NIK", "MediaScan Hiba: " + ex);
        }

        // Only a newly created file resets sor_srt; if a file with this name exists it is kept and
        // numbering continues.
        if (!file_srt.exists()) {
            sor_srt = 0;
            FileWriter fw = new FileWriter(file_srt, false);
            fw.close();
        }

        // prepare, определяет значения параметров
        try {
            // prepare must come after all setters; on failure the recorder is freed and false
            // makes the caller finish the activity.
            mediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no recorder exists, so onPause can call it whether or not recording ran.
     * After release the camera is locked back from MediaRecorder, which requires myCamera to be
     * non-null here.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // очистить рекордер
            mediaRecorder.reset();
            // освободить рекордер, но потом не используйте этот объект больше, нужно создавать новый позже.
            mediaRecorder.release();
            mediaRecorder = null;
            // заблокировать обратно для последующих вызовов приложения
            myCamera.lock();
        }
    }

    /**
     * Frees the camera and clears the field, so onResume and prepareMediaRecorder know to open a
     * new one.
     */
    private void releaseCamera() {
        if (myCamera != null) {
            myCamera.release();        // немедленно освободить камеру
            myCamera = null;
        }
    }

    //WatchDog
    public void watch_start() {
        // Polls the clock. When no fix has come for 2 s it turns Sat_dif dark grey, and each fix
        // turns it light again, so the light colour means a fix arrived within the last 2 s.
        WatchDog = new Thread() {
            public void run() {
                while (true) {
                    // Exits when onPause clears WatchDog_fut or when a newer thread has replaced
                    // WatchDog, so an older thread stops once a newer one takes its place.
                    if (!WatchDog_fut || WatchDog != this) break;
                    long WD_new = System.currentTimeMillis();
                    // After 2 s without a fix, one colour change is posted to the main thread,
                    // since views may only be touched there, and WD_time is moved forward so the
                    // next post comes 2 s later.
                    if (WD_new - WD_time > 2000) // 2 sec
                    {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            Sat_dif.setTextColor(0xff333333);                  //    rgb(51, 51, 51)
                        });
                        WD_time = System.currentTimeMillis();
                    }
                }
            }
        };
        WatchDog.start();
    }
}
