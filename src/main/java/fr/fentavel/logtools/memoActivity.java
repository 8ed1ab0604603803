/*
 * Keeps one free-text note in a private app file. onCreate loads the file's whole contents into
 * the text field, and onPause writes the field back over it. Each pause, whether leaving or being
 * covered by another app, therefore replaces the saved note with what is shown. A missing file
 * means no note yet and leaves the field empty; other read or write failures show a toast carrying
 * the exception text.
 */
package fr.fentavel.logtools;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * MEMO: a note the user types, kept in the app's private storage. It is shown again when the
 * screen opens and saved when the screen is left.
 */
public class memoActivity extends AppCompatActivity {

    /**
     * A bare name, resolved by openFileInput and openFileOutput inside the app's own files
     * directory.
     */
    private static final String STOREMEMO = "memo.txt";
    private EditText memoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        memoText = findViewById(R.id.memoText);
        // try-with-resources closes the reader on every path; reader and writer both use the
        // platform default charset, so the text is read back with the encoding it was written in.
        try (BufferedReader bReader = new BufferedReader(new InputStreamReader(openFileInput(STOREMEMO)))) {
            StringBuilder contenu = new StringBuilder();
            char[] buffer = new char[1024];
            int count;
            // Appending only count chars per 1024-char read keeps stale characters from the
            // previous chunk out of the note.
            while ((count = bReader.read(buffer)) != -1) {
                contenu.append(buffer, 0, count);
            }
            memoText.setText(contenu.toString());
        } catch (FileNotFoundException e) {
            // Aucun mémo enregistré
        } catch (Throwable e) {
            Toast.makeText(this, "Memo.R Exception: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MODE_PRIVATE without append truncates the file, so the new text replaces the old one;
        // closing the writer flushes it before the catch can run.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(STOREMEMO, Context.MODE_PRIVATE))) {
            outputStreamWriter.write(memoText.getText().toString());
        } catch (Throwable e) {
            Toast.makeText(this, "Memo.W Exception: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
