package com.jalmetec.openintents.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.R;

import java.io.File;

/**
 * The built-in file manager in pick mode (actions com.jalmetec.openintents.action.PICK_FILE and
 * PICK_DIRECTORY, extras TITLE and BUTTON_TEXT, as FileManagerLauncher starts it). For a folder
 * the user opens it and presses the button; for a file the user taps it and presses the button.
 * The result's data is the file URI of the chosen path.
 */
public class IntentFilterActivity extends FileManagerActivity {

    private boolean pickFile;
    private File selectedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any other action, PICK_DIRECTORY included, picks the folder on screen.
        pickFile = "com.jalmetec.openintents.action.PICK_FILE".equals(intent.getAction());

        String title = intent.getStringExtra("com.jalmetec.openintents.extra.TITLE");
        if (title != null) setTitle(title);

        Button button = (Button) findViewById(R.id.filemanager_pick);
        String buttonText = intent.getStringExtra("com.jalmetec.openintents.extra.BUTTON_TEXT");
        if (buttonText != null) button.setText(buttonText);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A file pick needs a tapped file; a folder pick takes the folder on screen.
                File chosen = pickFile ? selectedFile : currentFolder;
                // In file mode with nothing tapped yet, the activity stays open and shows a hint.
                if (chosen == null) {
                    Toast.makeText(IntentFilterActivity.this,
                            getString(R.string.filemanager_select_file_first), Toast.LENGTH_LONG).show();
                    return;
                }
                // The result's data is a file URI of the chosen path.
                setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
                finish();
            }
        });
    }

    @Override
    protected void showFolder(File folder) {
        // A selection never outlives its folder: opening another folder clears it.
        selectedFile = null;
        super.showFolder(folder);
    }

    /**
     * Picking a file: the tapped file is the selection, shown in the path line.
     */
    @Override
    protected void onFileClicked(File file) {
        // In folder mode a file tap does nothing; folders still open through the list.
        if (pickFile) {
            selectedFile = file;
            pathView.setText(file.getAbsolutePath());
        }
    }
}
