/*
 * Hosts a bottom-navigation screen whose frame_layout holds one fragment at a time. On first
 * creation it shows an opening DlkhomeFragment, then installs one of three fragments each time a
 * tab is chosen. Settings are kept in public static fields whose defaults are set when the class
 * loads. Being static, these fields are shared by any code in the process and survive fragment
 * swaps and activity recreation, but not the end of the process. The toolbar's up arrow acts as
 * the back button.
 */
package fr.fentavel.logtools;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ReglageDlkActivity extends AppCompatActivity {

    /**
     * Defaults are grouped by letter prefix and stored as strings, except the Boolean switch and
     * the byte position.
     */
    public static String  A_DZ = "500";
    public static String  A_DC = "800";
    public static String  A_E1 = "0";
    public static String  A_E2 = "500";
    public static String  A_S1 = "1.7";
    public static String  A_S2 = "8.0";
    public static Boolean A_Switch = false;

    public static byte    B_Position = 0;

    public static String  C_Hp  = "0";
    public static String  C_ZM  = "215";
    public static String  C_DZC = "800";

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Each tab builds a new fragment and replaces whatever frame_layout holds. Returning
            // true marks the item as selected, while returning false for an unknown id leaves the
            // selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_home:

                    currentFragment = new DlkAFragment();
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_layout, currentFragment);
                    ft.commit();

                    return true;
                case R.id.navigation_dashboard:

                    currentFragment = new DlkBFragment();
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_layout, currentFragment);
                    ft.commit();

                    return true;
                case R.id.navigation_notifications:

                    currentFragment = new DlkCFragment();
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_layout, currentFragment);
                    ft.commit();

                    return true;
            }
            return false;
        }
    };

    /**
     * Both fields keep only the latest fragment and transaction. Every switch begins a fresh
     * transaction because a committed one cannot be committed again.
     */
    Fragment currentFragment = null;
    FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reglage_dlk);

        Toolbar mToolbar  = (Toolbar) findViewById(R.id.toolbar);
        // This must come before getSupportActionBar below, which returns the toolbar-backed action
        // bar only after this call.
        setSupportActionBar(mToolbar);
        mToolbar.setTitle("DLK");
        mToolbar.setSubtitle("UTILITAIRE");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


        // Lock the orientation to the current one
        Configuration configuration = getResources().getConfiguration();
        // Without the lock, a rotation recreates the activity. Any non-portrait orientation is
        // locked to standard landscape.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }



        // This opening screen is none of the three tab fragments. It is installed on the first
        // onCreate only; a recreated activity gets back the screen it showed.
        if (savedInstanceState == null) {
            currentFragment = new DlkhomeFragment();
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_layout, currentFragment);
            // commit schedules the replacement, which is carried out after onCreate returns rather
            // than immediately.
            ft.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // The up arrow is routed to the back action, and returning true tells the framework
            // the item was handled; any other item goes to the default handling.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
