/*
 * Locates the position held in the static GPS fields on road kilometre positions stored in an
 * SQLite table, writes a KML track of that position, and converts it to EOV grid coordinates.
 * Helyazonositas queries "utadat" rows inside a small degree box around the position and walks
 * them in groups that share a road key. For each group it hands the nearest row to Uttalalat,
 * which projects the position onto a neighbouring segment; when the position is close enough to
 * the road axis, ut_szelveny_displayre appends a "+++"-separated record to Ut_list. Helyazonositas
 * then sorts the records, keeps up to four distinct roads and builds HTML, text, photo and
 * file-name strings from them. Results pass between these methods only through instance fields, so
 * each Uttalalat call depends on the group key, nearest distance and cursor positions set just
 * before it. KML_Start must run before KML_Append, which inserts each placemark before the closing
 * tags of the file KML_Start created.
 */
package longer.droid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

@SuppressWarnings("ALL")
public class LongUtil {
    /**
     * Assigned by KML_Start and reopened by KML_Append; KML_Append needs it set first.
     */
    File file_kml;

    /**
     * Written by KML_Append as the third KML coordinate, truncated to an int.
     */
    double GPS_Mag;
    /**
     * Static, so every instance shares one position in decimal degrees; the lookup, the KML writer
     * and WGS_EOV all read these.
     */
    static double GPS_Lat_Y47 = 47.532195;
    static double GPS_Lon_X21 = 21.611859;
    /**
     * WGS_EOV stores its E value in EOV_Lat and its D value in EOV_Lon.
     */
    static int EOV_Lat;
    static int EOV_Lon;

    /**
     * Half-widths in degrees of the query box around the position: longitude by KX, latitude by
     * KY.
     */
    double KX_KER_INT = 0.019921;
    double KY_KER_INT = 0.013492;
    /**
     * Uttalalat gives up when the nearest row of a group is farther than this many metres.
     */
    int Tav_Elh = 600;
    /**
     * Largest accepted distance in metres from the road axis, or from an end point, for a record
     * to be added.
     */
    int Tavol_hatar = 40;
    String hely_kszam = "0";
    String hely_km = "0";
    String hely_mt = "0";

    String megyenev = "";

    String helyazon;
    String helyazon_txt;
    String helyazon_foto;
    String helyazon_file;

    /**
     * Cursor position of the nearest row found so far in the current group.
     */
    int cur_poz_T = 0;
    /**
     * Composite group key pkod + kszam * 10; for example kszam 4 and pkod 1 give 41, and
     * ut_szelveny_displayre recovers (41 - 1) / 10 = 4.
     */
    int Kszam_E = 0;
    int Pkod_E = 0;
    int Kszam_A = 0;
    int Pkod_A = 0;

    /**
     * Cursor position of the last row of the group being closed, restored after Uttalalat moves
     * the cursor.
     */
    int cur_ment;
    /**
     * E_Kszam and the E_ fields keep the first record of the previous lookup, so the next lookup
     * can tell the direction of travel.
     */
    int E_Kszam = 0;
    int Szekm_disp = 0;
    int Szekmt_disp = 0;
    int E_Szekm_disp = 0;
    int E_Szekmt_disp = 0;
    String Kszam_disp;
    /**
     * hal_kiv clears helyazon on the first record of a lookup; elso_sor marks that the first
     * record has been added.
     */
    boolean hal_kiv = false;
    boolean elso_sor = false;

    /**
     * Smallest distance in metres from the position to a row of the current group.
     */
    double Tav_P1 = 2500;
    String Tengely_tav = "0";

    /**
     * When true, each displayed entry gets the road name looked up in the "utnev" table.
     */
    boolean utnev_disp = false;
    boolean talalt_ut = false;
    /**
     * Stays true only while ut_szelveny_displayre has run at most once in this lookup.
     */
    boolean egy_sor = true;
    boolean terkep_uz = true;

    /**
     * Records built by ut_szelveny_displayre, starting with the zero-padded axis distance.
     */
    ArrayList<String> Ut_list = new ArrayList<>();

/* ----------------------------------------------------------------------------------------------------------------------- */
    public Object[] Helyazonositas(SQLiteDatabase db)
    {
        // Returns {false} when the box holds no rows; otherwise it returns the found flag, HTML
        // text, plain text, photo caption, file-name part, road code, km and metre.
        String ut_szelveny;
        String[] unev;
        int sorszam;
        int y;

        // Per-lookup state is reset here, while the E_ direction fields persist from the previous
        // call.
        Ut_list.clear();
        Szekm_disp = 0;
        Szekmt_disp = 0;
        Tav_P1 = 2000;

        hal_kiv = false;
        elso_sor = false;
        egy_sor = true;

        talalt_ut = false;

        String[] helykoz = new String[]{String.valueOf(GPS_Lon_X21 - KX_KER_INT), String.valueOf(GPS_Lon_X21 + KX_KER_INT), String.valueOf(GPS_Lat_Y47 - KY_KER_INT), String.valueOf(GPS_Lat_Y47 + KY_KER_INT)};
        // No ORDER BY is given, so rows form a group only where they come one after another in the
        // order the query returns them.
        Cursor c = db.query("utadat", null, "kx>=? and kx<=? and ky>=? and ky<=?", helykoz, null, null, null);

        //If the source is empty, it's over
        if (!c.moveToFirst()) {
            c.close();
            // Callers get a one-element array on this path, not the usual eight.
            return new Object[]{talalt_ut};
        }

        //First record
        Kszam_E = c.getInt(c.getColumnIndex("pkod"));
        // Pkod_E keeps the bare pkod so the road number can be recovered from the composite key
        // later.
        Pkod_E = Kszam_E;
        Kszam_E = Kszam_E + c.getInt(c.getColumnIndex("kszam")) * 10;

        while(!c.isAfterLast()) {
            Kszam_A = c.getInt(c.getColumnIndex("pkod"));
            Pkod_A = Kszam_A;
            Kszam_A = Pkod_A + c.getInt(c.getColumnIndex("kszam")) * 10;

            y = c.getPosition();

            // Within the current group, this step only tracks the nearest row.
            if (Kszam_E == Kszam_A)
            {
                Location Onhely = new Location("");
                Onhely.setLongitude(GPS_Lon_X21);
                Onhely.setLatitude(GPS_Lat_Y47);

                Location Szeveny = new Location("");
                Szeveny.setLongitude(c.getDouble(c.getColumnIndex("kx")));
                Szeveny.setLatitude(c.getDouble(c.getColumnIndex("ky")));

                // Location.distanceTo returns metres, so Tav_P1 and the Tav_ thresholds are in
                // metres.
                float dist = Onhely.distanceTo(Szeveny);
                if (dist < Tav_P1) {
                    Tav_P1 = dist;
                    cur_poz_T = y;
                }

                // The final group has no following row to trigger the close, so it is closed here.
                if (c.isLast()) {
                    cur_ment = c.getPosition();
                    c.moveToPosition(cur_poz_T);
                    Uttalalat(c, db);
                    c.moveToPosition(cur_ment);
                }
            } else {
                // The group changed at this row; stepping back makes cur_ment the previous group's
                // last row. After the restore, moveToNext returns to this row, which is then read
                // again as the first row of the new group.
                c.moveToPrevious();
                cur_ment = c.getPosition();
                c.moveToPosition(cur_poz_T);
                Uttalalat(c, db);
                c.moveToPosition(cur_ment);

                // Reset so the new group's nearest row is found from scratch.
                Tav_P1 = 2500;
                Kszam_E = Kszam_A;
                Pkod_E = Pkod_A;
            }
            c.moveToNext();
        }
        c.close();

        // Every stored distance is at most 40 and padded to three digits, so string order is
        // nearest-axis-first.
        Collections.sort(Ut_list);
        sorszam = Ut_list.size();

        // At most four records are shown.
        if (sorszam > 4)
            sorszam = 4;

        helyazon_txt = "";
        helyazon_foto = " ";
        helyazon_file = "";

        int sor = 1;
        String Ut_param1 = "";
        String Ut_param2 = "";
        String Ut_param3 = "";

        for(int i=0; i<sorszam; i++) {
            ut_szelveny = Ut_list.get(i);

            // As a regex this matches one or more '+' characters possessively, so each "+++"
            // separator splits the record into fields.
            String splitEscape = "\\+++";
            unev = ut_szelveny.split(splitEscape);

            if (i == 0){Ut_param1 = unev[1];}
            // A second or third record whose road name equals an earlier one is skipped by
            // advancing i within the same pass; if it is the last candidate, the loop ends
            // instead.
            if (i == 1){ Ut_param2 = unev[1]; if (Ut_param2.equals(Ut_param1)){if (i==sorszam-1){break;}else{i++; ut_szelveny = Ut_list.get(i); unev = ut_szelveny.split(splitEscape);}}}
            if (i == 2){ Ut_param3 = unev[1]; if (Ut_param3.equals(Ut_param1)){if (i==sorszam-1){break;}else{i++; ut_szelveny = Ut_list.get(i); unev = ut_szelveny.split(splitEscape);}}
                         if (i!=3){if (Ut_param3.equals(Ut_param2)){if (i==sorszam-1){break;}else{i++; ut_szelveny = Ut_list.get(i); unev = ut_szelveny.split(splitEscape);}}}}
            // A fourth record is dropped when its road repeats any of the first three names.
            if (i == 3){if (unev[1].equals(Ut_param1)){break;} if (unev[1].equals(Ut_param2)){break;} if (unev[1].equals(Ut_param3)){break;}}

            // Field order follows ut_szelveny_displayre: 0 distance, 1 road name, 2 km, 3 padded
            // metres, 4 direction, 5 road number, 6 pkod.
            String kszamnev = unev[1]; // utszam
            String kime_kmtabla = unev[2]; // km
            String szekmt = unev[3]; // szekmt
            String irany = unev[4]; // haladási irány
            String pkod = "";

            String kuld_kiir = "<i><b>" + irany + "</i></b>";
            String kmkov_fel = "<i><b>" + irany + "</i></b>";
            String kmkov_alj = "</b></big>";
            String kmkov_kuldet = "";

            // pkod 1 or 2 adds a numbered marker to the displayed and saved texts; other values
            // add none.
            if (unev[6].equals("1")) {
                kmkov_fel = "<big><big><b> 1 </b></big></big>" + "p";
                kmkov_alj = "</b></big><small> p</small>";
                kmkov_kuldet = " pk ";
                kuld_kiir = "<big><big><b> 1 </b></big></big>" + "pk";
                pkod = "1";
            }

            if (unev[6].equals("2")) {
                kmkov_fel = "<big><big><b> 2 </b></big></big>" + "p";
                kmkov_alj = "</b></big><small> p</small>";
                kmkov_kuldet = " pk ";
                kuld_kiir = "<big><big><b> 2 </b></big></big>" + "pk";
                pkod = "2";
            }

            //szekm etc. oszlopban levő számok megjelenítése
            if (egy_sor) //egysoros megjelenítés
            {
                // This branch runs only when a single record was found, so it overwrites the
                // outputs rather than appending to them.
                if (terkep_uz){ //térkép üzemmód
                    helyazon = "<big><b>" + kszamnev + "</b></big>" +
                            "<small> ut </small>" + "<big><b>" +
                            kime_kmtabla +
                            "+" +
                            szekmt + "</b></big>" +
                            "<small> km " +
                            kmkov_fel + "</small>";
                }
                else{ //nincs térkép üzemmód

                    helyazon = "<big><big><big><b>" + kszamnev + "</b></big>" +
                            "<small> ut " + kuld_kiir + "<br/></small>" + "<big><b>"  +
                            kime_kmtabla +
                            "+" +
                            szekmt +
                            "</b></big>" + "<small> km " + "</big></big></small>";
                }
                // hely_ values come from this single record.
                hely_kszam = kszamnev;
                hely_km = kime_kmtabla;
                hely_mt = szekmt;

                // Only the text line carries the direction word.
                helyazon_txt = kszamnev + " ut " + kime_kmtabla + "+" + szekmt +
                " km " + pkod + kmkov_kuldet + irany + "\n";

                helyazon_foto = " " + kszamnev + " ut " + kime_kmtabla + "+" + szekmt +
                " km " + pkod + kmkov_kuldet + "\n";

                helyazon_file = kszamnev + "-" + kime_kmtabla + "+" +
                szekmt + "_";
            }
            else
            {
                // With several records, the first one sets hely_ values and starts helyazon; later
                // ones append a line break and their own entry.
                if (sor == 1) {
                    hely_kszam = kszamnev;
                    hely_km = kime_kmtabla;
                    hely_mt = szekmt;
                    sor = 0;

                    helyazon = "<big><b>" + kszamnev + "</b></big>" +
                    "<small> ut </small>" + "<big><b>" +
                    kime_kmtabla + "+" + szekmt +
                    "</b></big>" + "<small> km </small><big><b>" + pkod + kmkov_alj ;
                }
                else
                {
                    helyazon = helyazon + "<br/><big><b>" + kszamnev + "</b></big>" +
                    "<small> ut </small>" + "<big><b>" +
                    kime_kmtabla + "+" + szekmt +
                    "</b></big>" + "<small> km </small><big><b>" + pkod + kmkov_alj ;
                }
                helyazon_txt = helyazon_txt + kszamnev + " ut " + kime_kmtabla + "+" + szekmt +
                " km " + pkod + kmkov_kuldet + "\n";

                helyazon_foto = helyazon_foto + kszamnev + " ut " + kime_kmtabla + "+" + szekmt +
                " km " + pkod + kmkov_kuldet + "\n ";

                helyazon_file = helyazon_file + kszamnev + "-" + kime_kmtabla + "+" +
                szekmt + "_";
            }

            if (utnev_disp) {
                String id1 = unev[5]; // utszam

                // Looks up the name by road number (field 5), not by the display name, and reads
                // the first match.
                c = db.query("utnev", null, "utszam==?", new String[] {id1}, null, null, null);
                c.moveToFirst();
                String utnev = c.getString(c.getColumnIndex("utnev"));
                c.close();

                helyazon = helyazon + "<br/><i><small>" + utnev + "</small></i>";
            }
        }

        // Reverses Kszamnev_disp, turning a named road back into its 999xx numeric code; other
        // values pass unchanged.
        if (hely_kszam.equals("M0")) {hely_kszam = "99900";}
        if (hely_kszam.equals("M1")) {hely_kszam = "99901";}
        if (hely_kszam.equals("M2")) {hely_kszam = "99902";}
        if (hely_kszam.equals("M3")) {hely_kszam = "99903";}
        if (hely_kszam.equals("M4")) {hely_kszam = "99904";}
        if (hely_kszam.equals("M5")) {hely_kszam = "99905";}
        if (hely_kszam.equals("M6")) {hely_kszam = "99906";}
        if (hely_kszam.equals("M7")) {hely_kszam = "99907";}
        if (hely_kszam.equals("M8")) {hely_kszam = "99908";}
        if (hely_kszam.equals("M9")) {hely_kszam = "99909";}
        if (hely_kszam.equals("M15")) {hely_kszam = "99915";}
        if (hely_kszam.equals("M19")) {hely_kszam = "99919";}
        if (hely_kszam.equals("M25")) {hely_kszam = "99925";}
        if (hely_kszam.equals("M30")) {hely_kszam = "99930";}
        if (hely_kszam.equals("M31")) {hely_kszam = "99931";}
        if (hely_kszam.equals("M35")) {hely_kszam = "99935";}
        if (hely_kszam.equals("M43")) {hely_kszam = "99943";}
        if (hely_kszam.equals("M44")) {hely_kszam = "99944";}
        if (hely_kszam.equals("M49")) {hely_kszam = "99949";}
        if (hely_kszam.equals("M51")) {hely_kszam = "99951";}
        if (hely_kszam.equals("M60")) {hely_kszam = "99960";}
        if (hely_kszam.equals("M70")) {hely_kszam = "99970";}
        if (hely_kszam.equals("M76")) {hely_kszam = "99976";}
        if (hely_kszam.equals("M80")) {hely_kszam = "99980";}
        if (hely_kszam.equals("M85")) {hely_kszam = "99985";}
        if (hely_kszam.equals("M86")) {hely_kszam = "99986";}
        if (hely_kszam.equals("V-1")) {hely_kszam = "99911";}
        if (hely_kszam.equals("V-2")) {hely_kszam = "99912";}
        if (hely_kszam.equals("Cs-1")) {hely_kszam = "99913";}
        if (hely_kszam.equals("Cs-2")) {hely_kszam = "99914";}
        if (hely_kszam.equals("Udv")) {hely_kszam = "99929";}

        return new Object[]{talalt_ut, helyazon, helyazon_txt, helyazon_foto, helyazon_file, hely_kszam, hely_km, hely_mt};
    }

    /*---------------------------------------------2 ---------------------------------------------------------------*/
    // ----------------Uttalalat----------------------
    public void Uttalalat(Cursor c, SQLiteDatabase db){

        // The cursor must sit on the group's nearest row P1, with cur_ment and Kszam_E set by the
        // caller. The method uses the adjacent row to find how far the position lies from the road
        // axis and how far along it lies.
        double GPS_X21_KP1, GPS_Y47_KP1;
        double GPS_X21_KP2, GPS_Y47_KP2;
        double GPS_X21_KP3, GPS_Y47_KP3;
        double a, b, c_dist, fel_ker, alapter, magassag;

        // The check uses metres, so it passes only when P1 is within 600 m.
        if (Tav_P1 > Tav_Elh) {return;} // ha nagyon messze vagyunk, ne keressünk tovább

//---------------------------- PONTECSAPAT 1 --------------------------
        GPS_X21_KP1 = c.getDouble(c.getColumnIndex("kx"));
        GPS_Y47_KP1 = c.getDouble(c.getColumnIndex("ky"));
        // Starts from P1's km and metre; the branches below may replace or extend them.
        Szekm_disp = c.getInt(c.getColumnIndex("szekm"));
        Szekmt_disp = c.getInt(c.getColumnIndex("szekmt"));

        // When P1 is at cursor position 0, there is no previous row and no record is added.
        if (cur_poz_T != 0)
        {
            c.move(-1);
//-----------------------------PONTECSAPAT 0 --------------------------
            int Kszam_Act = c.getInt(c.getColumnIndex("pkod"));
            // Same composite key as in Helyazonositas, used to see whether the previous row is on
            // the same road.
            Kszam_Act = Kszam_Act + c.getInt(c.getColumnIndex("kszam")) * 10;

            GPS_X21_KP2 = c.getDouble(c.getColumnIndex("kx"));
            GPS_Y47_KP2 = c.getDouble(c.getColumnIndex("ky"));

            // Side a runs from the position to the previous row, side b from the previous row to
            // P1, and c is Tav_P1.
            if (Kszam_E == Kszam_Act)
            {
//-------------------------Tav a helyünk és P2 között
                Location Onhely2 = new Location("");
                Onhely2.setLongitude(GPS_Lon_X21);
                Onhely2.setLatitude(GPS_Lat_Y47);

                Location Szeveny2 = new Location("");
                Szeveny2.setLongitude(GPS_X21_KP2);
                Szeveny2.setLatitude(GPS_Y47_KP2);

                a = Onhely2.distanceTo(Szeveny2); // távolság a helyünk és P2 között (a)

                Onhely2.setLongitude(GPS_X21_KP2);
                Onhely2.setLatitude(GPS_Y47_KP2);

                Szeveny2.setLongitude(GPS_X21_KP1);
                Szeveny2.setLatitude(GPS_Y47_KP1);
                b = Onhely2.distanceTo(Szeveny2); // távolság P2 és P1 között (b)

                // a < b is taken to mean the position lies on the segment between the previous row
                // and P1.
                if (a < b)
                {
//-------------------------------------PONTECSAPAT 2-1----------hátra
// Háromszög területének kiszámítása
                    c_dist = Tav_P1; // távolság a helyünk és P1 között (c)
                    // Heron's formula gives the triangle area. With c=40, a=30, b=50, s=60, the
                    // area is sqrt(20*30*10*60)=600, so the height over b is 1200/50=24.
                    fel_ker = (c_dist + a + b)/2.0; // fél kerület
                    alapter = Math.sqrt((fel_ker-c_dist) * (fel_ker-a) * (fel_ker-b) * fel_ker); // terület

// Magasság számítása
                    magassag = alapter * 2.0 / b; // tengelytávolság
                    DecimalFormat df1 = new DecimalFormat("000");
                    Tengely_tav = df1.format(magassag);

                    // Chainage restarts from the previous row, since the projection is measured
                    // from it.
                    Szekm_disp = c.getInt(c.getColumnIndex("szekm"));
                    Szekmt_disp = c.getInt(c.getColumnIndex("szekmt"));

                    // The distance along the segment is the other leg of the right triangle; in
                    // the example above, sqrt(900-576)=18 metres is added.
                    double resz = Math.sqrt(a * a - magassag * magassag); // útrész szelvény
                    Szekmt_disp = Szekmt_disp + ((int)resz);

                    if (magassag > Tavol_hatar) return;

                    ut_szelveny_displayre(db);
                }
                else
//-----------------------------------PONTECSAPAT 3-2
                {
                    // Returns to P1, because the position lies on the far side of P1 from the
                    // previous row.
                    c.move(1);
                    // cur_ment holds the last row of the group, so a match means the nearest point
                    // ends the road and only its direct distance is checked, and ranked.
                    if (c.getPosition() == cur_ment)
                    {
//---------------------------------------------PONTECSAPAT 4-3
                        if (Tav_P1 > Tavol_hatar) return;
                        // At a group's last row, the straight distance to P1 stands in for the
                        // axis distance.
                        Tengely_tav = new DecimalFormat("000").format(Tav_P1);

                        ut_szelveny_displayre(db);
                    }
                    else
//--------------------------------------PONTECSAPAT 4-2-2
                    {
                        // P1's coordinates are reread as KP2, and the next row becomes KP3.
                        GPS_X21_KP2 = c.getDouble(c.getColumnIndex("kx"));
                        GPS_Y47_KP2 = c.getDouble(c.getColumnIndex("ky"));
                        c.move(1);
//--------------------------------------PONTECSAPAT 5-2
                        GPS_X21_KP3 = c.getDouble(c.getColumnIndex("kx"));
                        GPS_Y47_KP3 = c.getDouble(c.getColumnIndex("ky"));

                        Onhely2.setLongitude(GPS_X21_KP3);
                        Onhely2.setLatitude(GPS_Y47_KP3);
                        Szeveny2.setLongitude(GPS_X21_KP2);
                        Szeveny2.setLatitude(GPS_Y47_KP2);

                        // a_KP3 is the segment length P1 to P3, b is the distance from P3 to the
                        // position, and the height is taken over a_KP3.
                        double a_KP3 = Onhely2.distanceTo(Szeveny2);
                        Szeveny2.setLongitude(GPS_Lon_X21);
                        Szeveny2.setLatitude(GPS_Lat_Y47);

                        b = Onhely2.distanceTo(Szeveny2); // távolság P3 és a helyünk között (b)

// Háromszög területének kiszámítása
                        c_dist = Tav_P1; // távolság a helyünk és P1 között (c)
                        fel_ker = (c_dist + b + a_KP3)/2.0; // fél kerület
                        alapter = Math.sqrt((fel_ker-c_dist) * (fel_ker-b) * (fel_ker-a_KP3) * fel_ker); // terület

// Magasság számítása
                        magassag = alapter * 2.0 / a_KP3;

                        DecimalFormat df1 = new DecimalFormat("000");
                        Tengely_tav = df1.format(magassag);

                        // Returns when the position is too far from the axis, or when it lies more
                        // than 40 m beyond the segment length from P3.
                        if (magassag > Tavol_hatar || b > Tavol_hatar + a_KP3) return; // nem számolunk

                        // a helyünk P1 és P3 között van
                        if (b <= a_KP3)
                        {
                            // Only when P3 is no farther than the segment length is the position
                            // counted as between P1 and P3. With Tav_P1=30, b=40 and a_KP3=50, the
                            // height is 24, so sqrt(900-576)=18 metres is added.
                            double distance = Math.sqrt(Tav_P1 * Tav_P1 - magassag * magassag); //útrész szelvény távolságban
                            Szekmt_disp = Szekmt_disp + ((int)distance);
                        }

                        ut_szelveny_displayre(db);
                    }
                }
            } else
            {
                // Here the previous row belongs to another group, so P1 is the first row of its
                // group and must itself be within 40 m.
                if (Tav_P1 > Tavol_hatar) return;

                // Moving two steps from the previous row lands on the row after P1.
                c.move(2);
                GPS_X21_KP2 = c.getDouble(c.getColumnIndex("kx"));
                GPS_Y47_KP2 = c.getDouble(c.getColumnIndex("ky"));

                Location Onhely2 = new Location("");
                Onhely2.setLongitude(GPS_Lon_X21);
                Onhely2.setLatitude(GPS_Lat_Y47);

                Location Szeveny2 = new Location("");
                Szeveny2.setLongitude(GPS_X21_KP2);
                Szeveny2.setLatitude(GPS_Y47_KP2);

                b = Onhely2.distanceTo(Szeveny2); // távolság a helyünk és P2 között (b)

// Háromszög területének kiszámítása
                c_dist = 5; // távolság P0 és P2 között (c)
                // The base side is fixed at 5 m rather than measured, and the height is taken over
                // that base.
                fel_ker = (Tav_P1 + b + c_dist) / 2.0; // fél kerület
                alapter = Math.sqrt((fel_ker-Tav_P1) * (fel_ker-b) * (fel_ker-c_dist) * fel_ker); // terület

// Magasság számítása
                magassag = alapter * 2.0 / c_dist;
                DecimalFormat df1 = new DecimalFormat("000");
                Tengely_tav = df1.format(magassag);

                // Records only when the height over the 5 m base is at most 40.
                if (magassag > Tavol_hatar) return; // nem számolunk
                ut_szelveny_displayre(db);
            }
        }
    }

    //-----------------------------kilom. táblás kezdet---------------------------------------------------------------------
    public void ut_szelveny_displayre(SQLiteDatabase db) {

        // Marks that at least one road was found in this lookup.
        talalt_ut = true;
        // Undoes the composite key to get the road number.
        int Kszam_EH = (Kszam_E-Pkod_E)/10;

        // Codes from 99900 up are shown by name through Kszamnev_disp.
        if (Kszam_EH>=99900)
        {
            Kszam_disp = Kszamnev_disp(Kszam_EH);
        }
        else
            {Kszam_disp = String.valueOf(Kszam_EH);}

        // Clears any HTML left from an earlier lookup, once per lookup.
        if (hal_kiv == false) {
            hal_kiv = true;
            helyazon = "";
        }

        // Pads the metre part to at least three digits, so 18 becomes "018".
        DecimalFormat df3 = new DecimalFormat("#000"); //szekmt
        String D_SzekmT = df3.format(Szekmt_disp);

        String irany = " ";

        if (elso_sor == false) {
            elso_sor = true;

            // Direction is set only when the road key matches the previous lookup's first record
            // and its position changed. For example, a previous 12 km 100 m against a current 12
            // km 85 m gives "hatra".
            if (E_Kszam == Kszam_E && (E_Szekm_disp != Szekm_disp || E_Szekmt_disp != Szekmt_disp))
            {
                irany = "elore";
                if (E_Szekm_disp > Szekm_disp) {irany = "hatra";}

                if (E_Szekm_disp == Szekm_disp)
                {
                    if (E_Szekmt_disp > Szekmt_disp) {irany = "hatra";}
                        else {irany = "elore";}
                }
            }
            // Stored for the next lookup's comparison.
            E_Kszam = Kszam_E;
            E_Szekm_disp = Szekm_disp;
            E_Szekmt_disp = Szekmt_disp;
        }
        else {
            // A second record in one lookup switches output to multi-line.
            egy_sor = false;
        }
        // Tengely_tav comes first so that sorting Ut_list orders records by axis distance.
        String ut_szelveny = Tengely_tav + "+++" + Kszam_disp + "+++" + Szekm_disp + "+++" + D_SzekmT + "+++" + irany + "+++" + (Kszam_E-Pkod_E)/10 + "+++" + Pkod_E ;
        Ut_list.add(ut_szelveny);
    } //------ut_szelveny_displayre end------------------------------------

    /**
     * Sets the Kszam_disp field as well as returning it.
     */
    public String Kszamnev_disp(int Kszam) {

        switch (Kszam)
        {
            case 99900: {Kszam_disp = "M0"; break;}
            case 99901: {Kszam_disp = "M1"; break;}
            case 99902: {Kszam_disp = "M2"; break;}
            case 99903: {Kszam_disp = "M3"; break;}
            case 99904: {Kszam_disp = "M4"; break;}
            case 99905: {Kszam_disp = "M5"; break;}
            case 99906: {Kszam_disp = "M6"; break;}
            case 99907: {Kszam_disp = "M7"; break;}
            case 99908: {Kszam_disp = "M8"; break;}
            case 99909: {Kszam_disp = "M9"; break;}
            case 99911: {Kszam_disp = "V-1"; break;}
            case 99912: {Kszam_disp = "V-2"; break;}
            case 99913: {Kszam_disp = "Cs-1"; break;}
            case 99914: {Kszam_disp = "Cs-2"; break;}
            case 99915: {Kszam_disp = "M15"; break;}
            case 99919: {Kszam_disp = "M19"; break;}
            case 99925: {Kszam_disp = "M25"; break;}
            case 99930: {Kszam_disp = "M30"; break;}
            case 99931: {Kszam_disp = "M31"; break;}
            case 99935: {Kszam_disp = "M35"; break;}
            case 99943: {Kszam_disp = "M43"; break;}
            case 99944: {Kszam_disp = "M44"; break;}
            case 99949: {Kszam_disp = "M49"; break;}
            case 99951: {Kszam_disp = "M51"; break;}
            case 99960: {Kszam_disp = "M60"; break;}
            case 99970: {Kszam_disp = "M70"; break;}
            case 99976: {Kszam_disp = "M76"; break;}
            case 99980: {Kszam_disp = "M80"; break;}
            case 99985: {Kszam_disp = "M85"; break;}
            case 99986: {Kszam_disp = "M86"; break;}
            case 99929: {Kszam_disp = "Udv"; break;}
        }
        return  Kszam_disp;
    }

    public void KML_Start() throws IOException {
        // The folder sits under the shared Documents directory and is created with any missing
        // parents.
        File logDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/LongerDroid/Track/");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        String dt = df.format(c.getTime());

        // One file per start, named by the local date and time to the second.
        file_kml = new File (logDir + "/" + dt + ".kml");

        // If a file of that name already exists, it is kept unchanged but still becomes the target
        // of KML_Append.
        if (!file_kml.exists()) {
            FileWriter m_st_kml = new FileWriter(file_kml, false);

            m_st_kml.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            m_st_kml.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n");

            m_st_kml.write("<Document>\n");
            // The closing tags end the file, so KML_Append can find them at a fixed offset.
            m_st_kml.write("</Document></kml>\n");
            m_st_kml.close();
        }
    }

    public void KML_Append() throws IOException {
        // Forces '.' as the decimal separator so locales with a decimal comma still write valid
        // coordinates, with up to six decimals.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator('.');
        DecimalFormat formatter = new DecimalFormat("##.######",symbols);

        String lonStr =  formatter.format(GPS_Lon_X21);
        String latStr =  formatter.format(GPS_Lat_Y47);

        Calendar c_log = Calendar.getInstance();
        SimpleDateFormat df_log = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String dt_log = df_log.format(c_log.getTime());

        // The closing "</Document></kml>\n" is 11+6+1=18 bytes long; seeking to length minus 18
        // overwrites it with the placemark, and the closing tags are written again at the end.
        RandomAccessFile raf = new RandomAccessFile(file_kml, "rw");
        // a záró "</Document></kml>\n" elé írunk
        raf.seek(file_kml.length() - 18);
        raf.write("<Placemark>\n".getBytes());
        raf.write(("<TimeStamp><when>"+ dt_log +"</when></TimeStamp>").getBytes());
        // KML coordinate order is longitude, latitude, then altitude.
        raf.write(("\n<Point><coordinates>" + lonStr + "," + latStr + "," + (int) GPS_Mag
                + "</coordinates></Point>").getBytes());

        raf.write("\n</Placemark>\n".getBytes());
        raf.write("</Document></kml>\n".getBytes());
        raf.close();
    }

    /**
     * Converts the static WGS84 position to EOV grid coordinates and stores them in EOV_Lat and
     * EOV_Lon; it returns nothing.
     */
    public static void WGS_EOV()
    {
        double  Krasa=6378137.0,    KraE2=0.006694380004260835;
        double  Wgs84_DX=52.684,    Wgs84_DY=71.194,    Wgs84_DZ=13.975;
        double  Wgs84_Scale=0.9999989809;

        double  LgDIF=0.33246029532857035;
        double  SQN,Laat,Laon,
                gX,gY,gZ,
                KX,KY,KZ,
                B,L,phi1,r;

        // Degrees to radians.
        Laat = ((Math.PI) * GPS_Lat_Y47)/180;
        Laon = ((Math.PI) * GPS_Lon_X21)/180;

//---------- Dátum - WGS koord. számítások
        SQN =  Krasa / (Math.sqrt(1.0 - KraE2 * Math.sin(Laat) * Math.sin(Laat)));
//-- Geometrikus koordináták számítása
        gX = SQN * (Math.cos(Laat)) * (Math.cos(Laon));
        // These lines give geocentric Cartesian coordinates, using the prime-vertical radius SQN
        // computed just above.
        gY = SQN * (Math.cos(Laat)) * (Math.sin(Laon));
        // The factor equals 1 - KraE2.
        gZ = SQN * 0.9933056199957392 * (Math.sin(Laat));
//-- Térszimilaritás számítása
        KX = (gX - 1.8078702147916665e-06 * gY + 5.153569424305556e-07 * gZ) * Wgs84_Scale - Wgs84_DX;
        KY = (-gX * 0.0174532925 * -0.00010358333333333333 + gY + gZ * 0.0174532925 * -8.666666666666667e-05)
                * Wgs84_Scale + Wgs84_DY;
        KZ = Wgs84_Scale * (gX * 0.0174532925 * -2.952777777777778e-05 - gY * 0.0174532925 * -8.666666666666667e-05 + gZ)
                + Wgs84_DZ;
//-- Ellipszoidi szélesség számítása
        r = Math.sqrt(KX*KX + KY*KY);
        // B is an auxiliary angle from which phi1 is found in one non-iterative step, without
        // looping to converge.
        B = Math.atan2(6378160.0 * KZ, 6356774.516 * r);
        phi1 = Math.atan2( KZ + 42842.91312323288 * Math.sin(B) * Math.sin(B) * Math.sin(B) , r - 42699.26410327868 * Math.cos(B) * Math.cos(B) * Math.cos(B) );
        // L számítás
        L = Math.atan2(KY, KX);

//-------------------- EOV számítások
//-- Koord.rendszer esetén Laat legyen radiánban!
        Laat = phi1 * 57.2957795 * Math.PI / 180.0;
        // Segédszámítás
        double q=Math.atan(Math.pow(Math.tan(Laat/2+Math.PI/4), 1.0007197049) * 1.0031100083
                * Math.pow((1-Math.sin(Laat)*0.0818205679)/(Math.sin(Laat)*0.0818205679+1), 0.04093972728181921))*2-Math.PI/2;
        // Longitude minus the fixed offset LgDIF, scaled by the same exponent used in q. The
        // degree round trip in the line before leaves the angle effectively in radians.
        double x3=(L * 57.2957795 * Math.PI / 180.0 - LgDIF) * 1.0007197049;
        // Főszámítás
        double x0=0.8220500776893291;
        // UC and VC come from rotating the sphere coordinates by x0; VC is scaled directly for E,
        // and UC is passed through a Mercator log-tan for D.
        double UC=Math.asin(Math.cos(x0)*Math.sin(q)-Math.sin(x0)*Math.cos(q)
                *Math.cos(x3));
        double VC=Math.asin(Math.cos(q)*Math.sin(x3)/Math.cos(UC));
        double m0=6379296.419;
        // Together with 650000 in E, this offset is added to the grid values.
        double y0=200000;
        // Összefüggés az E(kel),D(észak) koord.rendszerhez
        double E=m0*VC+650000;
        // Koordináták Longerben: Lon-D,Lat-E !!
        double D=m0*Math.log(Math.tan(Math.PI/4+UC/2))+y0;

        // The int cast truncates toward zero, dropping the sub-metre part.
        EOV_Lat=(int)E;
        EOV_Lon=(int)D;
    } // public static void WGS_EOV() end
}
