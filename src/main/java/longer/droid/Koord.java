/*
 * Takes a coordinate pair typed by the user, converts it to degrees and saves it as longitude and
 * latitude floats in the AdatMentes preferences, with a fixed message in the Szelveny preferences,
 * then closes. In the default WGS mode each value is typed as an integer part and a fraction-digit
 * part. After the koord button is pressed, the second fields take EOV values that are projected
 * back onto the ellipsoid, transformed and turned into latitude and longitude. The wgs flag shared
 * by the click handlers picks which path keres runs.
 */
package longer.droid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Koord extends Activity {

Button megse,keres,koord;
EditText wgs_x0,wgs_x1,wgs_y0,wgs_y1;
TextView textViewX,textViewY, textView4,textView2;
/**
 * Starts true; only the koord handler changes it, and only from true to false, so the mode cannot
 * be switched back on this screen.
 */
boolean wgs = true;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.koord);

    megse = findViewById(R.id.megse);
    keres = findViewById(R.id.keres);
    koord = findViewById(R.id.koord);
    wgs_x0 = findViewById(R.id.wgs_x0);
    wgs_x1 = findViewById(R.id.wgs_x1);
    wgs_y0 = findViewById(R.id.wgs_y0);
    wgs_y1 = findViewById(R.id.wgs_y1);
    textViewX = findViewById(R.id.textViewX);
    textViewY = findViewById(R.id.textViewY);
    textView4 = findViewById(R.id.TextView4);
    textView2 = findViewById(R.id.textView2);

    megse.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View arg0) { finish(); }
    });

    keres.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (wgs == true){
                double a=0,b=0,c=0,d=0,x1=0,x2=0,y1=0,k1=1,k2=1;
                // Integer.parseInt rejects empty or non-integer text such as 47.5, and such a
                // field then counts as zero.
                try {a = Integer.parseInt(wgs_x0.getText().toString());
                } catch (NumberFormatException ex) {a=0;}
                try {b = Integer.parseInt(wgs_x1.getText().toString());
                } catch (NumberFormatException ex) {b=0;}
                try {c = Integer.parseInt(wgs_y0.getText().toString());
                } catch (NumberFormatException ex) {c=0;}
                try {d = Integer.parseInt(wgs_y1.getText().toString());
                } catch (NumberFormatException ex) {d=0;}

                Log.d("NIK", "WGS: " + a + " " + b +" " + c + " " + d);

                // The typed length sets the divisor, so leading zeros count: "05" gives 0.05 and
                // "5" gives 0.5, while 47 with "123" gives 47.123. More digits divide by ten to their
                // count.
                switch (wgs_x1.length()) {
                    case 1: k1 =      10;   break;
                    case 2: k1 =     100;   break;
                    case 3: k1 =    1000;   break;
                    case 4: k1 =   10000;   break;
                    case 5: k1 =  100000;   break;
                    case 6: k1 = 1000000;   break;
                    default:k1 = Math.pow(10, wgs_x1.length());
                }
                switch (wgs_y1.length()) {
                    case 1: k2=     10;     break;
                    case 2: k2=    100;     break;
                    case 3: k2=   1000;     break;
                    case 4: k2=  10000;     break;
                    case 5: k2= 100000;     break;
                    case 6: k2=1000000;     break;
                    default:k2=Math.pow(10, wgs_y1.length());
                }
                // Example: 19 with 0405 gives 19 + 405/10000 = 19.0405.
                x1 = a + b/k1;
                y1 = c + d/k2;
                // The smaller value always becomes x1 and is saved as longitude, the larger as
                // latitude, so the rows may be typed in either order; 47.5 and 19.0 end as x1 =
                // 19.0, y1 = 47.5.
                if (x1 > y1) {x2=y1; y1=x1; x1=x2;}
                Log.d("NIK", "Eredmény:  "+ x1 + " + " + y1);

                // apply writes the preferences asynchronously, so finish can follow at once; both
                // branches write these same two keys.
                SharedPreferences settings50 = getSharedPreferences("AdatMentes", MODE_PRIVATE);     
                SharedPreferences.Editor editor50 = settings50.edit();     
                editor50.putFloat("gps_lon_x21", (float)x1);
                editor50.putFloat("gps_lat_y47", (float)y1);    
                editor50.apply();  

                SharedPreferences settings57 = getSharedPreferences("Szelveny", MODE_PRIVATE);     
                SharedPreferences.Editor editor57 = settings57.edit();         
                editor57.putString("Uzenet", "Koordináta");
                editor57.putString("Utadat", "METZ elektronik");
                editor57.apply();

                finish(); 
            } else {
                double a=0,b=0,f;
                // Only the second fields are read in this mode; the first ones are blanked and
                // made unfocusable when EOV mode is entered.
                try {a = Integer.parseInt(wgs_x1.getText().toString());
                } catch (NumberFormatException ex) {a=0;}
                try {b = Integer.parseInt(wgs_y1.getText().toString());
                } catch (NumberFormatException ex) {b=0;}
                // After the swap a holds the smaller and b the larger number, so a is offset by
                // 200000 and b by 650000 below whatever order they were typed in.
                if (a > b) { f=b; b=a; a=f;}

                // EOV -> WGS84: inverse projection onto the ellipsoid, then a Helmert transformation
                double jy,j1,j2,j3,j4,pi;
                pi=Math.PI;
                jy = (b-650000.0);
                // j1 and j2 turn the offset X and Y into angles on a sphere by dividing by the
                // same radius; j3 and j4 then turn these into the sphere angles from which the
                // ellipsoid latitude be and longitude le are derived below.
                j1 = (Math.atan(Math.exp((a-200000.0)/6379296.419)) - pi/4) * 2.0;
                j2 = (jy / 6379296.419);
                j3 = Math.asin(Math.cos(0.8220500776893291) * Math.sin(j1) + Math.sin(0.8220500776893291) * Math.cos(j1) * Math.cos(j2));
                j4 = Math.asin(Math.sin(j2) * Math.cos(j1) / Math.cos(j3));

                double bf, ro, e2, dp, vb, c2, c3, dp2, be, le, n;
                bf = 0.8232136305239921;
                ro = 206264.80624709636; // arc seconds per radian
                e2 = 2.7234273833296875E11 * Math.cos(bf) * Math.cos(bf) / 6.356774516E06 / 6.356774516E06;
                dp = (j3 - 0.8224382088565245) * ro;
                vb = Math.sqrt(e2 + 1.0);
                c2 = 1.5 * e2 * Math.tan(bf) / ro;
                c3 = 0.5 * e2 * (Math.tan(bf) * Math.tan(bf) + -1.0 - e2 + e2 * 5.0 * Math.tan(bf) * Math.tan(bf)) / vb / ro / ro;
                dp2 = dp * dp;
                // be is a cubic series in dp, the sphere latitude's offset in arc seconds, which
                // division by ro turns back into radians; le scales j4 and adds a fixed offset.
                be = (bf + vb * dp / ro - c2 * dp2 / ro + dp2 * dp * c3 / ro) * 180.0 / pi * pi / 180.0;
                le = (0.33246029532857035 + j4 / 1.0007197049) * 180.0 / pi * pi / 180.0;
                // n is the prime vertical radius of curvature at latitude be, needed for the
                // Cartesian coordinates that follow.
                n = 6.37816E06 / Math.sqrt(1.0 - 0.006694605356917775 * Math.sin(be) * Math.sin(be));

                //Displacement in X, Y, Z
                double x,y,z,x1,y1,z1,dx,dy,dz,wx,wy,wz,dm;
                dx = 52.684;
                dy = -71.19;
                dz = -13.975;
                wx = 8.666666666666667e-05;
                wy = 2.952777777777778e-05;
                wz = 0.00010358333333333333;
                dm = 1.0000010191;

                // x, y, z are Earth-centred Cartesian coordinates; z is shortened by the factor 1
                // - e², the complement of the constant used for n.
                x = Math.cos(be) * n * Math.cos(le);
                y = Math.cos(be) * n * Math.sin(le);
                z = n * 0.9933053946430822 * Math.sin(be);
                // Rotations wx, wy, wz are held in degrees, hence toRadians; each axis is rotated,
                // scaled by dm and then shifted by dx, dy or dz.
                x1 = (x + Math.toRadians(wz) * y - Math.toRadians(wy) * z) * dm + dx;
                y1 = (-x * Math.toRadians(wz) + y + Math.toRadians(wx) * z) * dm + dy;
                z1 = dm * (x * Math.toRadians(wy) - y * Math.toRadians(wx) + z) + dz;

                double p1 = Math.sqrt(x1 * x1 + y1 * y1);
                // co is an auxiliary latitude that corrects the atan2 below, giving the geodetic
                // latitude x2 in one step without any iteration.
                double co = Math.atan2(z1 * 6.378137E06, p1 * 6.3567523142E06);

                double x2 = Math.atan2(z1 + 42841.31160397719 * Math.sin(co) * Math.sin(co) * Math.sin(co),
                        p1 - 42697.67279723619 * Math.cos(co) * Math.cos(co) * Math.cos(co));
                double y2 = Math.atan2(y1, x1);

                // B is latitude and L longitude in degrees; they go under the same keys as in the
                // WGS branch, longitude in gps_lon_x21.
                double B = (Math.toDegrees(x2));
                double L = (Math.toDegrees(y2));

                SharedPreferences settings59 = getSharedPreferences("AdatMentes", MODE_PRIVATE);
                SharedPreferences.Editor editor59 = settings59.edit();
                editor59.putFloat("gps_lon_x21", (float)L);
                editor59.putFloat("gps_lat_y47", (float)B);
                editor59.apply();

                SharedPreferences settings60 = getSharedPreferences("Szelveny", MODE_PRIVATE);
                SharedPreferences.Editor editor60 = settings60.edit();
                editor60.putString("Uzenet", "Koordináta");
                editor60.putString("Utadat", "METZ elektronik");
                editor60.apply();

                Log.d("METZ", "EOVX: " + a + " EOVY: " + b);
                Log.d("METZ", "WGSX: " + B + " WGSY: " + L);

                finish(); 
            }
        }
    });

    koord.setOnClickListener(new View.OnClickListener() { 
        @Override
        public void onClick(View arg0) {
            if (wgs == true){
                // Repeated clicks do nothing once wgs is false, since only this branch exists.
                wgs = false;
                koord.setBackgroundColor(Color.BLACK);
                wgs_x0.setBackgroundColor(Color.BLACK);
                wgs_x0.setHint("");
                wgs_y0.setBackgroundColor(Color.BLACK);
                wgs_y0.setHint("");
                textView4.setText("");
                textView2.setText("");
                textViewX.setText(" EOV-X");
                textViewY.setText(" EOV-Y");
                wgs_x1.setHint("EOV-X");
                wgs_y1.setHint("EOV-Y");
                // The integer-part fields are blanked and blocked from touch focus because the EOV
                // path reads only wgs_x1 and wgs_y1.
                wgs_x0.setFocusableInTouchMode(false);
                wgs_y0.setFocusableInTouchMode(false);
                wgs_x1.requestFocus();
            }
        }
    });
}
}
