/*
 * Looks up a road section point: the user enters a road number, a km and a metre offset, and can
 * mark the number as a motorway. The search reads that road's stored points from the utadat table
 * of a local SQLite database and checks the request against the road's first and last section. It
 * then walks the rows to find the stored points before and after the requested position and
 * interpolates a coordinate between them using GPS_tav distances. Each outcome is written to the
 * "Szelveny" preferences as a message and a range text, a found point also goes to "AdatMentes",
 * and the activity finishes.
 */
package longer.droid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Szelveny extends Activity
{
    EditText km_be, kszam_be, kmt_be;
    Button koord, keress, vissza,m_palya;
    SQLiteDatabase db;
	
	/**
	 * Kszam, Szekm and Szekmt hold the road number, km and metre of the search; as fields, a value
	 * that fails to parse keeps the one from an earlier click, starting at 0.
	 */
	int Kszam=0;
	int Pkod=0;
    int Szekm=0;
	int Szekmt=0;
    /**
     * Metre offset of the previous stored point from the start of the requested km; negative when
     * that point lies on an earlier km.
     */
    int Szekmt_K=0;
	/**
	 * m_jel is flipped by the m_palya button and makes the search map the entered number to a
	 * motorway code.
	 */
	boolean kilep=false, m_jel=false;
	String Utadat;
	
    public void onCreate(Bundle icicle)
    {
    	
        super.onCreate(icicle);
        setContentView(R.layout.szelveny);
        
        kszam_be = findViewById(R.id.kszam_be);
        km_be = findViewById(R.id.km_be);
        kmt_be = findViewById(R.id.kmt_be);
		
		vissza=findViewById(R.id.vissza);
		keress=findViewById(R.id.keress);
		koord=findViewById(R.id.koord);
		m_palya=findViewById(R.id.m_palya);
		
        // Opens the database read-write, creating it if needed; missing tables are created empty,
        // so an empty utadat table gives the not-found branch for every road.
        db=openOrCreateDatabase("LongerDat.db", SQLiteDatabase.OPEN_READWRITE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS utadat"+
			"(szsor\tINTEGER," +
			"kszam  INTEGER," +
			"pkod   INTEGER," +
			"szekm  INTEGER," +
			"szekmt INTEGER," +
			"kx     REAL," +
			"ky     REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS utnev"+
			"(utszam\tINTEGER," +
			"utnev\tvarchar(50))");
		
		// Resets the result keys on every creation, so finishing without a search leaves the
		// default message rather than an earlier result.
		SharedPreferences.Editor adat = getSharedPreferences("Szelveny", MODE_PRIVATE).edit();
		adat.putString("Uzenet", "Nincs beírás!");
		adat.putString("Utadat", "Example Devices");
		adat.apply();

		
		// Shows motorway mode by colour: blue when on, dark grey (0xFF696969) when off.
		m_palya.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if(!m_jel) 
				{
					m_jel=true;
					m_palya.setTextColor(Color.BLUE);
				} 
				else 
				{
					m_jel=false;
					m_palya.setTextColor(0xFF696969);
				}
			}
		});

		vissza.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish(); 
			}
		});
        // Opens Koord with request code 11; onActivityResult then closes this screen as well.
        koord.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent koord=new Intent(Szelveny.this, Koord.class);
                startActivityForResult(koord, 11);
			}
		});		

        keress.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
				
				// Parse failures, including an empty field, are ignored and the previous value
				// stays.
				try
	      		{
					Kszam=Integer.parseInt(kszam_be.getText().toString());
				}
				catch(NumberFormatException nfe)
            {  }
				try
	      		{
					Szekm=Integer.parseInt(km_be.getText().toString());
				}
				catch(NumberFormatException nfe)
            {  }
			
				try
	      		{
					Szekmt=Integer.parseInt(kmt_be.getText().toString());
				}
				catch(NumberFormatException nfe)
            {  }
			
				Log.d("NIK","Keress: "+Kszam+" "+Szekm+" "+Szekmt);
				// Ktext is the road label used in messages; the motorway mapping below replaces it
				// with an M-prefixed name.
				String Ktext=String.valueOf(Kszam);
				
				// Motorway numbers are stored under 999xx road codes
				if(m_jel)
				{
					// A number with no case here keeps its plain value and label, so the query
					// uses it unchanged.
					switch (Kszam)
					{
						case 0: Kszam=99900; Ktext="M0"; break;
						case 1: Kszam=99901; Ktext="M1"; break;
						case 2: Kszam=99902; Ktext="M2"; break;
						case 3: Kszam=99903; Ktext="M3"; break;
						case 4: Kszam=99904; Ktext="M4"; break;
						case 5: Kszam=99905; Ktext="M5"; break;
						case 6: Kszam=99906; Ktext="M6"; break;
						case 7: Kszam=99907; Ktext="M7"; break;
						case 8: Kszam=99908; Ktext="M8"; break;
						case 9: Kszam=99909; Ktext="M9"; break;
						case 30: Kszam=99930; Ktext="M30"; break;
						case 31: Kszam=99931; Ktext="M31"; break;
						case 43: Kszam=99943; Ktext="M43"; break;
						case 44: Kszam=99944; Ktext="M44"; break;
						case 80: Kszam=99980; Ktext="M80"; break;
						case 51: Kszam=99951; Ktext="M51"; break;
						case 76: Kszam=99976; Ktext="M76"; break;
						case 60: Kszam=99960; Ktext="M60"; break;
						case 70: Kszam=99970; Ktext="M70"; break;
						case 35: Kszam=99935; Ktext="M35"; break;
						case 49: Kszam=99949; Ktext="M49"; break;
						case 15: Kszam=99915; Ktext="M15"; break;
						case 19: Kszam=99919; Ktext="M19"; break;
						case 25: Kszam=99925; Ktext="M25"; break;
						case 85: Kszam=99985; Ktext="M85"; break;
						case 86: Kszam=99986; Ktext="M86"; break;
					}
				}
				
				String z_sor;

				SharedPreferences.Editor adat = getSharedPreferences("Szelveny", MODE_PRIVATE).edit();
				// The checks and the walk below read these rows in the order the query returns
				// them, treating that order as increasing km and metre.
				Cursor jel = db.query("utadat", null, "kszam"+"==?",new String[]{String.valueOf(Kszam)}, null, null, null);

				if (!jel.moveToFirst())
				{
					z_sor="Útszám nem található:\n"+Ktext;
					adat.putString("Uzenet", z_sor);
					adat.putString("Utadat", "Example Devices");
					adat.apply();
					Log.d("NIK",z_sor);
					Log.d("NIK","----------------");
					db.close();
					finish();
				}
				else
				{
					// The first row gives the start section KE+KF and the last row the end section
					// VE+VF.
					int KE=jel.getInt(jel.getColumnIndex("szekm"));
					int KF=jel.getInt(jel.getColumnIndex("szekmt"));
					jel.moveToLast();
					int VE=jel.getInt(jel.getColumnIndex("szekm"));
					int VF=jel.getInt(jel.getColumnIndex("szekmt"));
					jel.moveToFirst();
					// #000 pads metres to at least three digits, so km 12 with 5 m prints as
					// 12+005.
					NumberFormat formatter = new DecimalFormat("#000");
					// The end is shown as VF+2, matching the range check below, which accepts up
					// to 2 m past the last stored point; with VE=45 and VF=120 the range ends at
					// 45+122.
					Utadat=Ktext +" út területi szelvényhatárai:\n"+
					String.valueOf(KE)+"+"+String.valueOf(formatter.format(KF))+
					 " - "+String.valueOf(VE)+"+"+String.valueOf(formatter.format(VF+2))+" km";
					Log.d("NIK",Utadat);
					adat.putString("Utadat", Utadat);
					adat.apply();
					// Together with the next three branches this rejects positions below KE+KF or
					// above VE+(VF+2), comparing km first and metres only when the km equals the
					// bound.
					if((Szekm==KE)&&(Szekmt<KF))
					{
						Utadat = "Valami";
						z_sor="Kezdő szelvénynél kisebb:\n"+Ktext +" út "+ String.valueOf(Szekm)+"+"+String.valueOf(formatter.format(Szekmt))+" km";
						adat.putString("Uzenet", z_sor);
						adat.apply();
						Log.d("NIK",z_sor);
						Log.d("NIK","----------------");
						db.close();
						finish();
						return;
					}
					else if(Szekm<KE)
					{
						z_sor="Kezdő szelvénynél kisebb:\n"+Ktext +" út "+ String.valueOf(Szekm)+"+"+String.valueOf(formatter.format(Szekmt))+" km";
						adat.putString("Uzenet", z_sor);
						adat.apply();
						Log.d("NIK",z_sor);
						Log.d("NIK","----------------");
						db.close();
						finish();
						return;
					}
					else if((Szekm==VE)&&(Szekmt>(VF+2)))
					{
						z_sor="Végszelvénynél nagyobb:\n"+Ktext +" út "+ String.valueOf(Szekm)+"+"+String.valueOf(formatter.format(Szekmt))+" km";
						adat.putString("Uzenet", z_sor);
						adat.apply();
						Log.d("NIK",z_sor);
						Log.d("NIK","----------------");
						db.close();
						finish();
						return;
					}
					else if(Szekm>VE)
					{
						z_sor="Végszelvénynél nagyobb:\n"+Ktext +" út "+ String.valueOf(Szekm)+"+"+String.valueOf(formatter.format(Szekmt))+" km";
						adat.putString("Uzenet", z_sor);
						adat.apply();
						Log.d("NIK",z_sor);
						Log.d("NIK","----------------");
						db.close();
						finish();
						return;
					}
					// KM becomes 1 once a row on the requested km at or before Szekmt is taken as
					// the previous point; the next row on another km then ends the walk as the
					// following point.
					int KM=0;
					double Eln_x=21.006501, Eln_y=47.740607;
					double Uj_x=21.005541, Uj_y=47.741238;
					// Find the stored points before and after the requested section
					while(!(jel.isAfterLast()))
					{
						int CC=jel.getPosition();
						int SorE=jel.getInt(jel.getColumnIndex("szekm"));
						int SorF=jel.getInt(jel.getColumnIndex("szekmt"));
						// On the requested km, the first row beyond Szekmt is the following point,
						// and each row at or before it replaces the previous point.
						if(Szekm==SorE)
						{
							if(Szekmt<SorF)
							{
								Uj_x=jel.getDouble(jel.getColumnIndex("kx"));
								Uj_y=jel.getDouble(jel.getColumnIndex("ky"));
								Log.d("NIK",  "Utána Cur:" +CC+" Út: "+Ktext +" "+ SorE+"+"+SorF);
								break;
							}
							else
							{
								// If the last row of the road is reached with no later point, it
								// is reported as a hit without interpolation, at that row's
								// coordinates.
								if(jel.isLast())
								 {
									 z_sor="Találat:\n"+Ktext +" út "+ String.valueOf(Szekm)+"+"+String.valueOf(formatter.format(Szekmt))+" km";
									 adat.putString("Uzenet", z_sor);
									 adat.apply();
									 SharedPreferences.Editor setter = getSharedPreferences("AdatMentes", MODE_PRIVATE).edit();
									 setter.putFloat("gps_lon_x21", (float)jel.getDouble(jel.getColumnIndex("kx")));
									 setter.putFloat("gps_lat_y47", (float)jel.getDouble(jel.getColumnIndex("ky")));
									 setter.apply();
									 Log.d("NIK",z_sor);
									Log.d("NIK","----------------");
									finish();
									return;
								}
								Eln_x=jel.getDouble(jel.getColumnIndex("kx"));
								Eln_y=jel.getDouble(jel.getColumnIndex("ky"));
								Szekmt_K=SorF;
								KM=1;
								Log.d("NIK",  "Előző Cur:" +CC+" Út: "+Ktext +" "+ SorE+"+"+SorF);
							}
						}
						else if(KM==1)
						{
							// A row on another km, reached after the previous point was found on
							// the requested km, becomes the following point.
							Uj_x=jel.getDouble(jel.getColumnIndex("kx"));
							Uj_y=jel.getDouble(jel.getColumnIndex("ky"));
							Log.d("NIK",  "Új_Km Cur:" +CC+" Út: "+Ktext +" "+ SorE+"+"+SorF);
							break;
						}
						else if(SorE<Szekm)
						{
							// The last row before the requested km is the previous point when that
							// km's first row lies after Szekmt; its offset is counted back from the
							// km's start, 1000 m a km.
							Eln_x=jel.getDouble(jel.getColumnIndex("kx"));
							Eln_y=jel.getDouble(jel.getColumnIndex("ky"));
							// For a request at 12+300 and a row at 11+850, Szekmt_K is 850-1000 =
							// -150, so the distance along the road from that point is 300-(-150) =
							// 450 m.
							Szekmt_K=SorF-1000*(Szekm-SorE);
						}
						// The walk leaves only by break or return, so reaching the last row here
						// means no following point was found and a no-such-km message is stored.
						if(jel.isLast())
						 {
							z_sor="Nincs ilyen km:\n"+Ktext +" út "+ String.valueOf(Szekm)+" km";
							adat.putString("Uzenet", z_sor);
							adat.apply();
					
							Log.d("NIK",z_sor);
							Log.d("NIK","----------------");
							finish();
							return;
						}
						jel.moveToNext();
					}
					db.close();
					// KT is the straight-line distance in metres between the two points, and
					// KT_Vonal the requested distance along the road from the previous one.
					double KT=GPS_tav( Eln_y, Eln_x, Uj_y, Uj_x);
					Log.d("NIK", "Kezd-Vég táv: "+(int)KT);
					int KT_Vonal=Szekmt-Szekmt_K;
					// A road distance longer than the straight distance cannot lie between the two
					// points, so the position is reported as not in this km.
					if(KT_Vonal>KT)
					{
						Log.d("NIK", "Nincs ebben a km-ben: "+KT_Vonal);
						Log.d("NIK","----------------");
						z_sor="Nincs ebben a km-ben:\n"+Ktext +" út "+ String.valueOf(Szekm)+"+"+String.valueOf(formatter.format(Szekmt))+" km";
						adat.putString("Uzenet", z_sor);
						adat.apply();

						finish();
					}
					else
					{
						// Linear interpolation between the two stored points
						double gps_lon_x21=Eln_x+(((Uj_x-Eln_x)/KT)*KT_Vonal);
						// The latitude gets the same fraction as the longitude; with KT=200 and
						// KT_Vonal=50 both move a quarter of the way toward the following point.
						double gps_lat_y47=Eln_y+(((Uj_y-Eln_y)/KT)*KT_Vonal);
					
						double Talalat_Tav= GPS_tav( Eln_y, Eln_x, gps_lat_y47, gps_lon_x21);
					
						// Talalat_mt, the metre value measured back to the interpolated point,
						// goes only to the log; the stored message keeps the requested Szekmt.
						int Talalat_mt=Szekmt_K+(int)Talalat_Tav;

						Log.d("NIK", "Találat: "+ Szekm+"+"+Talalat_mt);
						Log.d("NIK","----------------");
						z_sor="Találat:\n"+Ktext + " út " + String.valueOf(Szekm)+"+" + String.valueOf(formatter.format(Szekmt)) + " km";
						adat.putString("Uzenet", z_sor);
						adat.apply();
					
						// Stored as floats under the same keys the last-row hit uses.
						SharedPreferences.Editor setter = getSharedPreferences("AdatMentes", MODE_PRIVATE).edit();
						setter.putFloat("gps_lon_x21", (float)gps_lon_x21);
						setter.putFloat("gps_lat_y47", (float)gps_lat_y47);
						setter.apply();
				
						finish();
					}
				}
			}
        }
		);
    }
	
    /**
     * Any result from Koord closes this screen too, whatever the request or result code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
        super.onActivityResult(requestCode, resultCode, data);
		finish(); 
    }
	
    protected void onDestroy()
    {
		db.close();
        super.onDestroy();
    }
	
    // Haversine distance in meters
    public  static double GPS_tav(double lat1, double lng1, double lat2, double lng2)
    {
        // The radius is in miles, so dist is in miles and the 1609 factor gives metres; one degree
        // of latitude yields about 3958.75 × 0.017453 × 1609 ≈ 111,170 m, and the float cast drops
        // precision before the value widens back to double.
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
            Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;

        int meterConversion = 1609;

        return (float) (dist * meterConversion);
    }
}
