/*
 * Computes the DECAL offset from three distances typed by the user. Each of the three fields is
 * prefilled from a string kept in ReglageDlkActivity (C_Hp, C_ZM, C_DZC) and carries a watcher
 * that reruns calcul after every change. calcul adds the first two values to get the real zero
 * distance, subtracts the third to get the offset, shows both results and writes the raw texts
 * back to those shared fields. Tapping either title hides the soft keyboard.
 */
package fr.fentavel.logtools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class DlkCFragment extends Fragment {

    View view;

    private Handler handler = new Handler();
    private String newLine = System.lineSeparator();

    public static DlkCFragment newInstance() {
        return new DlkCFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dlk_c, container, false);

        //Reglage du texte de titre
        TextView txt = view.findViewById(R.id.FragCTitre1);
        txt.setText("DISTANCES");

        EditText editHplein = view.findViewById(R.id.editTextHplein);
        EditText editZoneMorte = view.findViewById(R.id.editTextZoneMorte);
        EditText editDistZeroCalibrage = view.findViewById(R.id.editTextDistZeroCal);

        // The saved text is set before the watcher is attached, so restoring it does not run
        // calcul; the result fields are not filled until the first edit.
        editHplein.setText(ReglageDlkActivity.C_Hp);
        editHplein.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calcul();
            }
        });
        editZoneMorte.setText(ReglageDlkActivity.C_ZM);
        editZoneMorte.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calcul();
            }
        });
        editDistZeroCalibrage.setText(ReglageDlkActivity.C_DZC);
        editDistZeroCalibrage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calcul();
            }
        });

        TextView titreInfo = view.findViewById(R.id.FragCTitre2);
        titreInfo.setText("RESULTATS CALCUL DE DECAL");

        TextView textDistZero = view.findViewById(R.id.FragCTextDistZero);
        textDistZero.setText("Distance du zéro réel (mm)= ");

        TextView textDecal = view.findViewById(R.id.FragCTextDecal);
        textDecal.setText("Décalage (mm)= ");

        TextView infoCalcul = view.findViewById(R.id.FragCTextInfo);
        infoCalcul.setText(newLine +
                "Détermination du paramètre DECAL." + newLine +
                "215mm : zone morte pour le support universel." + newLine +
                "800mm : distance de CAL de référence du zéro.");

        //ecoute pour effacer le clavier si clique sur le titre 1 et 2
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() can return null once the fragment is detached; hideKeyboardFrom
                // then catches the resulting exception.
                hideKeyboardFrom(getActivity());
            }
        });
        titreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFrom(getActivity());
            }
        });

        return view;
    }

    /**
     * Reads all three fields on each call, so it does not matter which field triggered it.
     */
    private void calcul() {

        float distZero;
        float decal;

        EditText editHplein = view.findViewById(R.id.editTextHplein);
        EditText editZoneMorte = view.findViewById(R.id.editTextZoneMorte);
        EditText editDistZeroCalibrage = view.findViewById(R.id.editTextDistZeroCal);

        TextView valDistZero = view.findViewById(R.id.FragCValDistZero);
        TextView valDecal = view.findViewById(R.id.FragCValDecal);

        // The zero defaults are what gets shown for an empty or non-numeric field: a parse failure
        // in the first block leaves distZero at 0, and one in the second block leaves decal at 0.
        distZero = 0;
        decal = 0;
        try {
            //calcul Distance du zéro réel
            distZero = Float.parseFloat(String.valueOf(editHplein.getText().toString())) +
                       Float.parseFloat(String.valueOf(editZoneMorte.getText().toString()));

        } catch (Exception e) {
        }

        try {
            //calcul Decalage
            decal = Float.parseFloat(String.valueOf(editDistZeroCalibrage.getText().toString()));
            // For example, Hplein 200, zone morte 215 and calibration zero 800 give distZero 415
            // and decal 415 - 800 = -385, displayed as "415.0" and "-385.0". If only the first
            // block failed, decal becomes minus the third value.
            decal = distZero - decal;
        } catch (Exception e) {
        }
        //affichage des resultats
        valDistZero.setText(String.valueOf(distZero));
        valDecal.setText(String.valueOf(decal));

        //sauvegarde des reglages édités
        ReglageDlkActivity.C_Hp = editHplein.getText().toString();
        // The raw text is stored rather than the parsed number, so an unparsable entry is restored
        // exactly as typed next time.
        ReglageDlkActivity.C_ZM = editZoneMorte.getText().toString();
        ReglageDlkActivity.C_DZC = editDistZeroCalibrage.getText().toString();
    }

    /* Effacer clavier */
    public static void hideKeyboardFrom(Activity activity) {
        // Any exception is caught and only its message is printed. Examples are a null activity,
        // or getCurrentFocus() returning null when no view has focus.
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
