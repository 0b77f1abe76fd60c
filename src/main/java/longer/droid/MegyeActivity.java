/*
 * Shows a fixed list of region and motorway names and stores the one the user taps as a numeric
 * code plus a longitude/latitude pair. The adapter's constructor fills the activity's shared list
 * field from Megye_list, and the click listener later reads the tapped name from that same field
 * by position, so the adapter must exist before any click; onCreate builds it before the list can
 * be tapped. A tap writes the code and coordinates to the private preferences file "AdatMentes",
 * shows a toast naming the choice, and closes the activity.
 */
package longer.droid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class MegyeActivity extends Activity {

    /**
     * Array order sets both the display order and the position handed to the click listener, while
     * the codes assigned later do not follow it: the first entry gets code 25 and "M5 A-Way
     * Autópálya" (index 21) gets 22.
     */
    static final String[] Megye_list = new String[]{
            "Országos Közúthálózat",
            "Pest-Autópálya",
            "Baranya Vármegye",
            "Bács-Kiskun Vármegye",
            "Békés Vármegye",
            "Borsod-A.Z. Vármegye",
            "Csongrád-Cs. Vármegye",
            "Fejér Vármegye",
            "Győr-M.S. Vármegye",
            "Hajdú-Bihar Vármegye",
            "Heves Vármegye",
            "Komárom-E. Vármegye",
            "Nógrád Vármegye",
            "Pest Vármegye",
            "Somogy Vármegye",
            "Szabolcs-Sz.B. Vármegye",
            "J.N.-Szolnok Vármegye",
            "Tolna Vármegye",
            "Vas Vármegye",
            "Veszprém Vármegye",
            "Zala Vármegye",
            "M5 A-Way Autópálya",
            "M6 Duna Autópálya",
            "M6 Tolna Autópálya",
            "M6 Mecsek Autópálya"};
    /**
     * Stays null until the adapter is constructed, which replaces it with a new list; the click
     * listener reads names from it by position.
     */
    public ArrayList<String> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The megye layout must contain a ListView with the id android.R.id.list, or findViewById
        // returns null and the next call throws.
        setContentView(R.layout.megye);
        ListView mlistView = findViewById(android.R.id.list);

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A name that matches no test leaves code 0 and coordinates 0, 0.
                double lon = 0, lat = 0;
                int cMegyeKod = 0;
                String Megye;
                // Position indexes the list directly, which stays in range because getCount
                // reports the same list's size.
                Megye = list.get(position);
                // These are separate ifs, not else-if, so every test runs for each tap and a later
                // match would overwrite an earlier one's code and coordinates.
                if (Megye == "Pest-Autópálya") {
                    cMegyeKod = 1;
                    lon = 19.158075;
                    lat = 47.573869;
                }
                if (Megye == "Baranya Vármegye") {
                    cMegyeKod = 2;
                    lon = 18.233064;
                    lat = 46.071316;
                }
                if (Megye == "Bács-Kiskun Vármegye") {
                    cMegyeKod = 3;
                    lon = 19.683994;
                    lat = 46.902676;
                }
                if (Megye == "Békés Vármegye") {
                    cMegyeKod = 4;
                    lon = 21.086798;
                    lat = 46.684197;
                }
                if (Megye == "Borsod-A.Z. Vármegye") {
                    cMegyeKod = 5;
                    lon = 20.786996;
                    lat = 48.084283;
                }
                if (Megye == "Csongrád-Cs. Vármegye") {
                    cMegyeKod = 6;
                    lon = 20.142920;
                    lat = 46.258577;
                }
                if (Megye == "Fejér Vármegye") {
                    cMegyeKod = 7;
                    lon = 18.445535;
                    lat = 47.194967;
                }
                if (Megye == "Győr-M.S. Vármegye") {
                    cMegyeKod = 8;
                    lon = 17.635468;
                    lat = 47.684055;
                }
                if (Megye == "Hajdú-Bihar Vármegye") {
                    cMegyeKod = 9;
                    lon = 21.639204;
                    lat = 47.529869;
                }
                if (Megye == "Heves Vármegye") {
                    cMegyeKod = 10;
                    lon = 20.366512;
                    lat = 47.908200;
                }
                if (Megye == "Komárom-E. Vármegye") {
                    cMegyeKod = 11;
                    lon = 18.118950;
                    lat = 47.743136;
                }
                if (Megye == "Nógrád Vármegye") {
                    cMegyeKod = 12;
                    lon = 19.783105;
                    lat = 48.066329;
                }
                if (Megye == "Pest Vármegye") {
                    cMegyeKod = 13;
                    lon = 19.261394;
                    lat = 47.546596;
                }
                if (Megye == "Somogy Vármegye") {
                    cMegyeKod = 14;
                    lon = 17.782461;
                    lat = 46.363883;
                }
                if (Megye == "Szabolcs-Sz.B. Vármegye") {
                    cMegyeKod = 15;
                    lon = 21.727355;
                    lat = 47.953080;
                }
                if (Megye == "J.N.-Szolnok Vármegye") {
                    cMegyeKod = 16;
                    lon = 20.176172;
                    lat = 47.174702;
                }
                if (Megye == "Tolna Vármegye") {
                    cMegyeKod = 17;
                    lon = 18.711999;
                    lat = 46.367929;
                }
                if (Megye == "Vas Vármegye") {
                    cMegyeKod = 18;
                    lon = 16.615727;
                    lat = 47.253310;
                }
                if (Megye == "Veszprém Vármegye") {
                    cMegyeKod = 19;
                    lon = 17.912193;
                    lat = 47.117344;
                }
                if (Megye == "Zala Vármegye") {
                    cMegyeKod = 20;
                    lon = 16.833394;
                    lat = 46.846816;
                }
                if (Megye == "M6 Tolna Autópálya") {
                    cMegyeKod = 21;
                    lon = 18.777523;
                    lat = 46.519260;
                }
                if (Megye == "M5 A-Way Autópálya") {
                    cMegyeKod = 22;
                    lon = 19.405060;
                    lat = 47.220951;
                }
                if (Megye == "M6 Duna Autópálya") {
                    cMegyeKod = 23;
                    lon = 18.850851;
                    lat = 47.261791;
                }
                if (Megye == "M6 Mecsek Autópálya") {
                    cMegyeKod = 24;
                    lon = 18.581768;
                    lat = 46.065300;
                }
                // The first entry in the list gets the highest code, 25.
                if (Megye == "Országos Közúthálózat") {
                    cMegyeKod = 25;
                    lon = 18.878385;
                    lat = 47.461292;
                }
                if (Megye == "Megyekeresést közúton állva újra!") {
                    cMegyeKod = 26;
                    lon = 21.625570;
                    lat = 47.523170;
                }
                // Readers of this choice must use the same file name and keys; MODE_PRIVATE keeps
                // the file to this app.
                SharedPreferences.Editor editor = getSharedPreferences("AdatMentes", Activity.MODE_PRIVATE).edit();
                editor.putInt("MegyeKod", cMegyeKod);
                // The casts to float keep about seven significant digits, so 19.158075 keeps only
                // about five decimal places once stored.
                editor.putFloat("gps_lon_x21", (float) lon);
                editor.putFloat("gps_lat_y47", (float) lat);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so finishing right after it does not wait for the write.
                editor.apply();
                // The chosen name is placed inside bold, enlarged HTML; the fixed names contain no
                // markup characters, so they display as written.
                Toast toast = Toast.makeText(MegyeActivity.this, Html.fromHtml("<b><big>" + Megye + " kiválasztva!</big></b>"), Toast.LENGTH_LONG);
                toast.show();
                // Closes this screen without setting a result, so callers learn the choice only
                // through the saved preferences.
                finish();
            }
        });
        // Building the adapter is what fills the list field, so this must run before any click can
        // reach the listener.
        ListCellAdapter Adapter = new ListCellAdapter();
        mlistView.setAdapter(Adapter);
        Adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inner class, so it shares the activity's list field and can call the activity's
     * getSystemService.
     */
    public class ListCellAdapter extends BaseAdapter implements View.OnClickListener {

        public ListCellAdapter() {
            // Each construction gives the activity a new list, dropping the old one.
            list = new ArrayList<>();
            UpdateList();
        }

        /**
         * Clearing before adding lets repeated calls rebuild the contents without duplicating
         * entries.
         */
        private void UpdateList() {
            list.clear();
            list.addAll(Arrays.asList(Megye_list));
        }

        @Override
        public int getCount() {
             return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewParent) {
            // A new cell is inflated on every call and the passed-in view is never reused; the
            // SuppressLint annotation silences the lint warning about that.
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the returned view itself.
            @SuppressLint("ViewHolder") View mView = mInflater.inflate(R.layout.megye_cell, viewParent, false);
            TextView Megy = mView.findViewById(R.id.megye_neve);
            // Only the name is shown; the code and coordinates are chosen in the click listener.
            Megy.setText(list.get(position));
            return mView;
        }

        @Override
        public void onClick(View v) {
            // Only logs; nothing in this class registers the adapter as a click listener, so taps
            // go through the item click listener instead.
            Log.d("Longer: ", "OnClick");
        }
    }
}
