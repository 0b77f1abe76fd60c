/*
 * Shows a map with one pin for the current position and describes the road at that point. The
 * position comes from GPS fixes, from taps on the map, or from the search screen, which is read
 * back through SharedPreferences. Each change copies the coordinates into the static LongUtil
 * fields, runs the road lookup on the open database, and redraws the road text and the coordinate
 * label in WGS or EOV. onPause saves the position under AdatMentes and onCreate restores it. A
 * watchdog thread started in onResume greys the accuracy text when fixes stop.
 */
package longer.droid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Objects;

public class TerkepActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {
    Button textMegye, center, keres, textSatdb, koordinata, textUtadat, map_nezet;
    public GoogleMap map;
    String Uzenet, Utadat, Helyazon;
    /**
     * Current position in degrees. The initial values are used only when nothing is saved under
     * AdatMentes, because onCreate passes the current value as the default.
     */
    double GPS_Lon_X21 = 21.611859, GPS_Lat_Y47 = 47.532195, GPS_Mag;
    LongUtil longUtil;
    /**
     * True shows WGS degrees and false shows EOV metres. It is kept under the System preference
     * key WGS_EOV.
     */
    boolean wgs_eov = true;
    /**
     * Tomb_uttalalat is the index of the found flag in the array that Helyazonositas returns.
     * Map_tipus is 0 for the normal map and 1 for hybrid.
     */
    int Tomb_uttalalat = 0, Map_tipus = 0;
    /**
     * GPS_jel tells whether the position came from a fix and sets the road text colour. touch_poz
     * stays true after a tap or a search, so fixes cannot move the chosen point until the center
     * button clears it.
     */
    boolean GPS_jel = true, touch_poz = false, utnev_disp = false, talalt_ut = false;
    /**
     * These three fields are volatile because the main thread writes them and the watchdog thread
     * reads them.
     */
    volatile boolean WatchDog_fut=true;
    volatile Thread WatchDog;
    /**
     * WD_time holds the time of the last fix or the last greying, and the watchdog compares its
     * age with 2000 ms.
     */
    volatile long WD_time = System.currentTimeMillis();
    LocationManager locManager;
    SQLiteDatabase db;
    Handler handler;
    AlertDialog openGpsSettings;

    private final LocationListener locListener = new LocationListener() {
        // Az új hely Location formájában érkezik
        public void onLocationChanged(Location location) {
            // While the user holds a manual position, fixes are dropped so the chosen point and
            // its road text stay on screen.
            if (touch_poz) return;
            GPS_Lon_X21 = location.getLongitude();
            GPS_Lat_Y47 = location.getLatitude();
            GPS_Mag = location.getAltitude();
            // LongUtil reads the position from static fields, so they must be set before
            // Helyazonositas_0 or koord_display runs.
            LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
            LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
            longUtil.GPS_Mag = GPS_Mag;
            // A fix always uses 30, the same search limit as zoom levels 19 to 21 in onMapClick.
            longUtil.Tavol_hatar = 30;
            // The accuracy is in meters and truncated to int. Black text marks a fresh fix; the
            // watchdog thread greys it again when no fix follows for 2 seconds.
            int GPS_db = (int) location.getAccuracy();
            textSatdb.setText(String.valueOf(GPS_db));
            textSatdb.setTextColor(Color.BLACK);
            WD_time = System.currentTimeMillis();
            Helyazonositas_0();
            koord_display();
            GPS_jel = true;
            // Until onMapReady hands the map over, it places the marker at this position itself.
            if (map == null) return;
            // Clearing first leaves only one pin on the map.
            map.clear();
            LatLng latlon = new LatLng(GPS_Lat_Y47, GPS_Lon_X21);
            Objects.requireNonNull(map.addMarker(new MarkerOptions().position(latlon))).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
            map.animateCamera(CameraUpdateFactory.newLatLng(latlon));
        }

        public void onProviderDisabled(@NonNull String provider) {}

        public void onProviderEnabled(@NonNull String provider) {
            // Closes the dialog only if one has been assigned.
            if (openGpsSettings != null)
                openGpsSettings.dismiss();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the map loads asynchronously, the saved position is restored, and
        // the databases are copied before openOrCreateDatabase opens LongerDat.db.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terkep);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);

        handler = new Handler();
        longUtil = new LongUtil();

        SharedPreferences myPrefs = getSharedPreferences("AdatMentes", MODE_PRIVATE);
        GPS_Lon_X21 = myPrefs.getFloat("gps_lon_x21", (float) GPS_Lon_X21);
        GPS_Lat_Y47 = myPrefs.getFloat("gps_lat_y47", (float) GPS_Lat_Y47);
        LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
        LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
        // The road-name display starts off, and longUtil gets its own copy of the flag, which the
        // road-text listener keeps in step.
        longUtil.utnev_disp = utnev_disp;

        // Copies the bundled databases over the files on disk each time the activity is created.
        megye_betoltes();
        SharedPreferences Prefs = getSharedPreferences("System", MODE_PRIVATE);
        wgs_eov = Prefs.getBoolean("WGS_EOV", wgs_eov);

        textMegye = findViewById(R.id.textMegye);
        center = findViewById(R.id.center);
        textSatdb = findViewById(R.id.textSatdb);
        koordinata = findViewById(R.id.koordinata);
        keres = findViewById(R.id.keres);
        map_nezet = findViewById(R.id.map_nezet);
        textUtadat = findViewById(R.id.textUtadat);

        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        db = openOrCreateDatabase("LongerDat.db", MODE_PRIVATE, null);

        // Both calls write to the views and the first lookup needs db, so they come after
        // findViewById and the database open.
        koord_display();
        Helyazonositas_0();

        koordinata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the coordinate system, saves the choice right away, and redraws the
                // label in the new format.
                if (wgs_eov) wgs_eov = false;
                else wgs_eov = true;
                SharedPreferences.Editor Prefs = getSharedPreferences("System", MODE_PRIVATE).edit();
                Prefs.putBoolean("WGS_EOV", wgs_eov);
                Prefs.apply();
                koord_display();
            }
        });

        textSatdb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the accuracy text asks for GPS updates again, with no minimum time or
                // distance. The permission check guards the request.
                if (ActivityCompat.checkSelfPermission(TerkepActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
                    locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
            }
        });

        keres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 55 is matched in onActivityResult. touch_poz is set so that fixes
                // arriving while the search screen is open cannot replace its result.
                Intent intent = new Intent(TerkepActivity.this, Szelveny.class);
                startActivityForResult(intent, 55);
                touch_poz = true;
                GPS_jel = false;
            }
        });

        map_nezet.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View v) {
                // Switches between the normal and hybrid map and swaps the button icon with each
                // switch. This assumes onMapReady has already set map.
                if (Map_tipus == 0) {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    Map_tipus = 1;
                    Drawable nev = map_nezet.getContext().getResources().getDrawable(R.drawable.terkep);
                    map_nezet.setCompoundDrawablesWithIntrinsicBounds(nev, null, null, null);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    Map_tipus = 0;
                    Drawable nev = map_nezet.getContext().getResources().getDrawable(R.drawable.muhold);
                    map_nezet.setCompoundDrawablesWithIntrinsicBounds(nev, null, null, null);
                }
            }
        });

        textMegye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Informational only. The neutral button does nothing except close the dialog.
                AlertDialog.Builder alert_megye = new AlertDialog.Builder(TerkepActivity.this);
                alert_megye.setIcon(R.drawable.megye_valt);
                alert_megye.setTitle("Országos Közúthálózat");
                alert_megye.setMessage("Nem kell megyét választani, egyben kezeli az országos közúthálózatot.");
                alert_megye.setNeutralButton(Html.fromHtml("<b>Rendben"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert_megye.show();
            }
        });

        textUtadat.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Flips road-name display, passes the flag to longUtil, and reruns the lookup so
                // the text changes at once.
                if (!utnev_disp) utnev_disp = true;
                else utnev_disp = false;
                longUtil.utnev_disp = utnev_disp;
                Helyazonositas_0();
            }
        });

        center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears manual mode and pins whatever position is current, which can still be the
                // last tapped point, then asks for GPS updates again.
                map.clear();
                LatLng latlon = new LatLng(GPS_Lat_Y47, GPS_Lon_X21);
                touch_poz = false;
                map.addMarker(new MarkerOptions().position(latlon));
                map.animateCamera(CameraUpdateFactory.newLatLng(latlon));
                if (ActivityCompat.checkSelfPermission(TerkepActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
                    locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
            }
        });
    }
    /**
     * Runs once the map is ready. It pins the saved position at zoom 9, marks it as not from GPS,
     * and registers this activity for taps and long taps.
     */
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        Map_tipus = 0;
        GPS_jel = false;
        LatLng latlon = new LatLng(GPS_Lat_Y47, GPS_Lon_X21);
        map.addMarker(new MarkerOptions().position(latlon));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon, 9));
        map.setOnMapClickListener(this);
        map.setOnMapLongClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate.
        db.close();
        super.onDestroy();
    }

    /**
     * Sets longUtil.terkep_uz before each lookup. Helyazonositas returns an array with the found
     * flag at index 0 and, when a road is found, an HTML description at index 1. The text is an
     * opaque light tone for a GPS position and yellow for a manual one. When nothing is found, a
     * fixed off-road text is shown and index 1 is not read.
     */
    @SuppressLint("SetTextI18n")
    public void Helyazonositas_0 () {
        longUtil.terkep_uz = true;
        Object[] ut = longUtil.Helyazonositas(db);
        talalt_ut = (boolean) ut[Tomb_uttalalat];
        if (GPS_jel) textUtadat.setTextColor(0xffffebcd);
        else textUtadat.setTextColor(Color.YELLOW);
        if (!talalt_ut) {
            textUtadat.setText(Html.fromHtml("<b>Úthálózaton kívül</b>"));
            return;
        }
        Helyazon = (String) ut[1];
        textUtadat.setText(Html.fromHtml(Helyazon));
    }

    /**
     * Request code 10 only reloads the position. For 55, the search screen leaves a message under
     * the Szelveny preferences. "Nincs beírás!" means nothing was entered and nothing happens.
     * "Koordináta" loads the position silently. Any other message is shown as a dialog, with
     * Utadat as its body.
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            Szelv_betoltes();
        }
        if (requestCode == 55) {
            SharedPreferences myParam = getSharedPreferences("Szelveny", MODE_PRIVATE);
            if (!myParam.getString("Uzenet", Uzenet).equals("Nincs beírás!")) {
                if (myParam.getString("Uzenet", Uzenet).equals("Koordináta")) {
                    Szelv_betoltes();
                }
                else {
                    AlertDialog.Builder alert_szelveny = new AlertDialog.Builder(TerkepActivity.this);
                    alert_szelveny.setTitle(myParam.getString("Uzenet", Uzenet));
                    alert_szelveny.setMessage(myParam.getString("Utadat", Utadat));
                    alert_szelveny.setPositiveButton(Html.fromHtml("<b>Rendben"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    // The negative button starts the search screen again with the same request
                    // code, so its result passes back through this method.
                    alert_szelveny.setNegativeButton(Html.fromHtml("<b>Új keresés"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent_ker = new Intent(TerkepActivity.this, Szelveny.class);
                            startActivityForResult(intent_ker, 55);
                        }
                    });
                    alert_szelveny.show();
                    // The dialog is not modal for code flow, so the map moves to the new position
                    // behind it as it opens.
                    Szelv_betoltes();
                }
            }
        }
    }

    /**
     * Reads the position from the same AdatMentes keys that onPause writes. It marks the position
     * as not from GPS and zooms to level 9. It then copies the databases again before the lookup
     * and redraws the labels.
     */
    public void Szelv_betoltes(){
        SharedPreferences myPrefs = getSharedPreferences("AdatMentes", MODE_PRIVATE);
        GPS_Lon_X21 = myPrefs.getFloat("gps_lon_x21", (float) GPS_Lon_X21);
        GPS_Lat_Y47 = myPrefs.getFloat("gps_lat_y47", (float) GPS_Lat_Y47);
        LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
        LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
        GPS_jel = false;
        map.clear();
        LatLng latlon = new LatLng(GPS_Lat_Y47, GPS_Lon_X21);
        map.addMarker(new MarkerOptions().position(latlon));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlon, 9));
        megye_betoltes();
        Helyazonositas_0();
        koord_display();
    }

    /**
     * WGS shows latitude then longitude with six decimals and the locale's separator, so the
     * default position reads 47.532195 - 21.611859. For EOV, LongUtil.WGS_EOV converts the static
     * position into EOV_Lat and EOV_Lon, which are then rounded to whole numbers with grouped
     * thousands. For example, 650123.6 becomes 650,124.
     */
    public void koord_display() {
        if (wgs_eov) {
            NumberFormat formatter = new DecimalFormat("#.000000");
            String myLat = formatter.format(GPS_Lat_Y47);
            String myLon = formatter.format(GPS_Lon_X21);
            koordinata.setText(Html.fromHtml("WGS:  <b>" + myLat + "  -  " + myLon + "</b>"));
        } else {
            LongUtil.WGS_EOV();
            NumberFormat formatter = new DecimalFormat("###,###");
            String myLat = formatter.format(LongUtil.EOV_Lat);
            String myLon = formatter.format(LongUtil.EOV_Lon);
            koordinata.setText(Html.fromHtml("EOV:   <b>" + myLat + "  -  " + myLon + "</b>"));
        }
    }

    @Override
    protected void onResume() {
        // The screen stays on while the map is visible. GPS updates resume with no minimum time or
        // distance.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
        // The flag must be true before the new thread starts, or it would exit on its first check.
        WatchDog_fut=true;
        watch_start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops updates and saves the position as floats. A float holds about seven significant
        // digits, so the sixth decimal of a degree may change between runs.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        locManager.removeUpdates(locListener);
        SharedPreferences.Editor myPrefs = getSharedPreferences("AdatMentes", MODE_PRIVATE).edit();
        myPrefs.putFloat("gps_lon_x21", (float) GPS_Lon_X21);
        myPrefs.putFloat("gps_lat_y47", (float) GPS_Lat_Y47);
        myPrefs.apply();
        // The watchdog thread checks this flag on each pass, so it exits at once.
        WatchDog_fut=false;
        super.onPause();
    }

    /**
     * Copies raw resource m25 to databases/LongerDat.db and oka25 to databases/Longer_OKA.db in 1
     * KB blocks, overwriting each file. mkdirs creates the directory only if it is missing. If the
     * first copy fails, the error is logged and a "Nincs Adat" toast appears. If the second fails,
     * only a stack trace is printed.
     */
    public void megye_betoltes() {
        new File(getDataDir(), "/databases/").mkdirs();
        try {
            // getIdentifier looks the resource up by name at run time. If it is not found,
            // openRawResource throws and the catch below handles it.
            InputStream input = getResources().openRawResource(getResources().getIdentifier("m25", "raw", getPackageName()));
            File outFile = new File(getDataDir(), "/databases/LongerDat.db");
            OutputStream output = null;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) output = Files.newOutputStream(outFile.toPath());
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, so the loop stops there. It would also stop on a
            // 0-byte read.
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            input.close();
            output.close();
            output.flush();
        } catch (Exception ex) {
            Log.d("NIK","Nincs Adat! " + ex);
            Toast.makeText(this, "Nincs Adat", Toast.LENGTH_LONG).show();
        }

        try {
            InputStream input = getResources().openRawResource(getResources().getIdentifier("oka25", "raw", getPackageName()));
            File outFile = new File(getDataDir(), "/databases/Longer_OKA.db");
            OutputStream output = null;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) output = Files.newOutputStream(outFile.toPath());
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            input.close();
            output.close();
            output.flush();
        } catch (Exception exio) {
            exio.printStackTrace();
        }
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

    /**
     * A tap makes the point manual, moves the pin there, and reruns the lookup. The search limit
     * comes from the whole part of the current zoom. For example, zoom 15.7 gives 15 and so 100.
     * Zoom 10 gives 1000. Any level below 10 or above 21 keeps the default of 1500.
     */
    public void onMapClick(@NonNull LatLng latlon) {
        touch_poz = true;
        GPS_jel = false;
        GPS_Lon_X21 = latlon.longitude;
        GPS_Lat_Y47 = latlon.latitude;
        LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
        LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
        map.clear();
        map.animateCamera(CameraUpdateFactory.newLatLng(latlon));
        map.addMarker(new MarkerOptions().position(latlon));
        // animateCamera keeps the zoom, so the zoom read here is the one the user sees.
        int nzoom = (int) map.getCameraPosition().zoom;
        longUtil.Tavol_hatar = 1500;
        switch (nzoom) {
            case 21 : longUtil.Tavol_hatar = 30; break;
            case 20 : longUtil.Tavol_hatar = 30; break;
            case 19 : longUtil.Tavol_hatar = 30; break;
            case 18 : longUtil.Tavol_hatar = 40; break;
            case 17 : longUtil.Tavol_hatar = 50; break;
            case 16 : longUtil.Tavol_hatar = 60; break;
            case 15 : longUtil.Tavol_hatar = 100; break;
            case 14 : longUtil.Tavol_hatar = 300; break;
            case 13 : longUtil.Tavol_hatar = 400; break;
            case 12 : longUtil.Tavol_hatar = 500; break;
            case 11 : longUtil.Tavol_hatar = 700; break;
            case 10 : longUtil.Tavol_hatar = 1000; break;
            default: break;
        }
        Helyazonositas_0();
        koord_display();
    }

    /**
     * A long tap does exactly what a tap does, with the same zoom-to-limit table.
     */
    public void onMapLongClick(@NonNull LatLng latlon) {
        touch_poz = true;
        GPS_jel = false;
        GPS_Lon_X21 = latlon.longitude;
        GPS_Lat_Y47 = latlon.latitude;
        LongUtil.GPS_Lon_X21 = GPS_Lon_X21;
        LongUtil.GPS_Lat_Y47 = GPS_Lat_Y47;
        map.clear();
        map.animateCamera(CameraUpdateFactory.newLatLng(latlon));
        map.addMarker(new MarkerOptions().position(latlon));
        int nzoom = (int) map.getCameraPosition().zoom;
        longUtil.Tavol_hatar = 1500;
        switch (nzoom) {
            case 21 : longUtil.Tavol_hatar = 30; break;
            case 20 : longUtil.Tavol_hatar = 30; break;
            case 19 : longUtil.Tavol_hatar = 30; break;
            case 18 : longUtil.Tavol_hatar = 40; break;
            case 17 : longUtil.Tavol_hatar = 50; break;
            case 16 : longUtil.Tavol_hatar = 60; break;
            case 15 : longUtil.Tavol_hatar = 100; break;
            case 14 : longUtil.Tavol_hatar = 300; break;
            case 13 : longUtil.Tavol_hatar = 400; break;
            case 12 : longUtil.Tavol_hatar = 500; break;
            case 11 : longUtil.Tavol_hatar = 700; break;
            case 10 : longUtil.Tavol_hatar = 1000; break;
            default: break;
        }
        Helyazonositas_0();
        koord_display();
    }

    /**
     * Each onResume starts a new thread and the one before it stops. It greys the
     * accuracy text when no fix has come for 2 seconds, and each fix turns it black again.
     */
    public void watch_start() {
        WatchDog = new Thread() {
            public void run() {
                for (;;){
                    // Each pass also checks that it is still the current thread. An older thread
                    // whose WatchDog reference was replaced by a later onResume stops even if the
                    // flag was set back to true.
                    if (!WatchDog_fut || WatchDog != this) return;
                    if (System.currentTimeMillis() - WD_time > 2000) {
                        // Views may only be changed on the main thread, so the colour change is
                        // posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(() -> textSatdb.setTextColor(0xffe1e0e0));
                        // Resetting the time means the grey colour is posted once every 2 seconds
                        // without fixes, not on every pass of the loop.
                        WD_time = System.currentTimeMillis();
                    }
                }
            }
        };
        WatchDog.start();
    }
}
