/*
 * Turns two calibration input pairs (S1,E1) and (S2,E2) plus two zero distances into a linear fit,
 * and recomputes it whenever any input or the switch changes. onCreateView labels the widgets,
 * fills each field from a static field on ReglageDlkActivity, attaches listeners that all call
 * calcul, then runs calcul once. calcul parses the text and computes an offset, a slope coefA, an
 * intercept coefB and a gain derived from the slope. It writes these formatted into the result
 * views, then copies the raw input text back into the same static fields so the inputs outlive
 * re-creation of the fragment. The keyboard helper and the reference dialog are side paths reached
 * from the titles and a button.
 */
package fr.fentavel.logtools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

public class DlkAFragment extends Fragment {

    /**
     * Root layout inflated in onCreateView; calcul finds every widget through it, so calcul must
     * not run before onCreateView has assigned it.
     */
    View view;
    /**
     * Created on the thread that constructs the fragment and bound to that thread's looper; it is
     * only passed to the dialog helper for the reference list.
     */
    private Handler handler = new Handler();
    /**
     * Platform line separator used to join dialog lines, the multi-line coefB text and log
     * messages.
     */
    private String newLine = System.lineSeparator();


    /**
     * Takes no arguments because all starting values come from the static fields on
     * ReglageDlkActivity rather than from a Bundle.
     */
    public static DlkAFragment newInstance() {
        return new DlkAFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_dlk_a, container, false);

        TextView textViewTitre1 = (TextView) view.findViewById(R.id.FragATitre1);
        textViewTitre1.setText("DONNEES DE CALIBRATION");

        TextView textViewDzCal = (TextView) view.findViewById(R.id.FragATextDzCal);
        textViewDzCal.setText("Distance du zéro de calibration (mm) =");
        TextView textViewDzReel = (TextView) view.findViewById(R.id.FragATextDzReel);
        textViewDzReel.setText("Distance du zéro réel (mm) =");

        Switch switch1 = (Switch) view.findViewById(R.id.switch1);
        switch1.setText("Décalage intégré dans le CoefB (DLK.v6) ?");

        TextView textViewTitre2 = (TextView) view.findViewById(R.id.FragATitre2);
        textViewTitre2.setText("RESULTATS DE CALIBRATION");

        TextView textViewCoefA = (TextView) view.findViewById(R.id.FragATextCoefA);
        textViewCoefA.setText("Pente/CoefA = ");

        TextView textViewCoefB = (TextView) view.findViewById(R.id.FragATextCoefB);
        textViewCoefB.setText("Offset/CoefB = ");

        TextView textViewDecal = (TextView) view.findViewById(R.id.FragATextDecal);
        textViewDecal.setText("Décalage = ");

        TextView textViewInfo = (TextView) view.findViewById(R.id.FragATextInfoPente);
        textViewInfo.setText("Info : gain (mV/mm) = ");


        // Inputs are looked up here only to restore and wire them; calcul looks them up again
        // through view on each call.
        EditText editTextS1 = (EditText) view.findViewById(R.id.editTextS1);
        EditText editTextE1 = (EditText) view.findViewById(R.id.editTextE1);
        EditText editTextS2 = (EditText) view.findViewById(R.id.editTextS2);
        EditText editTextE2 = (EditText) view.findViewById(R.id.editTextE2);
        EditText editTextDzCal = (EditText) view.findViewById(R.id.editTextDzCal);
        EditText editTextDzReel = (EditText) view.findViewById(R.id.editTextDzReel);

        // Each field is filled from its saved value before its watcher is attached. If the watcher
        // came first, setText would fire calcul while later fields were still empty, and calcul
        // would overwrite their saved values with empty strings.
        editTextS1.setText(ReglageDlkActivity.A_S1);
        editTextS1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, including partial text such as "" or "-", which calcul
                // tolerates by catching the parse failure.
                calcul();
            }
        });

        editTextE1.setText(ReglageDlkActivity.A_E1);
        editTextE1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calcul();
            }
        });

        editTextS2.setText(ReglageDlkActivity.A_S2);
        editTextS2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calcul();
            }
        });

        editTextE2.setText(ReglageDlkActivity.A_E2);
        editTextE2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calcul();
            }
        });

        editTextDzCal.setText(ReglageDlkActivity.A_DC);
        editTextDzCal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calcul();
            }
        });

        editTextDzReel.setText(ReglageDlkActivity.A_DZ);
        editTextDzReel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calcul();
            }
        });

        // Restored before its listener is attached, for the same reason as the text fields.
        switch1.setChecked(ReglageDlkActivity.A_Switch);
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calcul();
            }
        });


        // Tapping either section title hides the soft keyboard, which otherwise stays open over
        // the numeric fields.
        textViewTitre1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboardFrom(getActivity());
            }
        });

        textViewTitre2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboardFrom(getActivity());
            }
        });

        Button buttonRefCoefA = (Button) view.findViewById(R.id.BtnFragARefCoefA);
        buttonRefCoefA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Réf. CoefA ...", Toast.LENGTH_SHORT).show();
                // Shows a fixed reference list of CoefA values after a short toast; lines are
                // joined with the platform separator and aligned with tabs.
                Dialogue.ShowSimpleDialog(
                        "Références de CoefA",
                        "TI=200-1000 \tCA=-128 \t(U -80)"
                                + newLine +
                                "TI=200-2000 \tCA=-284 \t(U -180)"
                                + newLine +
                                "TI=200-829 \t\tCA=-98"
                                +newLine +
                                "TI=300-829 \t\tCA=-83"
                                +newLine +
                                "TI=200-1100 \tCA=-145"
                                +newLine +
                                "TI=300-1100 \tCA=-122"
                                +newLine +
                                "BB102 \tCA=+142"
                                +newLine +
                                "BB301 \tCA=+202",
                        R.drawable.sign_info_icon, getContext(),
                        handler, null,null
                );
            }
        });

        // One initial computation fills the result views from the restored inputs, because no
        // listener fired during restoration.
        calcul();

        return view;
    }

    /**
     * Recomputes every result from the current text. With E1=10, E2=20, S1=100, S2=200, DzCal=5
     * and DzReel=7: decal=2, xech1=12, xech2=22, coefA=(22-12)/(200-100)=0.1. coefB is
     * 12-100*0.1=2 with the switch on, or 10-100*0.1=0 with it off. pente=-1/0.1*1000=-10000.
     */
    private void calcul() {
        // Every result starts at 0 on each call, so a value whose parse fails is shown as 0 rather
        // than kept from an earlier run.
        float e1 = 0, e2 = 0;
        float xech1 = 0, xech2 = 0;
        float decal = 0;
        float coefA = 0, coefB = 0;
        float pente = 0;

        EditText editTextS1 = (EditText) view.findViewById(R.id.editTextS1);
        EditText editTextE1 = (EditText) view.findViewById(R.id.editTextE1);
        EditText editTextS2 = (EditText) view.findViewById(R.id.editTextS2);
        EditText editTextE2 = (EditText) view.findViewById(R.id.editTextE2);
        EditText editTextDzCal = (EditText) view.findViewById(R.id.editTextDzCal);
        EditText editTextDzReel = (EditText) view.findViewById(R.id.editTextDzReel);
        TextView textViewCoeffA = (TextView) view.findViewById(R.id.FragAValCoefA);
        TextView textViewCoeffB = (TextView) view.findViewById(R.id.FragAValCoefB);
        TextView textViewPente = (TextView) view.findViewById(R.id.FragAValInfoPente);
        TextView textViewDécal = (TextView) view.findViewById(R.id.FragAValDecal);

        // decal is the real zero minus the calibration zero; if either field is empty or not a
        // number, the exception is caught and decal stays 0.
        try {
            decal = Float.parseFloat(String.valueOf(editTextDzReel.getText().toString()))
                    - Float.parseFloat(String.valueOf(editTextDzCal.getText().toString()));
            System.out.println("decal=" + decal);

        } catch (Exception e) {
            System.out.println("DECAL.catch = " + e.getMessage() + newLine + editTextDzReel
                    + newLine + editTextDzCal);
        }

        // If E1 parses but E2 does not, e1 keeps its value while e2 and both xech values stay 0.
        try {
            e1 = Float.parseFloat(String.valueOf(editTextE1.getText().toString()));
            e2 = Float.parseFloat(String.valueOf(editTextE2.getText().toString()));

            // The scales are only computed when both E1 and E2 are valid
            try {
                // Each shifted point is its E value plus the zero offset, parsed again from the
                // fields. If the zero fields fail here, both xech values stay 0 and coefA later
                // comes out as 0.
                xech1 = Float.parseFloat(String.valueOf(editTextDzReel.getText().toString()))
                        - Float.parseFloat(String.valueOf(editTextDzCal.getText().toString()))
                        + Float.parseFloat(String.valueOf(e1));

                xech2 = Float.parseFloat(String.valueOf(editTextDzReel.getText().toString()))
                        - Float.parseFloat(String.valueOf(editTextDzCal.getText().toString()))
                        + Float.parseFloat(String.valueOf(e2));

                System.out.println("ech1=" + xech1);
                System.out.println("ech2=" + xech2);
            } catch (Exception e) {
                System.out.println("ECH.catch = " + e.getMessage() + newLine + e1 + newLine + e2);
            }
        } catch (Exception e) {
            System.out.println("ECH.catch = " + e.getMessage() + newLine + e1 + newLine + e2);
        }

        Switch switch1 = (Switch) view.findViewById(R.id.switch1);

        try {
            // Slope through the two shifted points. The offset cancels in xech2 - xech1, so coefA
            // depends only on the E and S differences. Float division does not throw, so S1 equal
            // to S2 gives Infinity or NaN instead of reaching the catch.
            coefA = (xech2 - xech1) / (Float.parseFloat(String.valueOf(editTextS2.getText().toString())) - Float.parseFloat(String.valueOf(editTextS1.getText().toString())));
            // With the switch on, the intercept uses the shifted xech1, which folds decal into
            // coefB; with it off, it uses the raw e1 and leaves decal as a separate result.
            if (switch1.isChecked()) {
                coefB = xech1 - Float.parseFloat(String.valueOf(editTextS1.getText().toString())) * coefA;
            } else {
                coefB = e1 - (Float.parseFloat(String.valueOf(editTextS1.getText().toString()))) * coefA;
            }
            System.out.println("coefA=" + coefA);
            System.out.println("coefB=" + coefB);
        } catch (Exception e) {
            System.out.println("COEF.catch = " + e.getMessage() + newLine + xech1 + newLine
                    + xech2 + newLine + editTextS1 + newLine + editTextS2);
        }

        // The gain is derived from the slope; a coefA of 0, for example after a failed parse,
        // gives -Infinity rather than an exception.
        pente = (-1 / coefA) * 1000;
        try {
            System.out.println("pente=" + pente);
        } catch (Exception e) {
            System.out.println("PENTE.catch = " + e.getMessage() + coefA);
        }

        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        textViewPente.setText(String.format(Locale.US, "%.3f", pente));

        textViewCoeffA.setText(String.format(Locale.US, "%.3f", coefA));

        // With the switch on, the shifted E values used for coefB are listed under it next to S1
        // and S2.
        if (switch1.isChecked()) {
            textViewCoeffB.setText(String.format(Locale.US, "%.3f", coefB)
                    + newLine + "S1= " + editTextS1.getText().toString()
                    + " \t\tE1= " + xech1
                    + newLine + "S2= " + editTextS2.getText().toString()
                    + " \t\tE2= " + xech2);
        } else {
            textViewCoeffB.setText(String.format(Locale.US, "%.3f", coefB));
        }

        // decal is shown unformatted, so it uses Float.toString rather than three decimals.
        textViewDécal.setText(String.valueOf(decal));

        // Raw text rather than parsed numbers is saved, so onCreateView restores exactly what was
        // typed, invalid entries included.
        ReglageDlkActivity.A_S1 = editTextS1.getText().toString();
        ReglageDlkActivity.A_S2 = editTextS2.getText().toString();
        ReglageDlkActivity.A_E1 = editTextE1.getText().toString();
        ReglageDlkActivity.A_E2 = editTextE2.getText().toString();
        ReglageDlkActivity.A_DC = editTextDzCal.getText().toString();
        ReglageDlkActivity.A_DZ = editTextDzReel.getText().toString();

        // The switch state is saved with the text fields so onCreateView can restore it.
        if (switch1.isChecked()){
            ReglageDlkActivity.A_Switch=true;
        } else {
            ReglageDlkActivity.A_Switch=false;
        }
    }

    /**
     * Any failure, such as a null activity or no focused view (getCurrentFocus returning null), is
     * caught and printed, so calling it with nothing focused does nothing visible.
     */
    public static void hideKeyboardFrom(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

}
