/*
 * Shows the device's GPS position, finds the road and section it lies on, and lists road
 * restrictions that apply there or nearby. Each location update writes the position into
 * LongUtil's static fields. Helyazonositas_0 then looks up the road through
 * LongUtil.Helyazonositas against the bundled road database, and OKA_Data fills the restriction
 * list from a second bundled database. Buttons open other screens (map, video, section search,
 * merge, drone), and their results come back through onActivityResult by request code, mostly via
 * SharedPreferences. The activity also stamps camera photos with location text using OpenCV,
 * appends memos to a CSV file, checks trial and activation state at start, and reports progress
 * while a video-subtitle merge runs on a worker thread.
 */
package longer.droid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Lifecycle: onCreate loads the data and wires the buttons, onResume starts GPS updates and the
 * watchdog thread, onPause stops both and saves the position, and onDestroy closes the two
 * databases.
 */
public class LongActivity extends Activity {

    /**
     * Set in onCreate; the static notification updater uses it as its Context and returns early
     * while it is null.
     */
    private static LongActivity instance;
    /**
     * Set by Start_Notification so that the static updateNotificationProgress can rebuild the same
     * ongoing notification; both stay null until a merge has started.
     */
    private static PendingIntent notificationPendingIntent;
    private static String notificationFileName;

    /**
     * Version text shown in the info and registration dialogs.
     */
    String LD_verzio = "LongerDroid v_8.90";
    /**
     * Akt_Code_OK is the activation code Regisztralas computes for this device; Akt_Code_In is
     * what the user typed in regkod, upper-cased before the comparison.
     */
    String Akt_Code_OK, Akt_Code_In;
    String Reg_Code_Hex;
    /**
     * Regisztralas runs in onCreate only while this is 1.
     */
    int Reg_eng = 1;
    /**
     * Trial start as a count of whole days since the Unix epoch, compared in Regisztralas with
     * today's day count; Trial_nap is the number of days allowed after it.
     */
    long Start_T = 20538;
    long Trial_nap = 7;
    /**
     * Name of the raw resource that the documentation menu item copies out as leiras.pdf.
     */
    String pdf_file_nev = "leiras86";

    /**
     * Index of the found/not-found boolean in the array returned by LongUtil.Helyazonositas. The
     * other indexes read here are 1 (HTML road label), 2 (drone subtitle text), 3 (photo overlay
     * text), 4 (photo file name prefix), 5 (road number), 6 (km) and 7 (m), the last three as
     * strings.
     */
    int Tomb_uttalalat = 0;
    /**
     * Altitude from the last location update, passed on to longUtil; zero until one arrives.
     */
    double GPS_Mag;

    /**
     * Static so that the static updateProgress can post progress values to the merge dialog on the
     * main thread.
     */
    public static ProgressDialog progressDialog;
    public static Handler handler;
    LongUtil longUtil;
    /**
     * true shows WGS degrees, false shows EOV metres; saved under WGS_EOV in the System
     * preferences and restored in onCreate and after the map returns.
     */
    static boolean  wgs_eov = true;
    String Helyazon, Utadat, Uzenet;
    /**
     * Current position in degrees. The initial values apply until saved preferences or a location
     * update replace them, and every change is copied into LongUtil's statics of the same name,
     * which the road lookup and EOV conversion read.
     */
    double GPS_Lon_X21 = 21.611859;
    double GPS_Lat_Y47 = 47.532195;
    /**
     * lista_0 holds the sortable semicolon-separated records built by OKA_Data, and lista holds
     * the display text for the same rows in the same order, so one index addresses both.
     */
    List<String> lista_0 = null;
    List<String> lista = null;
    /**
     * Road number and section (km plus m/10000) from the last successful lookup; OKA_Data uses
     * them as query keys.
     */
    int Kszam = 0;
    double Szelv =0;
    /**
     * Distance shown on the distance button; it grows only while a track is being recorded.
     */
    double Tavolsag = 0;
    /**
     * tavmer makes koord_display show the distance, and start is true while recording.
     */
    boolean tavmer = false;
    boolean start = false;
    double Seb_mps = 0;
    /**
     * true when the position came from the map or the section search rather than GPS; the next
     * location update resets it to false.
     */
    boolean Marker_tip = false;
    /**
     * Saved to the AdatMentes preferences when a photo is taken and read back when the camera
     * returns; it decides whether the photo gets a location name and overlay text.
     */
    boolean GPS_aktiv = false;
    /**
     * Volatile because the watchdog thread reads these while the main thread writes them:
     * WatchDog_fut ends the loop, WatchDog identifies the current thread, and WD_time is the time
     * of the last location update.
     */
    volatile boolean WatchDog_fut= true;
    volatile Thread WatchDog;
    volatile long WD_time = System.currentTimeMillis();
    /**
     * Set on the first location update, so the clock check in onLocationChanged runs once per
     * activity instance.
     */
    boolean GPS_reg = false;
    /**
     * Copied to longUtil, where it selects how the road label is built; tapping the road field
     * toggles it.
     */
    boolean utnev_disp = true;
    boolean talalt_ut = false;
    boolean sebmeret = false;
    /**
     * Photo overlay switch from AdatMentes. A value of 0 (not yet stored) becomes 1 and is saved
     * on first start, and only 1 draws text on photos.
     */
    int felirat = 0;
    /**
     * Values gathered by memo_input and written by memo_ment; anything not found is written as an
     * empty string.
     */
    String kszam_disp = "", km ="", m = "", WGS_X = "", WGS_Y = "", EOV_X = "", EOV_Y = "";
    File konv_file = null;
    /**
     * Photo folder under the public Documents directory; the camera writes Temp.jpg here and
     * finished photos are saved here under their final names.
     */
    File dir_foto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),"/LongerDroid/Foto/");
    /**
     * Read from preferences after the video screen returns; a value of 1 reopens that screen.
     */
    int Video_restart;
    /**
     * The memo field's live Editable, read by memo_ment when Save is pressed, so it holds the
     * typed text.
     */
    Editable input_memo;

    generalAdapter OKA;
    ListView OKA_list;
    Button koordinata, textUtadat, textMegye, start_stop, tavmeres, video, sebesseg, textSatdb, foto, memo, terkep, P_menu;

    /**
     * db holds the road tables utadat and utnev that LongUtil.Helyazonositas reads; db_oka holds
     * the OKA restriction table.
     */
    SQLiteDatabase db;
    SQLiteDatabase db_oka;
    LocationManager locManager;
    /**
     * Kept as a field so the GPS-off dialog is built once and can be dismissed when the provider
     * comes back.
     */
    AlertDialog openGpsSettings;

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.longdroid);
        instance = this;

        // Permission requests are asynchronous, so the rest of onCreate runs before the user
        // answers; location updates start in onResume only if fine location has been granted by
        // then.
        Engedelyek();

        if (Reg_eng == 1) {
            Regisztralas();
        }

        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);
        GPS_reg = false;

        handler = new Handler();
        longUtil = new LongUtil();

        // On first start felirat reads as 0; it is then stored as 1, which turns on the photo
        // overlay.
        SharedPreferences kieg = getSharedPreferences("AdatMentes", Context.MODE_PRIVATE);
        felirat = kieg.getInt("felirat", felirat);
        if (felirat == 0) {
            felirat = 1;
            SharedPreferences prefs = getSharedPreferences("AdatMentes", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("felirat", felirat);
            edit.apply();
        }

        // Restores the last saved position. The values were stored as floats, so they come back
        // within about a millionth of a degree of what was saved.
        GPS_Lon_X21 = kieg.getFloat("gps_lon_x21", (float) GPS_Lon_X21);
        GPS_Lat_Y47 = kieg.getFloat("gps_lat_y47", (float) GPS_Lat_Y47);

        // LongUtil takes the position from its statics, so these must be set before koord_display
        // or Helyazonositas_0 runs.
        LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
        LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
        longUtil.GPS_Mag = GPS_Mag;
        longUtil.utnev_disp = utnev_disp;

        SharedPreferences kieg1 = getSharedPreferences("System", Context.MODE_PRIVATE);
        wgs_eov = kieg1.getBoolean("WGS_EOV", wgs_eov);

        // The restriction database is deleted and then copied again from resources by
        // megye_betoltes, which also overwrites the road database, so each start uses the bundled
        // data.
        this.deleteDatabase("Longer_OKA.db");
        megye_betoltes();

        OKA_list = findViewById(android.R.id.list);
        video = findViewById(R.id.video);
        start_stop = findViewById(R.id.start_stop);
        foto = findViewById(R.id.foto);
        memo = findViewById(R.id.memo);
        terkep = findViewById(R.id.terkep);
        textMegye = findViewById(R.id.textMegye);
        textUtadat = findViewById(R.id.textUtadat);
        sebesseg = findViewById(R.id.sebesseg);
        OKA_list = findViewById(android.R.id.list);
        textSatdb = findViewById(R.id.textSatdb);
        koordinata = findViewById(R.id.koordinata);
        tavmeres = findViewById(R.id.tavmeres);
        P_menu = findViewById(R.id.P_menu);

        locManager =  (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Starts with 0 km/h until the first location update replaces it; the unit is shrunk with
        // nested small tags.
        sebesseg.setText(Html.fromHtml("0<small><small><small><small> km/h</small></small></small></small>"));

        // Adatbázis megnyitása, ellenorzése
        db = openOrCreateDatabase("LongerDat.db", Context.MODE_PRIVATE, null);
        // If the copied database already contains these tables, CREATE TABLE IF NOT EXISTS leaves
        // them alone; it only creates empty tables when the file lacks them.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS utadat(szsor" + "\tINTEGER," + "kszam "
                + " INTEGER," + "pkod" + "   INTEGER," + "szekm" + "  INTEGER," + "szekmt" + " INTEGER,"
                + "kx" + "     REAL," + "ky" + "     REAL)";
        db.execSQL(CREATE_TABLE);
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS utnev(utszam"  + "\tINTEGER,"  + "utnev" + "\tvarchar(50))";
        db.execSQL(CREATE_TABLE);

        db_oka = openOrCreateDatabase("Longer_OKA.db", Context.MODE_PRIVATE, null);
        // Column order matters: OKA_Data reads cursors by position, so oka_tip is 0, kszam 1, pkod
        // 2, kszelv 3, vszelv 4, kwgsx 5, kwgsy 6, c2_1..c2_5 are 9 to 13, c60_1..c60_3 are 14 to
        // 16, and r_1..r_8 are 17 to 24.
        String CREATE_TABLE0 = "CREATE TABLE IF NOT EXISTS OKA("
                + "oka_tip" + "\tINTEGER,"
                + "kszam" + "\t\tINTEGER,"
                + "pkod" + "\t\tINTEGER,"
                + "kszelv" + "\t\tREAL,"
                + "vszelv" + "\t\tREAL,"
                + "kwgsx" + "\t\tREAL,"
                + "kwgsy" + "\t\tREAL,"
                + "vwgsx" + "\t\tREAL,"
                + "vwgsy" + "\t\tREAL,"
                + "c2_1" + "\t\tvarchar(2),"
                + "c2_2" + "\t\tvarchar(2),"
                + "c2_3" + "\t\tvarchar(2),"
                + "c2_4" + "\t\tvarchar(2),"
                + "c2_5" + "\t\tvarchar(2),"
                + "c60_1" + "\t\tvarchar(60),"
                + "c60_2" + "\t\tvarchar(60),"
                + "c60_3" + "\t\tvarchar(60),"
                + "r_1" + "\t\tREAL,"
                + "r_2" + "\t\tREAL,"
                + "r_3" + "\t\tREAL,"
                + "r_4" + "\t\tREAL,"
                + "r_5" + "\t\tREAL,"
                + "r_6" + "\t\tREAL,"
                + "r_7" + "\t\tREAL,"
                + "r_8" + "\t\tREAL)";
        db_oka.execSQL(CREATE_TABLE0);

        // Draws the restored coordinates and runs one road lookup before any location update
        // arrives.
        koord_display();
        Helyazonositas_0();

        // Sebesség mező //////////////////////////////////////////////////////////////////
        sebesseg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sebmeret) {
                    sebmeret = true;
                    // Toggles the speed text between large (100) and normal (40) size.
                    sebesseg.setTextSize(100);
                } else {
                    sebmeret=false;
                    sebesseg.setTextSize(40);
                }
            }
        });

        // Fotó gomb //////////////////////////////////////////////////////////////////
        foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a live GPS position (not a marker) sets GPS_aktiv. It is saved so the
                // camera-result branch can read it back.
                if( !Marker_tip) {
                    GPS_aktiv = true;
                }
                SharedPreferences prefs = getSharedPreferences("AdatMentes", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("GPS_aktiv", GPS_aktiv);
                edit.apply();

                if (!dir_foto.exists()) {
                    dir_foto.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size image to Temp.jpg through a file URI. Request
                // code 50 brings control back to the photo branch of onActivityResult.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir_foto, "/Temp.jpg")));
                intent.putExtra("android.intent.extra.quickCapture",true);
                startActivityForResult(intent, 50);
            }
        });

        // Start/Stop nyomógomb //////////////////////////////////////////////////////////////////
        start_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!start) {
                    // Starting a recording also turns the distance display on. If KML_Start
                    // throws, the button goes back to its Start state and nothing is recorded.
                    start = true; //Start..!
                    tavmer = true;
                    start_stop.setText("Stop");
                    start_stop.setTextColor(0xFFFF9900);
                    try {
                        longUtil.KML_Start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(LongActivity.this, "Track file hiba!", Toast.LENGTH_LONG).show();
                        start = false;
                        start_stop.setText("Start");
                        start_stop.setTextColor(0xFF39FF14);
                    }
                } else {  //Stop..!
                    // Stopping calls KML_Append once more. The distance stays on screen until the
                    // distance button clears it.
                    start = false;
                    start_stop.setText("Start");
                    start_stop.setTextColor(0xFF39FF14);
                    try {
                        longUtil.KML_Append();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                koord_display();
            }
        });

        // Távmérés nyomógomb //////////////////////////////////////////////////////////////////
        tavmeres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing is ignored while a recording runs; otherwise it hides the distance and
                // resets it to 0.
                if(!start) {
                    tavmer = false; //Távmérés nyomogomb
                 Tavolsag = 0;
                 koord_display();
                }
            }
        });

        // Fő Menü gomb //////////////////////////////////////////////////////////////////
        P_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fomenu();
            }
        });

        // Térkép gomb //////////////////////////////////////////////////////////////////
        terkep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10; the map screen leaves its chosen point in the AdatMentes
                // preferences.
                Intent intent = new Intent(LongActivity.this, TerkepActivity.class);
                startActivityForResult(intent, 10);
            }
        });

        // Megye mező //////////////////////////////////////////////////////////////////
        textMegye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Informational only: tells the user that the whole national network is loaded at
                // once, so no county needs choosing.
                AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
                builder.setTitle("Országos Közúthálózat");
                builder.setIcon(R.drawable.megye_valt);
                builder.setMessage("Nem kell megyét választani, egyben kezeli az országos közúthálózatot.");
                builder.setNeutralButton(Html.fromHtml("<b>Rendben"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        // Útadat mező gomb //////////////////////////////////////////////////////////////////
        textUtadat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the road label style, passes it to longUtil and redoes the lookup so the
                // label is rebuilt.
                if (!utnev_disp) {
                    utnev_disp = true;
                } else {
                    utnev_disp = false;
                }
                longUtil.utnev_disp = utnev_disp;
                Helyazonositas_0();
            }
        });

        // Video Rögzítés gomb //////////////////////////////////////////////////////////////////
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 30; the result branch may reopen this screen depending on
                // Video_restart.
                Intent intent = new Intent(LongActivity.this, VideoActivity.class);
                startActivityForResult(intent, 30);
            }
        });

        // Memo gomb //////////////////////////////////////////////////////////////////
        memo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                memo_input();
            }
        });

        // WGS -EOV koordináta mező //////////////////////////////////////////////////////////////////
        koordinata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between WGS and EOV display, saves the choice and redraws the
                // coordinates.
                if (wgs_eov) {
                    wgs_eov = false;
                } else {
                    wgs_eov = true;
                }
                SharedPreferences prefs = getSharedPreferences("System", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("WGS_EOV", wgs_eov);
                edit.apply();
                koord_display();
            }
        });

        // Pontosság mező //////////////////////////////////////////////////////////////////
        textSatdb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

 } // END OF onCreate //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gathers road and coordinate values into the memo fields, then opens a non-cancelable text
     * dialog whose Save button calls memo_ment; Exit closes it without saving.
     */
    public void memo_input() {
        // Fields are cleared first, so an off-network lookup or a marker position leaves those
        // columns empty rather than keeping the previous memo's values.
        kszam_disp = "";
        km = "";
        m = "";
        WGS_X = "";
        WGS_Y = "";
        EOV_X = "";
        EOV_Y = "";

        // Looks up the road at the position currently held in LongUtil's statics.
        Object[] Host = longUtil.Helyazonositas(db);
        boolean sikeres = (boolean) Host[Tomb_uttalalat];
        if (sikeres) {
            kszam_disp = (String) Host[5];
            km = (String) Host[6];
            m = (String) Host[7];
            int kszam32 = Integer.parseInt((String) Host[5]);

            // Road numbers from 99900 up are shown as labels, for example 99901 as M1 and 99913 as
            // Cs-1; numbers without a case keep their digits.
            if (kszam32 >= 99900) {
                switch (kszam32) {
                    case 99900:
                        kszam_disp = "M0";
                        break;
                    case 99901:
                        kszam_disp = "M1";
                        break;
                    case 99902:
                        kszam_disp = "M2";
                        break;
                    case 99903:
                        kszam_disp = "M3";
                        break;
                    case 99904:
                        kszam_disp = "M4";
                        break;
                    case 99905:
                        kszam_disp = "M5";
                        break;
                    case 99906:
                        kszam_disp = "M6";
                        break;
                    case 99907:
                        kszam_disp = "M7";
                        break;
                    case 99908:
                        kszam_disp = "M8";
                        break;
                    case 99909:
                        kszam_disp = "M9";
                        break;
                    case 99929:
                        kszam_disp = "Udv";
                        break;
                    case 99930:
                        kszam_disp = "M30";
                        break;
                    case 99931:
                        kszam_disp = "M31";
                        break;
                    case 99911:
                        kszam_disp = "V-1";
                        break;
                    case 99912:
                        kszam_disp = "V-2";
                        break;
                    case 99935:
                        kszam_disp = "M35";
                        break;
                    case 99949:
                        kszam_disp = "M49";
                        break;
                    case 99951:
                        kszam_disp = "M51";
                        break;
                    case 99960:
                        kszam_disp = "M60";
                        break;
                    case 99925:
                        kszam_disp = "M25";
                        break;
                    case 99913:
                        kszam_disp = "Cs-1";
                        break;
                    case 99914:
                        kszam_disp = "Cs-2";
                        break;
                    case 99919:
                        kszam_disp = "M19";
                        break;
                    case 99970:
                        kszam_disp = "M70";
                        break;
                    case 99915:
                        kszam_disp = "M15";
                        break;
                    case 99976:
                        kszam_disp = "M76";
                        break;
                    case 99980:
                        kszam_disp = "M80";
                        break;
                    case 99943:
                        kszam_disp = "M43";
                        break;
                    case 99944:
                        kszam_disp = "M44";
                        break;
                    case 99985:
                        kszam_disp = "M85";
                        break;
                    case 99986:
                        kszam_disp = "M86";
                        break;
                }
            }
        }
        // Coordinates are recorded only for a live GPS position; after a map or search position
        // they stay empty.
        if (!Marker_tip) {
            DecimalFormat df = new DecimalFormat("#.000000");
            WGS_Y = df.format(GPS_Lat_Y47);
            WGS_X = df.format(GPS_Lon_X21);
            // WGS_EOV converts LongUtil's static position and leaves the result in EOV_Lat and
            // EOV_Lon.
            LongUtil.WGS_EOV();
            EOV_Y = String.valueOf(LongUtil.EOV_Lat);
            EOV_X = String.valueOf(LongUtil.EOV_Lon);
        }

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        if(!Marker_tip) {
            // The title tells the user whether the memo is tied to a live GPS position.
            dialog.setTitle(Html.fromHtml("<b>Memo - Aktív GPS"));
        }else {
            dialog.setTitle(Html.fromHtml("<b>Memo"));
        }
        dialog.setIcon(R.drawable.memo2);
        dialog.setCancelable(false);

        EditText input = new EditText(this);
        input.setTextSize(25f);
        input.setTextColor(Color.BLUE);
        dialog.setView(input);

        // Keeps the field's Editable rather than a copy, so memo_ment sees whatever was typed
        // before Save.
        input_memo = input.getText();

        SharedPreferences prefs = getSharedPreferences("AdatMentes", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("GPS_aktiv", GPS_aktiv);
        edit.apply();

        dialog.setButton(Html.fromHtml("<big><b>Mentés"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                memo_ment();
            }
        });
        dialog.setButton2(Html.fromHtml("<big><b>Kilép"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Opens the soft keyboard together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Appends one semicolon-separated row (timestamp, road, km, m, two WGS values, two EOV values,
     * memo text) to Documents/LongerDroid/Memo/Memo.csv, writing a header line first when the file
     * is new.
     */
    public void memo_ment() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),"/LongerDroid/Memo/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String stringDate = sdf.format(now);
        File memo_file;
        RandomAccessFile file;
        memo_file = new File(dir, "/Memo.csv");
        try {
            // A fejléc csak új fájlba kerül; a megnyitás már létrehozza a fájlt
            boolean uj_file = !memo_file.exists();
            file = new RandomAccessFile(memo_file, "rw");
            if (uj_file) {
                file.write("Datum;".getBytes());
                file.write("Kszam;".getBytes());
                file.write("km;".getBytes());
                file.write("m;".getBytes());
                file.write("WGS_X;".getBytes());
                file.write("WGS_Y;".getBytes());
                file.write("EOV_X;".getBytes());
                file.write("EOV_Y;".getBytes());
                file.write("Memo\n".getBytes());
            }
            // For a new file, the position after the header already equals the file length. For an
            // existing file, this moves past the old rows so the record is appended rather than
            // written over the start.
            file.seek(memo_file.length());
            file.write((stringDate  + ";").getBytes());
            file.write((kszam_disp + ";").getBytes());
            file.write((km + ";").getBytes());
            file.write((m + ";").getBytes());
            file.write((WGS_Y + ";").getBytes());
            file.write((WGS_X + ";").getBytes());
            file.write((EOV_Y + ";").getBytes());
            file.write((EOV_X + ";").getBytes());
            // The memo text is written as typed, so a semicolon or a newline in it adds fields or
            // rows to the CSV.
            file.write((input_memo  + "\n").getBytes());
            file.close();
        } catch (IOException e) {
            // Any write error is rethrown as a RuntimeException, which nothing here catches.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onDestroy() {
        db.close();
        db_oka.close();
        super.onDestroy();
    }

    /**
     * Looks up the road at LongUtil's position and updates the label and the restriction list. Off
     * the network it attaches an empty list; on the network it stores Kszam and Szelv and calls
     * OKA_Data.
     */
    public void Helyazonositas_0() {
        longUtil.terkep_uz = false;
      Object[] Host = longUtil.Helyazonositas(db);
      talalt_ut = (boolean) Host[Tomb_uttalalat];
        // The label colour separates live GPS positions (light) from map or search positions
        // (yellow).
        if(! Marker_tip) {
            textUtadat.setTextColor(0XFFFFEBCD);
        }else {
            textUtadat.setTextColor(Color.YELLOW);
        }
      if (!talalt_ut)  {
         textUtadat.setText(Html.fromHtml("<b>Úthálózaton kívül</b>"));
         ArrayList<String> listUtadat = new ArrayList<>();
         ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.data_row, listUtadat);
         OKA_list.setAdapter(arrayAdapter);
      }else {
         Helyazon = (String) Host[1];
         textUtadat.setText(Html.fromHtml( Helyazon ));

         Kszam = Integer.parseInt((String) Host[5]);
         // Section = km + m/10000: km "12" and m "345" give 12.0345, the form used for the OKA
         // table's kszelv and vszelv columns.
         Szelv = Double.parseDouble((String) Host[6]) + (Double.parseDouble((String) Host[7]))/10000;
         OKA_Data();
      }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Videó rögzítés visszatérés
        if(requestCode == 30) {
            SharedPreferences prefs0 = getSharedPreferences("AdatMentes",Context.MODE_PRIVATE);
            Video_restart = prefs0.getInt("Video_restart",Video_restart);
            if(Video_restart == 1) {
                SharedPreferences prefs = getSharedPreferences("AdatMentes",Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("Video_restart", 0);
                edit.apply();

                Intent intent = new Intent(LongActivity.this, VideoActivity.class);
                startActivityForResult(intent,30);
            }
        }

        // Térkép visszatérés
        if(requestCode == 10) {
            SharedPreferences prefs = getSharedPreferences("AdatMentes",Context.MODE_PRIVATE);
            GPS_Lon_X21 = prefs.getFloat("gps_lon_x21", (float) GPS_Lon_X21);
            GPS_Lat_Y47 = prefs.getFloat("gps_lat_y47", (float) GPS_Lat_Y47);
            LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
            LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
            Marker_tip = true;

          SharedPreferences kieg = getSharedPreferences("System",Context.MODE_PRIVATE);
          wgs_eov = kieg.getBoolean("WGS_EOV", wgs_eov);

            megye_betoltes();
            Helyazonositas_0();
        }

        // Szelvényszám visszatérés
        if(requestCode == 55) {
            SharedPreferences pref = getSharedPreferences("Szelveny",Context.MODE_PRIVATE);
            if (pref.getString("Uzenet",Uzenet).equals("Nincs beírás!")) {
                return;
            } else {
                    if (pref.getString("Uzenet",Uzenet).equals("Koordináta")) {
                        SharedPreferences prefs0 = getSharedPreferences("AdatMentes",Context.MODE_PRIVATE);
                        GPS_Lon_X21 = prefs0.getFloat("gps_lon_x21", (float) GPS_Lon_X21);
                        GPS_Lat_Y47 = prefs0.getFloat("gps_lat_y47", (float) GPS_Lat_Y47);
                        LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
                        LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
                        Marker_tip = true;
                        megye_betoltes();
                        Helyazonositas_0();
                    } else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(LongActivity.this);
                    builder2.setTitle(pref.getString("Uzenet",Uzenet));
                    builder2.setMessage(pref.getString("Utadat",Utadat));
                    builder2.setPositiveButton(Html.fromHtml("<b>Rendben"), new DialogInterface.OnClickListener() // --- Eredmény kijelzés ---
                    {
                        public void onClick(DialogInterface dialog, int id) {}
                    });
                    builder2.setNegativeButton(Html.fromHtml("<b>Új keresés"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(LongActivity.this, Szelveny.class);
                            startActivityForResult(intent, 55);
                        }
                    });
                    builder2.show();

                    SharedPreferences prefs0 = getSharedPreferences("AdatMentes",Context.MODE_PRIVATE);
                    GPS_Lon_X21 = prefs0.getFloat("gps_lon_x21", (float) GPS_Lon_X21);
                    GPS_Lat_Y47 = prefs0.getFloat("gps_lat_y47", (float) GPS_Lat_Y47);
                    LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
                    LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
                    Marker_tip = true;
                    megye_betoltes();
                    Helyazonositas_0();
                }
            }
        }

        // Merge  vissza
        if(requestCode == 33) {
            // Merge screen returned. A null Merge_file ends here; otherwise, if the merged output
            // already exists, the user is asked before merging again.
            if (Merge.Merge_file == null) { return; } else {
              File merge_file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),"/LongerDroid/Video+srt/");
              // For a Merge_file of "abc", the path is
              // Documents/LongerDroid/Video+srt/abc+srt.mp4.
              String merge_file_link = merge_file.getAbsolutePath() + "/" + Merge.Merge_file + "+srt.mp4";
              File mergePath =  new File(merge_file_link);

                if (mergePath.exists()) {
                    Log.d("NIK", "Már van: " + Merge.Merge_file);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
                    builder.setTitle("Már egyesítve: " + Merge.Merge_file);
                    builder.setIcon(R.drawable.veszely);
                    builder.setMessage("Újra egyesítés?");
                    builder.setPositiveButton(Html.fromHtml("<b>Mehet"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Merge_indul();
                        }
                    });
                    builder.setNegativeButton(Html.fromHtml("<b>Most nem"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    Log.d("NIK", "Új: " + Merge.Merge_file);
                    Merge_indul();
                }
            }
        }

        // Drón Visszatérés ///////////////////////////////////////////////////////////////////
        if(requestCode == 44) {
            // Drone screen returned with the name of a subtitle file; after confirmation,
            // Dron_start processes it on the main thread between the two toasts.
            if(Dron.Konv_file == null) { return; } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
                builder.setTitle(""+ Dron.Konv_file);
                builder.setIcon(R.drawable.veszely);
                builder.setMessage("Drón Helyazonosítása");
                builder.setPositiveButton(Html.fromHtml("<b>Hajrá"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(LongActivity.this,"Drón helyazonosítása folyamatban",Toast.LENGTH_LONG).show();
                        try {
                            Dron_start();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        Toast.makeText(LongActivity.this,"Drón helyazonosítás vége!",Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(Html.fromHtml("<b>Most nem"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }

        // Runs for every request code whose branch above did not return early.
        koord_display();
        // Fotó visszatérés
        if(requestCode == 50) {
            // Loads OpenCV's native library before Imgcodecs is used; the result is only logged.
            if (OpenCVLoader.initLocal()) {
                Log.d("NIK", "OpenCV megnyitva");}

            String kep = "";
            String foto_szoveg = "";
            String Helyazonositas;
            Object[] Host = longUtil.Helyazonositas(db);
            boolean sikeres = (boolean) Host[Tomb_uttalalat];
            // A successful lookup provides the file name prefix (Host[4]) and the overlay text
            // (Host[3]).
            if(sikeres) {
                Helyazonositas = (String)Host[4];
                kep = (String)Host[3];
            } else {
                // Off the network, coordinates in the current display system are used for both;
                // the underscore then separates them from the timestamp in the file name, giving
                // for example 47.532195-21.611859_ followed by the time.
                if(wgs_eov) {
                    DecimalFormat df = new DecimalFormat("#.000000");
                    Helyazonositas = df.format(GPS_Lat_Y47) + "-" + df.format(GPS_Lon_X21);
                    kep = " " + Helyazonositas;
                }else {
                    LongUtil.WGS_EOV();
                    Helyazonositas = LongUtil.EOV_Lat + "-" + LongUtil.EOV_Lon;
                    kep = " " + Helyazonositas;
                }
                Helyazonositas += "_";
            }
            SharedPreferences prefs = getSharedPreferences("AdatMentes",Context.MODE_PRIVATE);
            GPS_aktiv = prefs.getBoolean("GPS_aktiv", GPS_aktiv);
            // Without GPS_aktiv, the file name has no prefix and the overlay text stays empty, so
            // only the date is drawn.
            if(!GPS_aktiv) {
                Helyazonositas ="";
            } else {
                foto_szoveg = kep;
            }
            // The pattern matches a newline, so the text splits into lines and at most the first
            // four are drawn. An empty text gives one empty element, so szoveg[0] exists here.
            String[] szoveg = (foto_szoveg).split("\\\n");
            int tomb = szoveg.length;

            // The first format is for the file name, with no colons or spaces; the second is the
            // date drawn on the image.
            SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            Date now0 = new Date();
            String stringDate0 = sdf0.format(now0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date();
            String stringDate = sdf.format(now);

            String Foto1_l = dir_foto.getAbsolutePath() + "/Temp.jpg";
            String Foto2_l = dir_foto.getAbsolutePath() + "/Foto2.jpg";
            // imread returns an empty Mat (0 rows, 0 columns) when Temp.jpg is missing or
            // unreadable.
            Mat src = Imgcodecs.imread(Foto1_l);

            if (felirat == 1) {
                // The size class comes from rows + cols. A 3000×4000 photo gives 7000 and the
                // largest settings; 1080×1920 gives 3000 and the second set. A sum of exactly 6000
                // matches no range and falls to the last branch, which uses the smallest settings.
                int size = src.rows() + src.cols();
                // An empty image stops here, before anything is written, renamed or deleted.
                if(size == 0) { return; }

                // d is the date's baseline y, f and info1 to info3 are the baselines of up to four
                // text lines, vastag1 is the font scale and vastag2 the stroke thickness.
                int d, f, info1, info2, info3, vastag1, vastag2;
                if (size < 3000) {
                    d = 40;
                    f = 75;
                    info1 = 110;
                    info2 = 145;
                    info3 = 180;
                    vastag1 = 2;
                    vastag2 = 3;
                } else if (size >= 3000 && size < 4000) {
                    d = 50;
                    f = 100;
                    info1 = 150;
                    info2 = 200;
                    info3 = 250;
                    vastag1 = 3;
                    vastag2 = 4;
                } else if (size >= 4000 && size < 5000) {
                    d = 60;
                    f = 120;
                    info1 = 180;
                    info2 = 240;
                    info3 = 300;
                    vastag1 = 4;
                    vastag2 = 6;
                } else if (size >= 5000 && size < 6000) {
                    d = 75;
                    f = 155;
                    info1 = 235;
                    info2 = 315;
                    info3 = 395;
                    vastag1 = 5;
                    vastag2 = 7;
                } else if (size > 6000) {
                    d = 85;
                    f = 180;
                    info1 = 275;
                    info2 = 370;
                    info3 = 465;
                    vastag1 = 6;
                    vastag2 = 9;
                }else {
                    d = 40;
                    f = 75;
                    info1 = 110;
                    info2 = 145;
                    info3 = 180;
                    vastag1 = 2;
                    vastag2 = 3;
                }

                // Each text is drawn twice at the same spot: black at three times the thickness,
                // then white on top, which gives white letters with a dark outline.
                Imgproc.putText(src, " "+stringDate, new Point(20, d), Imgproc.FONT_HERSHEY_PLAIN, vastag1, new Scalar(0, 0, 0), vastag2 * 3);
                Imgproc.putText(src, " "+stringDate, new Point(20, d), Imgproc.FONT_HERSHEY_PLAIN, vastag1, new Scalar(255, 255, 255), vastag2);
                Imgproc.putText(src, szoveg[0], new Point(20, f), Imgproc.FONT_HERSHEY_PLAIN, vastag1, new Scalar(0, 0, 0), vastag2 * 3);
                Imgproc.putText(src, szoveg[0], new Point(20, f), Imgproc.FONT_HERSHEY_PLAIN, vastag1, new Scalar(255, 255, 255), vastag2);
                if(tomb > 1)  {
                    Imgproc.putText(src, szoveg[1], new Point(20, info1), Imgproc.FONT_HERSHEY_PLAIN, vastag1, new Scalar(0, 0, 0), vastag2 * 3);
                    Imgproc.putText(src, szoveg[1], new Point(20, info1), Imgproc.FONT_HERSHEY_PLAIN, vastag1, new Scalar(255, 255, 255), vastag2);
                }
                if(tomb > 2) {
                    Imgproc.putText(src, szoveg[2], new Point(20, info2), Imgproc.FONT_HERSHEY_PLAIN, vastag1, new Scalar(0, 0, 0), vastag2 * 3);
                    Imgproc.putText(src, szoveg[2], new Point(20, info2), Imgproc.FONT_HERSHEY_PLAIN, vastag1, new Scalar(255, 255, 255), vastag2);
                }
                if(tomb > 3)  {
                    Imgproc.putText(src, szoveg[3], new Point(20, info3), Imgproc.FONT_HERSHEY_PLAIN, vastag1, new Scalar(0, 0, 0), vastag2 * 3);
                    Imgproc.putText(src, szoveg[3], new Point(20, info3), Imgproc.FONT_HERSHEY_PLAIN, vastag1, new Scalar(255, 255, 255), vastag2);
                }
            }
            // Also runs when felirat is not 1, in which case the image is saved without text.
            Imgcodecs.imwrite(Foto2_l, src);

            File from = new File(dir_foto,"/Foto2.jpg");
            if(!dir_foto.exists()){
                dir_foto.mkdirs();
            }
            // Final name = prefix + yyyy-MM-dd_HH-mm-ss timestamp + .jpg; renameTo moves Foto2.jpg
            // to that name inside the same folder.
            File Foto8 = new File(dir_foto, File.separator + Helyazonositas  + stringDate0 + ".jpg");
            from.renameTo(Foto8);
            Toast.makeText(LongActivity.this,Html.fromHtml("Mentés: Documents/LongerDroid/Foto"),Toast.LENGTH_LONG).show();

            // Removes the camera's temporary file once the annotated copy has been saved.
            File del = new File(dir_foto, "/Temp.jpg");
            del.delete();

            try {
                String[] paths = {String.valueOf(Foto8)};
                // Scanning the new file makes it visible to gallery apps; any failure is only
                // logged.
                MediaScannerConnection.scanFile(this, paths, null, null);
                Log.d("NIK", "MediaScanFoto ok");
            } catch (Exception e) {
                Log.d("NIK", "MediaScanFoto Hiba: " + e);
            }
        }
    }

    public void koord_display() {
        // WGS shows latitude then longitude with six decimals, for example 47.532195 - 21.611859.
        if(wgs_eov) {
            DecimalFormat df = new DecimalFormat("#.000000");
            String lat = df.format(GPS_Lat_Y47);
            String lon = df.format(GPS_Lon_X21);
            koordinata.setText(Html.fromHtml("WGS:  <b>" + lat + "  -  " + lon +"</b>"));
        }else {
            // EOV values come from LongUtil after it converts its static position; they are shown
            // without decimals, grouped with the default locale's separator.
            LongUtil.WGS_EOV();
            DecimalFormat de = new DecimalFormat("###,###");
            String X = de.format(LongUtil.EOV_Lat);
            String Y = de.format(LongUtil.EOV_Lon);
            koordinata.setText(Html.fromHtml("EOV:   <b>" + X + "  -  " + Y + "</b>"));
        }

        // The distance is rounded to whole metres with grouping; when tavmer is off the field is
        // blank.
        if(tavmer) {
            DecimalFormat f = new DecimalFormat("#,###,###");
            String tavm = f.format(Tavolsag);
            tavmeres.setText(Html.fromHtml("<b>"+ tavm + "</b><small> m </small>"));
        }else {
            tavmeres.setText("");
        }
    }

    /**
     * Kept in a field so the same listener object can be registered in onResume and removed in
     * onPause.
     */
    private final LocationListener locListener = new LocationListener() {
        public void onProviderEnabled( String provider) {
            if (openGpsSettings != null) {
                openGpsSettings.dismiss();
            }
        }
        public void onProviderDisabled(String provider) {
            // The dialog is built on the first disable only; later disables show the same dialog
            // again.
            if (openGpsSettings == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
                builder.setTitle("GPS vevő kikapcsolva...");
                builder.setMessage("Bekapcsolom?");
                builder.setPositiveButton(Html.fromHtml("<b>Igen"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(gpsOptionsIntent);
                    }
                });
                builder.setNegativeButton(Html.fromHtml("<b>Most nem"),null);
                openGpsSettings = builder.create();
            }
            openGpsSettings.show();
        }

        @Override
        public void onLocationChanged(Location location) {
            // Location callbacks run on the main thread here, so these fields and the views below
            // are updated without extra synchronisation.
            GPS_Lon_X21 = location.getLongitude();
            GPS_Lat_Y47 = location.getLatitude();
            GPS_Mag = location.getAltitude();
            Seb_mps = location.getSpeed();

            // The clock check runs once, on the first update after the activity is created, and
            // only while no activation value is stored (getString then returns the "0" default
            // itself).
            if(!GPS_reg) {
                GPS_reg = true;
                SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
                String store = prefs.getString("akt_store", "0");
                if (store == "0") {
                    long akt_day;
                    long fix_time = location.getTime();
                    // A fix_time in the open range 0 to 1673000000000 has 619315200000 ms added
                    // before the comparison; other values are used as they are.
                    if(fix_time > 0 && fix_time < 1673000000000L) {
                        fix_time +=  619315200000L;
                    }
                    akt_day = System.currentTimeMillis();
                    // Both times are converted to whole UTC days since the epoch. Any difference,
                    // even one caused by a few seconds across midnight, opens a non-cancelable
                    // dialog whose only button closes the activity.
                    long tsLong = fix_time / (1000 * 60 * 60 * 24);
                    long tsLong1 = akt_day / (1000 * 60 * 60 * 24);
                    Log.d("NIK", "GPS_nap: " + tsLong + "; Akt_nap: " + tsLong1);
                    if (tsLong != tsLong1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
                        builder.setTitle("Bocsi.....");
                        builder.setMessage("A készülék rendszerdátumát állítsd be!");
                        builder.setIcon(R.drawable.stop_tabla);
                        builder.setCancelable(false);
                        builder.setPositiveButton(Html.fromHtml("<big><b>Rendben"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                        builder.show();
                    }
                }
            }

            // Updates the statics that Helyazonositas_0 and koord_display read below.
            LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
            LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
            longUtil.GPS_Mag = GPS_Mag;


            // For example, 13.9 m/s × 3.6 = 50.04, which is truncated to 50 km/h.
            int sebi = (int) (Seb_mps * 3.6);
            sebesseg.setText(Html.fromHtml(sebi + "<small><small><small><small> km/h</small></small></small></small>"));
            // getAccuracy is the estimated horizontal accuracy in metres, shown truncated. Setting
            // the colour here undoes the grey the watchdog applies during gaps.
            int sat = (int) location.getAccuracy();
            textSatdb.setText(String.valueOf(sat));
            textSatdb.setTextColor(0XFFFFEBCD);
            // Tells the watchdog that an update has arrived.
            WD_time = System.currentTimeMillis();

            if (start) {
                // Adds the speed in m/s once per update, so the total equals metres travelled only
                // when updates come once a second; 10 updates at 5 m/s add 50.
                Tavolsag += Seb_mps;
                try {
                    longUtil.KML_Append();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Every update redoes the road lookup and the restriction list for the new position.
            Helyazonositas_0();
            // Cleared after the lookup, so after a map or search result the first GPS update still
            // colours the label as a marker position.
            Marker_tip = false;
            koord_display();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }
    };

    @Override
    protected void onResume() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Updates start only if fine location has been granted; with 0 ms and 0 m as limits, every
        // GPS update is delivered.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locListener);
        }
        // A new watchdog thread starts on each resume; the previous one exits because WatchDog no
        // longer points to it.
        WatchDog_fut = true;
        watch_start();
        super.onResume();
    }


    @Override
    protected void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops GPS delivery to this listener while the screen is not in front.
        locManager.removeUpdates(locListener);

        // Saves the position, as floats, so the next onCreate can restore it.
        SharedPreferences prefs = getSharedPreferences("AdatMentes", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat("gps_lon_x21",(float)GPS_Lon_X21);
        edit.putFloat("gps_lat_y47",(float)GPS_Lat_Y47);
        edit.apply();

        // Makes the watchdog loop exit on its next check.
        WatchDog_fut = false;
        super.onPause();
    }

    private void Engedelyek() {
        // All three permissions are requested together, but only when fine location is missing and
        // only on API 23 and later, where runtime requests exist.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(LongActivity.this,PERMISSIONS,0);
        }}

        // The merge notifications post to merge_channel, which has to exist on API 26 and later
        // for them to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "merge_channel";
            String CHANNEL_NAME = "Video Merge";

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        // On API 30 and later without all-files access, the system settings page for this package
        // is opened; onCreate carries on without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11 SDK 30 Jogkörés Kérés
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }}
    }

    @Override
    public File getDataDir() {
        PackageManager m = getPackageManager();
        String s = getPackageName();
        PackageInfo p = null;
        try {
            p = m.getPackageInfo(s, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        s = p.applicationInfo.dataDir;
        return new File(s);
    }

    public void megye_betoltes() {
        String ResName;
        // Creates the databases folder, then copies the raw resources m25 and oka25 over
        // LongerDat.db and Longer_OKA.db, overwriting them on each call. Resources are looked up
        // by name through getIdentifier, and a failed copy is only logged.
        new File(getDataDir(), "/databases/").mkdirs();
            try {
                ResName = "m25";   // Országos Térkép adat
                InputStream is = getResources().openRawResource(getResources().getIdentifier(ResName,"raw",getPackageName()));
                File outFile = new File(getDataDir(), "/databases/LongerDat.db");
                OutputStream output = new FileOutputStream(outFile);
                // Copies in 1 KB blocks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int read;
                while((read=is.read(buffer))>0) output.write(buffer, 0, read);
                is.close();
                output.close();
                output.flush();
            } catch(Exception e) {
                Log.d("NIK","Nincs Adat! " + e);}
        String ResName0;
            try {
                ResName0 = "oka25";   // OKA adat
                InputStream is = getResources().openRawResource(getResources().getIdentifier(ResName0,"raw",getPackageName()));
                File outFile0 = new File(getDataDir(), "/databases/Longer_OKA.db");
                OutputStream output = new FileOutputStream(outFile0);
                byte[] buffer = new byte[1024];
                int read;
                while((read=is.read(buffer))>0) output.write(buffer, 0, read);
                is.close();
                output.close();
                output.flush();
            } catch(Exception e) {
                e.printStackTrace();}
    }

    /**
     * Works out the trial days left and this device's registration and activation codes. It then
     * shows a trial dialog that leads to regkod, or checks the activation value already stored.
     */
    public void Regisztralas() {
        // ----- Aktualis dátum ---------------------------------------------------------------------
        Long akt_nap = System.currentTimeMillis();
        Long tsLong = akt_nap;
        // Integer division by 86,400,000 ms gives whole UTC days since the epoch; 3 days plus 5 ms
        // gives 3.
        tsLong = tsLong / (1000 * 60 * 60 * 24);
        Log.d("NIK", "Trial_kezd: " + tsLong);
        // ----- Trial dátum beállítás ---------------------------------------------------------------
        Long tsLong0 = Start_T;
        Long tsLong1 = System.currentTimeMillis();
        tsLong1 = tsLong1 / (1000 * 60 * 60 * 24);
        // Days left = Trial_nap − (today − Start_T). With Trial_nap 7, today = Start_T + 3 leaves
        // 4, Start_T + 7 leaves 0 (still allowed), and Start_T + 8 gives −1, the expired case.
        Long tsLong2 = Trial_nap - (tsLong1 - tsLong0);
        Log.d("NIK","Hátra nap: " + tsLong2);
        // ---- Regisztrációs kód ---------------------------------------------------------------------
        String ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).substring(5, 16);
        ID = String.valueOf(Long.parseLong(ID, 16));
        Log.d("NIK", "IMEI: " + ID);
        // The decimal value is divided by 7 (integer division), and its last two decimal digits
        // times 123456789 are added; the sum in upper-case hex is the registration code shown to
        // the user.
        long RegID0 = Long.parseLong(ID);
        RegID0 = RegID0 / 7;
        RegID0 = RegID0 + ((Long.parseLong(ID.substring(ID.length() - 2))) * 123456789);
        Reg_Code_Hex = Long.toHexString(RegID0).toUpperCase();
        Log.d("NIK", "Regkód: " + Reg_Code_Hex);

        // The activation code multiplies the registration value by its last hex digit plus 2 and
        // writes the product in upper-case hex; a last digit of A gives a factor of 12.
        String EZON = String.valueOf(Reg_Code_Hex.substring(Reg_Code_Hex.length() - 1));
        Long tsLong3 = Long.parseLong(Reg_Code_Hex,16);
        Long tsLong4 = Long.parseLong(EZON,16);
        tsLong4 = tsLong4 + 2;
        EZON = Long.toHexString(tsLong3 * tsLong4).toUpperCase();
        Akt_Code_OK = EZON;

        SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
        String store = "";
        store = prefs.getString("akt_store", "0");

        // The "0" default means no activation value has been stored.
        if (Objects.equals(store, "0")) {
            // Expired: a non-cancelable dialog offers to quit or register. Otherwise a dialog
            // shows the days left, with continue or register.
            if (tsLong2 < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
                builder.setTitle("Bocsi.....");
                builder.setMessage("Trial verzió ideje lejárt.");
                builder.setIcon(R.drawable.stop_tabla);
                builder.setCancelable(false);
                builder.setPositiveButton(Html.fromHtml("<b>Rendben"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                builder.setNegativeButton(Html.fromHtml("<b>Regisztrálom"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        regkod();
                    }
                });
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
                builder.setTitle("Még " + tsLong2 + " nap");
                builder.setMessage("A Trial verzió végéig!");
                builder.setIcon(R.drawable.veszely);
                builder.setCancelable(false);
                builder.setPositiveButton(Html.fromHtml("<b>Rendben"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.setNegativeButton(Html.fromHtml("<b>Regisztrálom"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        regkod();
                    }
                });
                builder.show();
            }} else {
            // When a stored value exists, it is compared with the code computed for this device; a
            // different value is replaced by the computed one and a refresh toast is shown.
            if (store.equals(Akt_Code_OK)) {
            } else {
                SharedPreferences prefs_1 = getSharedPreferences("System", MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs_1.edit();
                edit.putString("akt_store", Akt_Code_OK);
                edit.apply();
                Toast.makeText(LongActivity.this,Html.fromHtml("<b><big>Rendszer frissítés</big></b>"),Toast.LENGTH_LONG).show();
        }}
    }

    /**
     * Shows the registration code and asks for an activation code. A match is saved under
     * akt_store; any other input, and Cancel, closes the activity.
     */
    public void regkod() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
        builder.setTitle(Html.fromHtml("Regisztráló kód:<br><b><big>" + Reg_Code_Hex));
        builder.setMessage(Html.fromHtml("Regisztráló kódot, vagy képernyő mentést kell elküldeni a<br><i><b>registration@vendor.example</b></i> címre.<br><br>Regisztrációs díj rendezése után küldöm az aktiváló kódot.<br><br><b>" + LD_verzio + "</b><br><br>Aktiváló kód:"));
        builder.setIcon(R.drawable.video_konvert);
        builder.setCancelable(false);
        final EditText input0 = new EditText(LongActivity.this);
        input0.setTextSize(30);
        builder.setView(input0);
        builder.setPositiveButton(Html.fromHtml("<b>Rendben"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Akt_Code_In = input0.getText().toString().toUpperCase();
                // finish only schedules closing, so the comparison below still runs for this
                // input.
                if (Akt_Code_In.equals("0")) {
                    Toast.makeText(LongActivity.this,Html.fromHtml("<b><big>Hibás 0 aktiváló kód!</big></b>"),Toast.LENGTH_LONG).show();
                    finish(); }
                // Saving the code under akt_store makes later starts take the activated path in
                // Regisztralas.
                if (Akt_Code_In.equals(Akt_Code_OK)) {
                    SharedPreferences prefs_0 = getSharedPreferences("System", MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs_0.edit();
                    edit.putString("akt_store", Akt_Code_OK);
                    edit.apply();
                    Toast.makeText(LongActivity.this, Html.fromHtml("<b><big>Aktiválás sikerült!</big></b>"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LongActivity.this, Html.fromHtml("<b><big>Hibás kód!</big></b>"), Toast.LENGTH_LONG).show();
                    finish(); }
            }});
        builder.setNegativeButton(Html.fromHtml("<b>Mégse"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Rebuilds both lists from two queries on db_oka (section-based restrictions of types 1 to 3,
     * and nearby type 4 points), sorts them and attaches a new adapter and click listener.
     */
    public void OKA_Data() {
        // ---- OKA adatok keresése szelvény szerint ----------------------------------------
        lista_0 = new ArrayList<>();    //OKA Data lista
        lista = new ArrayList<>();    //OKA Data lista
        OKA = new generalAdapter();

        // Section restrictions are types below 4 on the current road whose start and end sections
        // enclose Szelv. The arguments are bound as text, and SQLite applies the columns' numeric
        // affinity before comparing, so "12.0345" is compared as a number.
        Cursor ticurs = db_oka.query("OKA", null, "oka_tip<? and ?==kszam and ?>=kszelv and ?<=vszelv", new String[]{String.valueOf(4), String.valueOf(Kszam), String.valueOf(Szelv), String.valueOf(Szelv)}, null, null, null);
        // moveToFirst returns false on an empty result, and isAfterLast is then true, so the loop
        // below is skipped; the adapter is attached again after both queries anyway.
        if (!ticurs.moveToFirst()) {
            OKA_list.setAdapter(OKA);
        }
        while (!ticurs.isAfterLast()) {
            int oka_tip = ticurs.getInt(0);
            int kszam = ticurs.getInt(1);
            int pkod = ticurs.getInt(2);
            String pkod_b = "";
            // pkod 1 or 2 adds a " 1 p" or " 2 p" suffix; other values add nothing.
            if (pkod == 1)
                pkod_b = " 1 p";
            if (pkod == 2)
                pkod_b = " 2 p";
            double kszelv = ticurs.getDouble(3);
            double vszelv = ticurs.getDouble(4);
            // Splits a section such as 12.0345 into km 12 and metres 0.0345 × 10000 = 345, shown
            // as 12+345; "#000" pads 50 to 050.
            int kszmt = new Double(kszelv).intValue();
            double szelv1 = kszelv - kszmt;
            int szelv2 = (int) Math.round(szelv1 * 10000.0);
            int szekmt1 = new Double(vszelv).intValue();
            double szelv3 = vszelv - szekmt1;
            int szelv4 = (int) Math.round(szelv3 * 10000.0);

            DecimalFormat df1 = new DecimalFormat("#000");
            String x = kszmt + "+" + df1.format(szelv2);
            String y = szekmt1 + "+" + df1.format(szelv4);

            String Kszam_disp = String.valueOf(kszam);
            // Mapped by the switch on the field Kszam. The query matched kszam to Kszam, so both
            // hold the same number, and numbers without a case keep their digits.
            if (kszam >= 99900) {
                switch (Kszam) {
                    case 99900:
                        Kszam_disp = "M0";
                        break;
                    case 99901:
                        Kszam_disp = "M1";
                        break;
                    case 99902:
                        Kszam_disp = "M2";
                        break;
                    case 99903:
                        Kszam_disp = "M3";
                        break;
                    case 99904:
                        Kszam_disp = "M4";
                        break;
                    case 99905:
                        Kszam_disp = "M5";
                        break;
                    case 99906:
                        Kszam_disp = "M6";
                        break;
                    case 99907:
                        Kszam_disp = "M7";
                        break;
                    case 99908:
                        Kszam_disp = "M8";
                        break;
                    case 99909:
                        Kszam_disp = "M9";
                        break;
                    case 99929:
                        Kszam_disp = "Udv";
                        break;
                    case 99930:
                        Kszam_disp = "M30";
                        break;
                    case 99931:
                        Kszam_disp = "M31";
                        break;
                    case 99911:
                        Kszam_disp = "V-1";
                        break;
                    case 99912:
                        Kszam_disp = "V-2";
                        break;
                    case 99935:
                        Kszam_disp = "M35";
                        break;
                    case 99949:
                        Kszam_disp = "M49";
                        break;
                    case 99951:
                        Kszam_disp = "M51";
                        break;
                    case 99960:
                        Kszam_disp = "M60";
                        break;
                    case 99925:
                        Kszam_disp = "M25";
                        break;
                    case 99913:
                        Kszam_disp = "Cs-1";
                        break;
                    case 99914:
                        Kszam_disp = "Cs-2";
                        break;
                    case 99919:
                        Kszam_disp = "M19";
                        break;
                    case 99970:
                        Kszam_disp = "M70";
                        break;
                    case 99915:
                        Kszam_disp = "M15";
                        break;
                    case 99976:
                        Kszam_disp = "M76";
                        break;
                    case 99980:
                        Kszam_disp = "M80";
                        break;
                    case 99943:
                        Kszam_disp = "M43";
                        break;
                    case 99944:
                        Kszam_disp = "M44";
                        break;
                    case 99985:
                        Kszam_disp = "M85";
                        break;
                    case 99986:
                        Kszam_disp = "M86";
                        break;
                }
            }

                // Fő OKA adatok /////////////////////////////////////
                switch (oka_tip) {
                    // Records start with " ;type;" so they sort ahead of type 4. Type 1 uses
                    // column 14 as a place name, type 2 uses column 17 as a weight limit in
                    // tonnes, and type 3 uses column 17 as a speed and column 11 as a side code.
                    case 1:
                        String telep_cim = ticurs.getString(14);
                        lista_0.add(" ;" + oka_tip + ";" + telep_cim + " átkelés\n " + Kszam_disp + " út " + x + "-" + y + " km" + pkod_b);
                        break;
                    case 2:
                        double suly = ticurs.getDouble(17);
                        lista_0.add(" ;" + oka_tip + ";" + suly + " t súlykorlát\n " + Kszam_disp + " út " + x + "-" + y + " km" + pkod_b);
                        break;
                    case 3:
                        int seb = ticurs.getInt(17);
                        String oldal3 = ticurs.getString(11);
                        // Side codes: 0 adds nothing, 1 means the right side, 2 the left side.
                        if (oldal3.equals("0")) {
                            oldal3 = ""; }
                        if (oldal3.equals("1")) {
                            oldal3 = " JOBB oldalon"; }
                        if (oldal3.equals("2")) {
                            oldal3 = " BAL oldalon"; }

                        lista_0.add(" ;" + oka_tip + ";" + seb + " km/h" + oldal3 + " sebességkorlát\n "
                                + Kszam_disp + " út " + x + "-" + y + " km " + pkod_b);
                        break;
                }
                ticurs.moveToNext();
            }
            ticurs.close();
            // ------ OKA adat GPS_tól //////////////////////////////////
            // GPS körüli keresési ablak
            String WsX = String.valueOf(GPS_Lon_X21 - 0.000797);
            String WnX = String.valueOf(GPS_Lon_X21 + 0.000797);
            String WsY = String.valueOf(GPS_Lat_Y47 - 0.000540);
            String WnY = String.valueOf(GPS_Lat_Y47 + 0.000540);
            // Type 4 points on the same road whose start point lies in a box around the position:
            // kwgsy is bounded by longitude ±0.000797 and kwgsx by latitude ±0.000540, so kwgsx
            // holds latitude and kwgsy longitude, as GPS_tav reads them below.
            Cursor ticurs0 = db_oka.query("OKA", null, "oka_tip==? and ?==kszam and kwgsy>=? and kwgsy<=? and kwgsx>=? and kwgsx<=?", new String[]{String.valueOf(4), String.valueOf(Kszam), WsX, WnX, WsY, WnY}, null, null, null);
            if (!ticurs0.moveToFirst()) {
                OKA_list.setAdapter(OKA);
            }
            while (!ticurs0.isAfterLast()) {
                int oka_tip = ticurs0.getInt(0);
                double OKA_Y = ticurs0.getDouble(6);
                double OKA_X = ticurs0.getDouble(5);
                // Distance in metres from the restriction's start point to the device.
                double OKA_D = GPS_tav(OKA_X, OKA_Y, GPS_Lat_Y47, GPS_Lon_X21);
                DecimalFormat df2 = new DecimalFormat("00");
                // "00" rounds to whole metres with at least two digits (7.6 becomes 08), so
                // distances under 100 m sort by value in the text sort below.
                String OKA_D0 = df2.format(OKA_D);

                int kszam = ticurs0.getInt(1);
                int pkod = ticurs0.getInt(2);
                String pkod_b = "";
                if (pkod == 1)
                    pkod_b = " 1 p";
                if (pkod == 2)
                    pkod_b = " 2 p";
                double kszelv = ticurs0.getDouble(3);
                int kszmt = new Double(kszelv).intValue();
                double szelv1 = kszelv - kszmt;
                int szelv2 = (int) Math.round(szelv1 * 10000.0);

                DecimalFormat df1 = new DecimalFormat("#000");
                String x = kszmt + "+" + df1.format(szelv2);
                String Kszam_disp = String.valueOf(kszam);
                if (kszam >= 99900) {
                    switch (Kszam) {
                        case 99900:
                            Kszam_disp = "M0";
                            break;
                        case 99901:
                            Kszam_disp = "M1";
                            break;
                        case 99902:
                            Kszam_disp = "M2";
                            break;
                        case 99903:
                            Kszam_disp = "M3";
                            break;
                        case 99904:
                            Kszam_disp = "M4";
                            break;
                        case 99905:
                            Kszam_disp = "M5";
                            break;
                        case 99906:
                            Kszam_disp = "M6";
                            break;
                        case 99907:
                            Kszam_disp = "M7";
                            break;
                        case 99908:
                            Kszam_disp = "M8";
                            break;
                        case 99909:
                            Kszam_disp = "M9";
                            break;
                        case 99929:
                            Kszam_disp = "Udv";
                            break;
                        case 99930:
                            Kszam_disp = "M30";
                            break;
                        case 99931:
                            Kszam_disp = "M31";
                            break;
                        case 99911:
                            Kszam_disp = "V-1";
                            break;
                        case 99912:
                            Kszam_disp = "V-2";
                            break;
                        case 99935:
                            Kszam_disp = "M35";
                            break;
                        case 99949:
                            Kszam_disp = "M49";
                            break;
                        case 99951:
                            Kszam_disp = "M51";
                            break;
                        case 99960:
                            Kszam_disp = "M60";
                            break;
                        case 99925:
                            Kszam_disp = "M25";
                            break;
                        case 99913:
                            Kszam_disp = "Cs-1";
                            break;
                        case 99914:
                            Kszam_disp = "Cs-2";
                            break;
                        case 99919:
                            Kszam_disp = "M19";
                            break;
                        case 99970:
                            Kszam_disp = "M70";
                            break;
                        case 99915:
                            Kszam_disp = "M15";
                            break;
                        case 99976:
                            Kszam_disp = "M76";
                            break;
                        case 99980:
                            Kszam_disp = "M80";
                            break;
                        case 99943:
                            Kszam_disp = "M43";
                            break;
                        case 99944:
                            Kszam_disp = "M44";
                            break;
                        case 99985:
                            Kszam_disp = "M85";
                            break;
                        case 99986:
                            Kszam_disp = "M86";
                            break;
                    }
                }

                    // Type 4 columns: 15 is free text, 9 the obstacle kind, 10 the side, 11 to 13
                    // the left, middle and right handling codes, 17 to 19 their values, and 23 and
                    // 21 two extra values.
                    String taglan = ticurs0.getString(15);

                    // Akadály fajtája ///////////////////
                    String kerulet = ticurs0.getString(9);
                    // Codes with no case here are shown as stored.
                    if(kerulet.equals("1")) {
                        kerulet = "közúti híd";
                    }
                    if(kerulet.equals("2")) {
                        kerulet = "csővezeték";
                    }
                    if(kerulet.equals("3")) {
                        kerulet = "épület";
                    }
                    if(kerulet.equals("4")) {
                        kerulet = "alagút";
                    }
                    if(kerulet.equals("5")) {
                        kerulet = "jelzőlámpa konzol";
                    }
                    if(kerulet.equals("6")) {
                        kerulet = "portál";
                    }
                    if(kerulet.equals("7")) {
                        kerulet = "hidak felső kötése";
                    }
                    if(kerulet.equals("8")) {
                        kerulet = "egyéb";
                    }
                    if(kerulet.equals("9")) {
                        kerulet = "átfeszített jelzőlámpa";
                    }
                    if(kerulet.equals("F")) {
                        kerulet = "útdíj portál";
                    }
                    if(kerulet.equals("E")) {
                        kerulet = "KKEP konzol, portál";
                    }
                    if(kerulet.equals("G")) {
                        kerulet = "gyalogos híd";
                    }
                    if(kerulet.equals("V")) {
                        kerulet = "vasúti híd";
                    }
                    if(kerulet.equals("A")) {
                        kerulet = "vadátjáró";
                    }
                    if(kerulet.equals("K")) {
                        kerulet = "védőkapu";
                    }

                    // Oldal /////////////////////////
                    String oldal = ticurs0.getString(10);
                    // Side 3 gives an empty string; other codes are shown as stored.
                    if(oldal.equals("1")) {
                        oldal = " jobb oldalon";
                    }
                    if(oldal.equals("2")) {
                        oldal = " bal oldalon";
                    }
                    if(oldal.equals("3")) {
                        oldal = "";
                    }

                    // Handling codes 1 to 5 map to the same five words for all three positions.
                    String funk1 = ticurs0.getString(11);
                    if(funk1.equals("1")) {
                        funk1 = "bonthatalan";
                    }
                    if(funk1.equals("2")) {
                        funk1 = "kikerülhető";
                    }
                    if(funk1.equals("3")) {
                        funk1 = "elbontható";
                    }
                    if(funk1.equals("4")) {
                        funk1 = "megemelhető";
                    }
                    if(funk1.equals("5")) {
                        funk1 = "kikapcsolható";
                    }
                    double r1 = ticurs0.getDouble(17);
                    String funk2 = ticurs0.getString(12);
                    if(funk2.equals("1")) {
                        funk2 = "bonthatalan";
                    }
                    if(funk2.equals("2")) {
                        funk2 = "kikerülhető";
                    }
                    if(funk2.equals("3")) {
                        funk2 = "elbontható";
                    }
                    if(funk2.equals("4")) {
                        funk2 = "megemelhető";
                    }
                    if(funk2.equals("5")) {
                        funk2 = "kikapcsolható";
                    }
                    double r2 = ticurs0.getDouble(18);
                    String funk3 = ticurs0.getString(13);
                    if(funk3.equals("1")) {
                        funk3 = "bonthatalan";
                    }
                    if(funk3.equals("2")) {
                        funk3 = "kikerülhető";
                    }
                    if(funk3.equals("3")) {
                        funk3 = "elbontható";
                    }
                    if(funk3.equals("4")) {
                        funk3 = "megemelhető";
                    }
                    if(funk3.equals("5")) {
                        funk3 = "kikapcsolható";
                    }
                    double r3 = ticurs0.getDouble(19);
                    double rkm = ticurs0.getDouble(23);
                    // The type 4 record has twelve fields: distance, type, label, free text, three
                    // value/code pairs and the two extra values, which the item dialog reads back
                    // by position.
                    double rm = ticurs0.getDouble(21);
                    // Oka Adat összefűzés
                    lista_0.add(OKA_D0 + ";" + oka_tip + ";" + kerulet + oldal + "\n " + Kszam_disp + " út " + x + " km" + pkod_b
                            + ";"  + taglan + ";" + r1 + ";" + funk1 + ";" + r2 + ";" + funk2 + ";" + r3 + ";" + funk3 + ";" + rkm + ";" + rm);

                ticurs0.moveToNext();
            }
            ticurs0.close();
            // Text sort: type 1 to 3 records start with a space, which sorts before any digit, so
            // they come first, followed by type 4 records ordered by their distance prefix.
            Collections.sort(lista_0);
            for (int a = 0; a < lista_0.size(); a++) {
                // Builds the visible text in the same order; type 4 rows get a "N m-re " prefix,
                // with parseInt dropping the padding (08 becomes 8).
                String[] Option = (lista_0.get(a)).split("\\;");
                String elo = Option[0];
                int oka_tip = Integer.parseInt(Option[1]);
                String elo_oka = "";
                if(oka_tip == 4) {
                    elo_oka = String.valueOf(Integer.parseInt(elo)) + " m-re ";
                }
                lista.add(elo_oka + Option[2]);
            }
            OKA_list.setAdapter(OKA);

            // Tapping a row shows its label, its type icon and, for type 4, the clearance details
            // taken from the same record in lista_0.
            OKA_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String[] Option = (lista_0.get(position)).split("\\;");

                    int oka_tip = Integer.parseInt(Option[1]);
                    String polo = "";
                    // Lists left, middle and right as value in metres plus handling word, then the
                    // two extra values in metres.
                    if(oka_tip == 4) {
                        String elo = Option[0];
                        elo = String.valueOf(Integer.parseInt(elo));
                        polo = "\n" + Option[3] +"\n\n"+
                                "bal: " + Option[4] + " m " + Option[5] + "\n"+
                                "közép: " + Option[6] + " m " + Option[7] + "\n"+
                                "jobb: " + Option[8] + " m " + Option[9] + "\n"+
                                "konzol benyúlás: " + Option[10] + " m\n" +
                                "űrsz. szélesség: " + Option[11]+ " m";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.data_dialog, null);
                    ImageView image = layout.findViewById(R.id.icon);
                    if (Option[1].equals("1")) {
                        image.setImageResource(R.drawable.telepules);
                    }
                    if (Option[1].equals("2")) {
                        image.setImageResource(R.drawable.to_tabla);
                    }
                    if (Option[1].equals("3")) {
                        image.setImageResource(R.drawable.km_tabla);
                    }
                    if (Option[1].equals("4")) {
                        image.setImageResource(R.drawable.m_tabla);
                    }

                    TextView text1 = layout.findViewById(R.id.dialog_text1);
                    TextView text2 = layout.findViewById(R.id.dialog_text2);
                    text1.setText(Option[2]);
                    text2.setText(polo);

                    builder.setPositiveButton(Html.fromHtml("<big><b>Rendben"), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.setView(layout);
                    builder.create();
                    builder.show();
                }});
    }

    /**
     * Caches a row's text and icon views in the view's tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView korlatozas;
        ImageView icon;
    }

    /**
     * Shows the text from lista with an icon chosen by the type field of the lista_0 record at the
     * same index. OKA_Data creates a new instance on each call, and it reads the activity's
     * current lists.
     */
    class generalAdapter extends BaseAdapter {
        private ViewHolder holder;

        /**
         * Row count follows lista, which OKA_Data fills to the same length as lista_0.
         */
        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; the click listener reads lista_0 by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;

            // A new row is inflated only when there is no recycled view; a recycled view brings
            // its holder back through its tag.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.data_row, parent, false);
                holder = new ViewHolder();
                holder.korlatozas = view.findViewById(R.id.korlatozas);
                holder.icon = view.findViewById(R.id.icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.korlatozas.setText(lista.get(position));
            // The icon is chosen from field 1, the type, of the record at the same position; types
            // outside 1 to 4 keep whatever icon the recycled row had.
            String[] Option = (lista_0.get(position)).split("\\;");
            if (Option[1].equals("1")) {
                holder.icon.setImageResource(R.drawable.telepules);
            }
            if (Option[1].equals("2")) {
                holder.icon.setImageResource(R.drawable.to_tabla);
            }
            if (Option[1].equals("3")) {
                holder.icon.setImageResource(R.drawable.km_tabla);
            }
            if (Option[1].equals("4")) {
                holder.icon.setImageResource(R.drawable.m_tabla);
            }

            return view;
        }
    }

    // ---------- GPS távolság ------------------------------------------------------------
    public static double GPS_tav(double W_X,double W_Y,double L_X,double L_Y){
        // Haversine distance: W_X and L_X are latitudes and W_Y and L_Y longitudes, all in
        // degrees.
        double dLat = Math.toRadians(L_X - W_X);
        double dLon = Math.toRadians(L_Y - W_Y);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(W_X)) * Math.cos(Math.toRadians(L_X)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // 3958.75 miles times 1609 m per mile gives a sphere radius of about 6,369,629 m; two
        // points 0.001° of latitude apart come out at about 111.2 m.
        double d = c * 3958.75 * 1609.0; // meter
        // The float cast rounds the result to about seven significant digits before it is widened
        // back to double.
        return (float) d;
    }

    /**
     * Asks for confirmation, giving the expected run time and the output folder, before
     * Merge_start.
     */
    public void  Merge_indul() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
        builder.setTitle(""+ Merge.Merge_file);
        builder.setIcon(R.drawable.veszely);
        builder.setMessage("Videó-srt egyesítés ideje a videó hosszának kb 70-80 %-a!\n\nMentés: Documents/LongerDroid/Video+srt mappába");
        builder.setPositiveButton(Html.fromHtml("<b>Hajrá"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Merge_start();
            }
        });
        builder.setNegativeButton(Html.fromHtml("<b>Most nem"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Shows a non-cancelable progress dialog, posts the ongoing notification, and runs
     * VideoMerge.Video_srt_merge on a new thread; view updates go back through handler, because
     * only the main thread may touch views.
     */
    public void  Merge_start() {
        progressDialog = new ProgressDialog(LongActivity.this);
        // General
        progressDialog.setTitle(""+ Merge.Merge_file);
        progressDialog.setMessage("Video-srt egyesítése\n\nNe zavarj! Dolgozom!");
        progressDialog.setIcon(R.drawable.munkavegzes);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Horizontal
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);

        progressDialog.setCancelable(false);
        progressDialog.show();

        // Runs before the worker starts, so the file name and pending intent are set when
        // updateNotificationProgress, which returns early while they are null, is called.
        Start_Notification(String.valueOf(Merge.Merge_file));
        Context context = this;
        new Thread() {
            public void run() {
                try {
                    VideoMerge.Video_srt_merge(context);
                } catch (IOException e) {
                    Log.e("NIK", "Video-srt egyesítés hiba: " + e);
                    // On error, the ongoing notification is removed, the dialog closed and a toast
                    // shown, all on the main thread.
                    handler.post(() -> {
                        NotificationManagerCompat.from(LongActivity.this).cancel(1001);
                        Toast.makeText(LongActivity.this, Html.fromHtml("<big>Video-srt egyesítés hiba!</big>"),Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    });
                    return;
                }
                // On success, Finished_Notification reuses id 1001, replacing the ongoing progress
                // notification with one that disappears when tapped.
                handler.post(() -> {
                    Finished_Notification(String.valueOf(Merge.Merge_file));
                    Toast.makeText(LongActivity.this, Html.fromHtml("<big>Video-srt egyesítés kész!</big>"),Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                });
            }
        }.start();
    }

    /**
     * Posts an ongoing progress notification with id 1001 on merge_channel, starting from
     * VideoMerge.percent.
     */
    private void Start_Notification(String fileName) {
        notificationFileName = fileName;

        Intent resultIntent = new Intent(this, LongActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; CLEAR_TOP with
        // SINGLE_TOP brings an existing instance of this activity forward instead of stacking a
        // new one.
        notificationPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, "merge_channel")
                .setSmallIcon(R.drawable.ic_notific)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle("Video-srt egyesítés")
                .setContentText(fileName + " egyesítés: " + VideoMerge.percent + "%")
                .setContentIntent(notificationPendingIntent)
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setProgress(100, VideoMerge.percent, false)
                .build();

        // Without POST_NOTIFICATIONS nothing is posted, but the static fields above have already
        // been set.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("NIK", "NINCS Notification engedély!");
            return;
        }

        NotificationManagerCompat.from(this).notify(1001, notification);
    }

    /**
     * Same id as the progress notification, so posting it replaces that one.
     */
    private void Finished_Notification(String fileName) {
        Intent resultIntent = new Intent(this, LongActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, "merge_channel")
                .setSmallIcon(R.drawable.ic_notific)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle("Video-srt egyesítése kész")
                .setContentText(fileName + " mentése OK!")
                .setPriority(0)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .build();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("NIK", "NINCS Notification engedély!");
            return;
        }

        NotificationManagerCompat.from(this).notify(1001, notification);
    }

    /**
     * Static entry point taking a percent on the dialog's 0–100 scale. It posts to the dialog only
     * when both handler and dialog exist, and refreshes the notification in either case.
     */
    public static void updateProgress(int percent) {
        if (handler != null && progressDialog != null) {
            handler.post(() -> {
                progressDialog.setProgress(percent);
            });
        }
        updateNotificationProgress(percent);
    }

    /**
     * Rebuilds the whole notification with the new percent; setOnlyAlertOnce keeps repeated
     * updates from sounding or vibrating again.
     */
    private static void updateNotificationProgress(int percent) {
        if (instance == null || notificationPendingIntent == null) return;

        Notification notification = new NotificationCompat.Builder(instance, "merge_channel")
                .setSmallIcon(R.drawable.ic_notific)
                .setLargeIcon(BitmapFactory.decodeResource(instance.getResources(), R.drawable.ic_launcher))
                .setContentTitle("Video-srt egyesítés")
                .setContentText(notificationFileName + " egyesítés: " + percent + "%")
                .setContentIntent(notificationPendingIntent)
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setProgress(100, percent, false)
                .build();

        if (ActivityCompat.checkSelfPermission(instance, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return;
        NotificationManagerCompat.from(instance).notify(1001, notification);
    }

    /**
     * Reads a drone subtitle file from Dronsrt and writes a copy with the same name to Video. Each
     * long line is replaced by the current date and the road text found for the coordinates it
     * holds.
     */
    public void Dron_start() throws IOException {
        Log.d("NIK", "DronFile: " + Dron.Konv_file);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/LongerDroid/Dronsrt/");
        if (!dir.exists()) {
            dir.mkdirs(); }

        File srt_file = new File(dir + "/" + Dron.Konv_file);
        File dir0 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/LongerDroid/Video/");
        if (!dir0.exists()) {
            dir0.mkdirs(); }

        File konv_file = new File(dir0 + "/" + Dron.Konv_file);
        // false truncates any earlier output file of the same name.
        FileWriter mFileWriter = new FileWriter(konv_file, false);
        BufferedReader buffer = new BufferedReader((new FileReader(srt_file)));
        String line;

        while ((line = buffer.readLine()) != null) {
            int length = line.length();
            // Every processed line gets the current time to the minute, not a time taken from the
            // file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date now = new Date();
            String stringDate = sdf.format(now);
            // Lines of up to 30 characters are copied unchanged; longer ones are treated as
            // coordinate lines. The two tests together cover every length.
            if (length < 31) {
                Log.d("NIK", "Line: " + line);
                mFileWriter.write(line + "\n");
            }
            if(length > 30) {
                String vessző = ",";
                String[] split;
                double dron_lon;
                double dron_lat;
                try {
                    // After splitting on commas, field 4 must contain "(", and its text after the
                    // first "(" is the longitude; field 5 is the latitude. A field 4 of "x(21.61"
                    // gives 21.61. If the field starts with "(", StringTokenizer skips the empty
                    // token, the second nextToken finds nothing, and the line is reported as
                    // malformed.
                    split = line.split(vessző);
                    String oka_tip = split[4];
                    StringTokenizer st = new StringTokenizer(oka_tip, "(");
                    String hossz = st.nextToken();  // felesleges adat
                    hossz = st.nextToken();   //hossza
                    dron_lon = Double.parseDouble(hossz);
                    dron_lat = Double.parseDouble(split[5]);
                } catch (Exception e) {
                    Log.e("NIK", "Hibás srt file");
                    AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
                    builder.setTitle("*Hiba*");
                    builder.setIcon(R.drawable.megye_valt);
                    builder.setMessage("Hibás a Drón srt formátuma!");
                    builder.setNeutralButton(Html.fromHtml("<b>Rendben"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    mFileWriter.close();
                    buffer.close();
                    return;
                }
                // Helyazonositas reads only LongUtil's statics, so the drone point is put there
                // for the lookup and the device position is written back straight after.
                LongUtil.GPS_Lon_X21 = dron_lon;
                LongUtil.GPS_Lat_Y47 = dron_lat;
                Object[] Host = longUtil.Helyazonositas(db);
                LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
                LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
                boolean result = (boolean) Host[Tomb_uttalalat];
                mFileWriter.write(stringDate + "\n");

                if (result) {
                    // Host[2] is written as it is; no newline is added here, unlike the
                    // off-network text.
                    mFileWriter.write((String) Host[2]);
                } else {
                    mFileWriter.write("Úthálózaton kívül!\n");
                }
            }
        }
        mFileWriter.close();
        buffer.close();
    }

    public void watch_start() {   //--------- Wachdog szál --------------------------------------
        // The thread stops on pause, or when a newer resume has replaced it. The accuracy text
        // turns grey when no fix has come for 2 s.
        (WatchDog = new Thread() {
            public void run() {
                while (true) {
                    if (!WatchDog_fut || WatchDog != this) {
                        break;
                    }
                    if ((System.currentTimeMillis() - WD_time) > 2000) {
                        // Views may only be changed on the main thread, so the grey colour is
                        // posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // GPS szünet
                            textSatdb.setTextColor(0XFF333333);
                        });
                        // Resetting the timestamp makes the grey post repeat at most every 2 s
                        // during a gap instead of on every loop pass.
                        WD_time = System.currentTimeMillis();
                    }}
            }
        }).start();
    }

    /**
     * Offers four actions; the index of the tapped item selects the branch below, and request
     * codes 33 and 44 route the results back to onActivityResult.
     */
    public void fomenu() {
         AlertDialog.Builder builder = new  AlertDialog.Builder(LongActivity.this);
         builder.setTitle("Menü");
         builder.setIcon(R.drawable.video_konvert);
         String menuItems[] = {"Infó","Dokumentáció","Videó-srt egyesítés", ":Drón srt file:"};

        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog2, int which) {

                if (which == 0) {
                     AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
                     final AlertDialog dialog = builder.create();

                    Cursor cur;
                    // The utnev row with utszam 99999 holds the text shown after "Adatok:"; the
                    // built-in text is used when that row is missing.
                    cur = db.query("utnev", null, "utszam==?", new String[]{"99999"}, null, null, null);

                    String utmert = "2026.07.01.";
                    if (cur.moveToFirst()) {
                            utmert = cur.getString(cur.getColumnIndex("utnev"));
                    }
                    cur.close();

                    String store = "";
                    SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
                    store = prefs.getString("akt_store", "0");

                    // The "0" default, which getString returns when no activation value is stored,
                    // selects the trial text; otherwise the stored code is shown.
                    if (store != "0") {
                        store = "Aktivált verzió kódja:<br>" + store;
                    }else {
                        store = "Trial verzió";
                    }

                    dialog.setTitle(LD_verzio);
                    dialog.setMessage(Html.fromHtml("<b>Minta Kft.</b><br><i>www.vendor.example</i><br><br>" + store + "<br>Adatok: " + utmert + ".<br><br><small>A LongerDroid alkalmazásban kijelzett adatok csak tájékoztató jellegűek, az adatok pontatlanságából eredő károkért semmilyen felelősséget nem vállalunk!</small>"));
                    dialog.setIcon(R.drawable.ic_launcher);
                    dialog.setButton(Html.fromHtml("<b>Rendben"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();

                } else if (which == 1) {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/LongerDroid/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File konv_file = new File(dir, "/leiras.pdf");

                    try {
                        // The PDF is copied from resources on each tap, overwriting leiras.pdf; a
                        // failed copy shows a toast and opens nothing.
                        InputStream is = getResources().openRawResource(getResources().getIdentifier(pdf_file_nev,"raw",getPackageName()));
                        OutputStream output = Files.newOutputStream(konv_file.toPath());
                        byte[] buffer = new byte[1024];
                        int read;
                        while((read=is.read(buffer))>0) output.write(buffer, 0, read);
                        is.close();
                        output.close();
                        output.flush();
                    } catch(Exception e) {
                        Toast.makeText(LongActivity.this, "Dokumentáció mentés hiba!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(konv_file), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The second setFlags replaces the first, leaving FLAG_ACTIVITY_NEW_TASK,
                    // which starting from the application context requires.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // Without an app that handles PDF files, a toast is shown instead.
                        getApplicationContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(LongActivity.this, "Nincs PDF olvasó!", Toast.LENGTH_SHORT).show();
                    }

                }else if (which == 2) {
                    // Request code 33; its branch in onActivityResult reads Merge.Merge_file.
                    Intent intent = new Intent(LongActivity.this, Merge.class);
                    startActivityForResult(intent, 33);
                }else if (which == 3) {
                    // Request code 44; its branch in onActivityResult reads Dron.Konv_file.
                    Intent intent = new Intent(LongActivity.this, Dron.class);
                    startActivityForResult(intent, 44);
                }}});
        builder.show();
    }
}
