/*
 * Shows the static HTML string htmlAsString as styled text in a scrolling help screen, and the
 * toolbar's up arrow closes it like Back.
 */
package fr.fentavel.logtools;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Help screen: shows as HTML the page MainActivity hands over in htmlAsString before it starts
 * this activity.
 */
public class AideActivity extends AppCompatActivity {

    /**
     * Read only in onCreate, so a caller must set it before starting the screen. A later change is
     * not shown until the activity is created again, and the empty default gives a blank page.
     */
    public static String htmlAsString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aide);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView aideText = findViewById(R.id.aideText);
        aideText.setText(Html.fromHtml(htmlAsString));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back returns to whichever screen started this one rather than launching a parent anew.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
