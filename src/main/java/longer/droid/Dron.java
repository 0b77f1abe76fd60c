/*
 * Lists the .srt files in the LongerDroid/Dronsrt folder under the public Documents directory,
 * creating that folder if it is missing, and shows their names. Tapping an entry stores that name
 * in the static Konv_file and closes the screen.
 */
package longer.droid;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class Dron extends ListActivity {
    /**
     * Static, so the chosen value stays on the class after the activity finishes; it holds only
     * the bare file name, not the folder path.
     */
    static File Konv_file;

    private List<String> list = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer);

        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) ,
                "/LongerDroid/Dronsrt/");

        if (!(path.exists())) path.mkdirs();

        FileFilter filter = new FileFilter() {
            private final String[] extension = new String[] { ".srt"};

            public boolean accept(File file) {
                if (file.isDirectory()) return false;
                String name = file.getName();
                // Matching is case-sensitive, so a file named CLIP.SRT is not listed.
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
        for (File file : files) list.add(file.getName());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.explorer_row, list);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // With a plain ArrayAdapter the row id equals the position, so id indexes list directly.
        String fileName = list.get((int) id);
        Konv_file = new File(fileName);
        finish();
    }
}
