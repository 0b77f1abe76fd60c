/*
 * Lists the .mp4 files in the LongerDroid/Video folder under the public Documents directory,
 * creating the folder if it is missing, and shows each name without its extension. It also asks
 * for the notification permission every time it is created. Tapping a row stores that bare name in
 * the static Merge_file, logs it and closes the screen.
 */
package longer.droid;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class Merge extends ListActivity {
    static File Merge_file;
    private List<String> list = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer);

        // Request code 100 comes back with the result; the list is built whether or not the
        // permission is granted, since the request does not block.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 100);

        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "/LongerDroid/Video/");

        if (!(path.exists())) path.mkdirs();

        FileFilter filter = new FileFilter() {
            private final String[] extension = new String[] { ".mp4"}; // Az összes itt felsorolt type fájlokat keresi és felsorolja

            public boolean accept(File file) {
                if (file.isDirectory()) return false;
                String name = file.getName();
                for (String extension : extension) {
                    if (name.endsWith(extension)) return true;
                }
                return false;
            }
        };

        list = new ArrayList<String>();
        // listFiles returns null when the folder cannot be read; the list then stays empty.
        File[] files = path.listFiles(filter);
        if (files == null) files = new File[0];
        for (File file : files)
        {
            String fname2 = file.getName();
            // pos > 0 keeps a name that only starts with a dot intact; clip.mp4 becomes clip.
            int pos = fname2.lastIndexOf('.');
            if (pos > 0) {
                fname2 = fname2.substring(0, pos);
            }
             list.add(fname2);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.explorer_row, list);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        String fileName = list.get((int) id);
        // The File holds only the name without extension or folder, so on its own it does not
        // point at the listed video.
        Merge_file = new File(fileName);
        Log.d("NIK","Merge_file: " + Merge_file);
        finish();
    }
}
