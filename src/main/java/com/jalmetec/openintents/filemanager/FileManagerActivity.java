package com.jalmetec.openintents.filemanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The built-in file manager: shows the folder given as the intent's file URI (ACTION_VIEW, as
 * FileManagerLauncher starts it); a tap on a folder opens it, a tap on a file opens the file in
 * an app that can view it.
 */
public class FileManagerActivity extends Activity {

    /**
     * The folder on screen. IntentFilterActivity returns it for a folder pick.
     */
    protected File currentFolder;
    protected TextView pathView;
    /**
     * Kept in step with the list's rows: row i opens entries[i].
     */
    private final List<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filemanager_main);
        pathView = (TextView) findViewById(R.id.filemanager_path);

        ListView list = (ListView) findViewById(R.id.filemanager_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes entries, which showFolder fills in the same order as the
                // adapter's names.
                File f = entries.get(position);
                if (f.isDirectory()) {
                    showFolder(f);
                } else {
                    onFileClicked(f);
                }
            }
        });

        // A file given as the start shows its folder; no path starts at the storage root.
        Uri data = getIntent().getData();
        // A URI with no path also falls back to external storage.
        File start = (data != null && data.getPath() != null) ? new File(data.getPath())
                : Environment.getExternalStorageDirectory();
        // A start path that is a file, or that does not exist, is replaced by its parent.
        if (!start.isDirectory() && start.getParentFile() != null) start = start.getParentFile();
        showFolder(start);
    }

    /**
     * Lists the folder: its parent first (as ".."), then the folders, then the files, each by name.
     */
    protected void showFolder(File folder) {
        currentFolder = folder;
        pathView.setText(folder.getAbsolutePath());

        entries.clear();
        List<String> names = new ArrayList<String>();
        // The root has no parent, so it gets no ".." row.
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            names.add("..");
        }
        File[] files = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder; the folder then lists as empty.
        if (files == null) files = new File[0];
        // Files compare by path string, so on Android names sort case-sensitively.
        Arrays.sort(files);
        // Pass 0 takes folders, pass 1 files: a/, b.txt and c/ list as a/, c/, b.txt.
        for (int pass = 0; pass < 2; pass++) {
            for (File f : files) {
                if (f.isDirectory() == (pass == 0)) {
                    entries.add(f);
                    names.add(f.isDirectory() ? f.getName() + File.separator : f.getName());
                }
            }
        }

        ListView list = (ListView) findViewById(R.id.filemanager_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Opens the file in the app the system chooses for its type.
     */
    protected void onFileClicked(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Other apps get the file through the app's FileProvider, which serves external storage.
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                    mimeType != null ? mimeType : "*/*");
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            // getUriForFile throws IllegalArgumentException for a path outside the provider's
            // roots. That and a missing viewer both end in this toast.
            Toast.makeText(this, getString(R.string.filemanager_no_app_to_open), Toast.LENGTH_LONG).show();
        }
    }
}
