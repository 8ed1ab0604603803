/*
 * Shows a fixed table of calibration data for one measuring channel picked from a spinner.
 * onCreateView inflates the layout, fills the spinner with fourteen entries and reselects the
 * index kept in ReglageDlkActivity.B_Position. Each selection then runs onItemSelected, which
 * first relabels the coefficient captions through formatNouvelleFormule or formatAncienneFormule
 * and then writes that entry's values into the value fields. The chosen index is written back to
 * B_Position, so the choice survives the view being rebuilt. Every helper reaches its widgets
 * through the vue field, so onCreateView must have run before any selection is handled.
 */
package fr.fentavel.logtools;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own spinner listener, and onItemSelected is the only place where the
 * displayed values are written.
 */
public class DlkBFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Root view inflated in onCreateView; onItemSelected and both format helpers look up every
     * widget through it, so it must be set before any selection event arrives.
     */
    View vue;

    private Handler handler = new Handler();
    private String newLine = System.lineSeparator();

    public static DlkBFragment newInstance() {
        return new DlkBFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        vue = inflater.inflate(R.layout.fragment_dlk_b, container, false);

        Spinner spinner = vue.findViewById(R.id.spinner);

        // The listener is registered before the adapter and the restored selection are set, so the
        // selection made further down reaches onItemSelected.
        spinner.setOnItemSelectedListener(this);

        // Spinner Drop down elements
        List<String> categories = new ArrayList<>();

        // The list index is the switch key in onItemSelected. Even indexes are the plain entries
        // and use the C/N caption layout, and odd indexes are the "<2009" entries and use the
        // K/L/A/B/N layout. Reordering or inserting an entry here shifts every case below.
        categories.add("Canal Venturi EXPO 1");
        categories.add("Canal Venturi EXPO 1 <2009");
        categories.add("Canal Venturi EXPO 2");
        categories.add("Canal Venturi EXPO 2 <2009");
        categories.add("Canal Venturi EXPO 3");
        categories.add("Canal Venturi EXPO 3 <2009");
        categories.add("Canal Venturi EXPO 4");
        categories.add("Canal Venturi EXPO 4 <2009");
        categories.add("Canal Venturi EXPO 5");
        categories.add("Canal Venturi EXPO 5 <2009");
        categories.add("Canal Venturi EXPO 6");
        categories.add("Canal Venturi EXPO 6 <2009");
        categories.add("Canal Venturi EXPO 7");
        categories.add("Canal Venturi EXPO 7 <2009");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        //Reglage du texte de titre
        TextView txt = vue.findViewById(R.id.FragBTitre1);
        txt.setText("CANAL DE MESURE");

        // Restores the index last saved by onItemSelected; the spinner reports this selection to
        // the listener registered above, which refills all fields, so the page reopens on the same
        // channel.
        spinner.setSelection(ReglageDlkActivity.B_Position);

        return vue;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Widgets are looked up again from vue on each selection rather than cached; coefN holds a
        // coefficient and coefNa the value paired with it in the new layout.
        TextView coef1 = vue.findViewById(R.id.FragBValCoef1);
        TextView coef1a = vue.findViewById(R.id.FragBValCoef1a);
        TextView coef2 = vue.findViewById(R.id.FragBValCoef2);
        TextView coef2a = vue.findViewById(R.id.FragBValCoef2a);
        TextView coef3 = vue.findViewById(R.id.FragBValCoef3);
        TextView coef3a = vue.findViewById(R.id.FragBValCoef3a);
        TextView coef4 = vue.findViewById(R.id.FragBValCoef4);
        TextView coef4a = vue.findViewById(R.id.FragBValCoef4a);
        TextView coef5 = vue.findViewById(R.id.FragBValCoef5);

        // Reference quantities shown under the coefficients; each one is a plain string with its
        // unit already appended, and nothing is computed here.
        TextView Hmax = vue.findViewById(R.id.FragBValHmax);
        TextView Qmax = vue.findViewById(R.id.FragBValQmax);
        TextView Hplein = vue.findViewById(R.id.FragBValHplein);
        TextView Qplein = vue.findViewById(R.id.FragBValQplein);
        TextView DistTot = vue.findViewById(R.id.FragBValDistTotal);
        TextView Decal = vue.findViewById(R.id.FragBValDecal);
        TextView TeachIn = vue.findViewById(R.id.FragBValTeachIn);
        TextView Info = vue.findViewById(R.id.FragBValInfo);
        // On selecting a spinner item

        switch (position) {
            // Odd indexes share one shape: K varies, L is 1, A and B are 0, N goes into coef5, and
            // the four "a" fields are blanked to match the empty captions set by
            // formatAncienneFormule.
            case 1:
                formatAncienneFormule();
                coef1.setText("1434,42");
                coef1a.setText("");
                coef2.setText("1");
                coef2a.setText("");
                coef3.setText("0");
                coef3a.setText("");
                coef4.setText("0");
                coef4a.setText("");
                // Besides K, N is the only old-layout value that varies: 2.3 for indexes 1 and 3,
                // 2.2 for 5 and 7, and 2.1 for 9, 11 and 13.
                coef5.setText("2.3");

                // In the odd cases DistTot exceeds Hplein by 218 mm for indexes 1, 3 and 5, and by
                // 308 mm for 7, 9, 11 and 13.
                Hmax.setText("162.63 mm");
                Qmax.setText("22 m3/h");
                Hplein.setText("200 mm");
                Qplein.setText("35.4 m3/h");
                DistTot.setText("418 mm");
                Decal.setText("-394 mm");
                TeachIn.setText("200-829 mm");
                // Odd indexes name an EXPO support in Info, while every even index shows the same
                // universal-support text.
                Info.setText("Distance calculée à partir du support EXPO_1.");
                break;

            // Even indexes take C1 to C4 in the coefN fields and 1 to 4 in the coefNa fields;
            // coef5 is cleared because formatNouvelleFormule blanks its caption.
            case 0:
                formatNouvelleFormule();
                coef1.setText("-0.19");
                coef1a.setText("1");

                coef2.setText("672.7");
                coef2a.setText("2");

                coef3.setText("-734");
                coef3a.setText("3");

                coef4.setText("11400");
                coef4a.setText("4");

                coef5.setText("");

                // In each even case DistTot is Hplein plus 215. Here 200 + 215 = 415, and Decal
                // -385 = 415 - 800, the same sums DlkCFragment.calcul performs with the 215 mm and
                // 800 mm figures named in its info text.
                Hmax.setText("161.00 mm");
                Qmax.setText("22 m3/h");
                Hplein.setText("200 mm");
                Qplein.setText("39.24 m3/h");
                DistTot.setText("415 mm");
                Decal.setText("-385 mm");
                TeachIn.setText("200-1000 mm");
                Info.setText("Distance calculée à partir du support universel.");
                break;

            case 3:
                formatAncienneFormule();
                coef1.setText("1590.732");
                coef1a.setText("");
                coef2.setText("1");
                coef2a.setText("");
                coef3.setText("0");
                coef3a.setText("");
                coef4.setText("0");
                coef4a.setText("");
                coef5.setText("2.3");

                Hmax.setText("210.15 mm");
                Qmax.setText("44 m3/h");
                Hplein.setText("250 mm");
                Qplein.setText("65.59 m3/h");
                DistTot.setText("468 mm");
                Decal.setText("-344 mm");
                TeachIn.setText("200-829 mm");
                Info.setText("Distance calculée à partir du support EXPO_2/3.");
                break;

            case 2:
                formatNouvelleFormule();
                coef1.setText("-0.3311");
                coef1a.setText("1");

                coef2.setText("735.1");
                coef2a.setText("2");

                coef3.setText("80.7");
                coef3a.setText("3");

                coef4.setText("6210");
                coef4a.setText("4");

                coef5.setText("");

                // Each even/odd pair, here 2 and 3, shares Qmax and Hplein, while Hmax, Qplein and
                // the coefficients differ between the two layouts.
                Hmax.setText("207.85 mm");
                Qmax.setText("44 m3/h");
                Hplein.setText("250 mm");
                Qplein.setText("71.38 m3/h");
                DistTot.setText("465 mm");
                Decal.setText("-385 mm");
                TeachIn.setText("200-1000 mm");
                Info.setText("Distance calculée à partir du support universel.");
                break;

            case 5:
                formatAncienneFormule();
                coef1.setText("1669.032");
                coef1a.setText("");
                coef2.setText("1");
                coef2a.setText("");
                coef3.setText("0");
                coef3a.setText("");
                coef4.setText("0");
                coef4a.setText("");
                coef5.setText("2.2");

                Hmax.setText("265.18 mm");
                Qmax.setText("90 m3/h");
                Hplein.setText("310 mm");
                Qplein.setText("126.9 m3/h");
                DistTot.setText("528 mm");
                Decal.setText("-284 mm");
                TeachIn.setText("200-829 mm");
                Info.setText("Distance calculée à partir du support EXPO_2/3.");
                break;

            case 4:
                formatNouvelleFormule();
                coef1.setText("-0.58461");
                coef1a.setText("1");

                coef2.setText("1156.085");
                coef2a.setText("2");

                coef3.setText("-1125");
                coef3a.setText("3");

                coef4.setText("6550");
                coef4a.setText("4");

                coef5.setText("");

                Hmax.setText("262.19 mm");
                Qmax.setText("90 m3/h");
                Hplein.setText("310 mm");
                Qplein.setText("137.89 m3/h");
                DistTot.setText("525 mm");
                Decal.setText("-275 mm");
                TeachIn.setText("200-1000 mm");
                Info.setText("Distance calculée à partir du support universel.");
                break;

            case 7:
                formatAncienneFormule();
                coef1.setText("1959.084");
                coef1a.setText("");
                coef2.setText("1");
                coef2a.setText("");
                coef3.setText("0");
                coef3a.setText("");
                coef4.setText("0");
                coef4a.setText("");
                coef5.setText("2.2");

                Hmax.setText("337.86 mm");
                Qmax.setText("180 m3/h");
                Hplein.setText("380 mm");
                Qplein.setText("233.12 m3/h");
                DistTot.setText("688 mm");
                Decal.setText("-124 mm");
                TeachIn.setText("300-1100 mm");
                Info.setText("Distance calculée à partir du support EXPO_4/5.");
                break;

            case 6:
                formatNouvelleFormule();
                coef1.setText("-1.535");
                coef1a.setText("1");

                coef2.setText("1537.5");
                coef2a.setText("2");

                coef3.setText("-824");
                coef3a.setText("3");

                coef4.setText("2820");
                coef4a.setText("4");

                coef5.setText("");

                Hmax.setText("338.23 mm");
                Qmax.setText("180 m3/h");
                Hplein.setText("380 mm");
                Qplein.setText("234.47 m3/h");
                DistTot.setText("595 mm");
                Decal.setText("-205 mm");
                TeachIn.setText("200-1000 mm");
                Info.setText("Distance calculée à partir du support universel.");
                break;

            case 9:
                formatAncienneFormule();
                coef1.setText("2226.636");
                coef1a.setText("");
                coef2.setText("1");
                coef2a.setText("");
                coef3.setText("0");
                coef3a.setText("");
                coef4.setText("0");
                coef4a.setText("");
                coef5.setText("2.1");

                Hmax.setText("419.92 mm");
                Qmax.setText("360 m3/h");
                Hplein.setText("460 mm");
                Qplein.setText("435.95 m3/h");
                DistTot.setText("768 mm");
                Decal.setText("-44 mm");
                TeachIn.setText("300-1100 mm");
                Info.setText("Distance calculée à partir du support EXPO_4/5.");
                break;

            case 8:
                formatNouvelleFormule();
                coef1.setText("-3.171");
                coef1a.setText("1");

                coef2.setText("2056");
                coef2a.setText("2");

                coef3.setText("-470");
                coef3a.setText("3");

                coef4.setText("1050");
                coef4a.setText("4");

                coef5.setText("");

                Hmax.setText("420.45 mm");
                Qmax.setText("360 m3/h");
                Hplein.setText("460 mm");
                Qplein.setText("434.86 m3/h");
                DistTot.setText("675 mm");
                Decal.setText("-125 mm");
                TeachIn.setText("200-1000 mm");
                Info.setText("Distance calculée à partir du support universel.");
                break;

            case 11:
                formatAncienneFormule();
                coef1.setText("2582.136");
                coef1a.setText("");
                coef2.setText("1");
                coef2a.setText("");
                coef3.setText("0");
                coef3a.setText("");
                coef4.setText("0");
                coef4a.setText("");
                coef5.setText("2.1");

                Hmax.setText("544.355 mm");
                Qmax.setText("720 m3/h");
                Hplein.setText("600 mm");
                Qplein.setText("883.28 m3/h");
                DistTot.setText("908 mm");
                Decal.setText("96 mm");
                TeachIn.setText("300-1100 mm");
                Info.setText("Distance calculée à partir du support EXPO_6/7.");
                break;

            case 10:
                formatNouvelleFormule();
                coef1.setText("-4.423");
                coef1a.setText("1");

                coef2.setText("2661.66");
                coef2a.setText("2");

                coef3.setText("-1360");
                coef3a.setText("3");

                coef4.setText("1690");
                coef4a.setText("4");

                coef5.setText("");

                Hmax.setText("546.04 mm");
                Qmax.setText("720 m3/h");
                Hplein.setText("600 mm");
                Qplein.setText("880.81 m3/h");
                DistTot.setText("815 mm");
                Decal.setText("15 mm");
                // TeachIn is 200-1000 mm for the even cases except 10 and 12, which use 200-2000
                // mm; the odd cases use 200-829, 300-1100 or 300-1300 mm.
                TeachIn.setText("200-2000 mm");
                Info.setText("Distance calculée à partir du support universel.");
                break;

            case 13:
                formatAncienneFormule();
                coef1.setText("2777.472");
                coef1a.setText("");
                coef2.setText("1");
                coef2a.setText("");
                coef3.setText("0");
                coef3a.setText("");
                coef4.setText("0");
                coef4a.setText("");
                coef5.setText("2.1");

                Hmax.setText("731.39 mm");
                Qmax.setText("1440 m3/h");
                Hplein.setText("800 mm");
                Qplein.setText("1738.36 m3/h");
                DistTot.setText("1108 mm");
                Decal.setText("-172 mm");
                TeachIn.setText("300-1300 mm");
                Info.setText("Distance calculée à partir du support EXPO_6/7.");
                break;

            case 12:
                formatNouvelleFormule();
                coef1.setText("-7.223");
                coef1a.setText("1");

                coef2.setText("2873.2");
                coef2a.setText("2");

                coef3.setText("-766");
                coef3a.setText("3");

                coef4.setText("770");
                coef4a.setText("4");

                coef5.setText("");

                Hmax.setText("728.43 mm");
                Qmax.setText("1440 m3/h");
                Hplein.setText("800 mm");
                Qplein.setText("1756.27 m3/h");
                DistTot.setText("1015 mm");
                Decal.setText("215 mm");
                TeachIn.setText("200-2000 mm");
                Info.setText("Distance calculée à partir du support universel.");
                break;

            // Any index without its own case clears every value field and switches to the
            // new-layout captions. Because each of the 14 entries from 0 to 13 has a case, this
            // only covers a position outside the list.
            default:
                formatNouvelleFormule();
                coef1.setText("");
                coef1a.setText("");
                coef2.setText("");
                coef2a.setText("");
                coef3.setText("");
                coef3a.setText("");
                coef4.setText("");
                coef4a.setText("");
                coef5.setText("");

                Hmax.setText("");
                Qmax.setText("");
                Hplein.setText("");
                Qplein.setText("");
                DistTot.setText("");
                Decal.setText("");
                TeachIn.setText("");
                Info.setText("");
                break;

        }
        // Saved after the switch so that onCreateView can restore it; the byte cast keeps 0 to 13
        // unchanged but would wrap any index above 127.
        ReglageDlkActivity.B_Position = (byte)position;
    }

    /**
     * Relabels the nine captions for the C1..C4 / N1..N4 layout. Every branch of onItemSelected
     * calls one of the two format helpers before writing values, so the captions match the numbers
     * shown.
     */
    private void formatNouvelleFormule() {
        TextView formule1 = vue.findViewById(R.id.FragBTextCoef1);
        TextView formule1a = vue.findViewById(R.id.FragBTextCoef1a);
        TextView formule2 = vue.findViewById(R.id.FragBTextCoef2);
        TextView formule2a = vue.findViewById(R.id.FragBTextCoef2a);
        TextView formule3 = vue.findViewById(R.id.FragBTextCoef3);
        TextView formule3a = vue.findViewById(R.id.FragBTextCoef3a);
        TextView formule4 = vue.findViewById(R.id.FragBTextCoef4);
        TextView formule4a = vue.findViewById(R.id.FragBTextCoef4a);
        TextView formule5 = vue.findViewById(R.id.FragBTextCoef5);

        formule1.setText("C1= ");
        formule1a.setText("N1= ");
        formule2.setText("C2= ");
        formule2a.setText("N2= ");
        formule3.setText("C3= ");
        formule3a.setText("N3= ");
        formule4.setText("C4= ");
        formule4a.setText("N4= ");
        // The fifth row has no caption in this layout, and each caller also clears its value.
        formule5.setText("");
    }

    /**
     * Counterpart for the K, L, A, B, N layout: it blanks the four "a" captions and labels the
     * fifth row, the reverse of formatNouvelleFormule. Both helpers write all nine captions,
     * because otherwise the text left by whichever one ran last would remain.
     */
    private void formatAncienneFormule() {
        TextView formule1 = vue.findViewById(R.id.FragBTextCoef1);
        TextView formule1a = vue.findViewById(R.id.FragBTextCoef1a);
        TextView formule2 = vue.findViewById(R.id.FragBTextCoef2);
        TextView formule2a = vue.findViewById(R.id.FragBTextCoef2a);
        TextView formule3 = vue.findViewById(R.id.FragBTextCoef3);
        TextView formule3a = vue.findViewById(R.id.FragBTextCoef3a);
        TextView formule4 = vue.findViewById(R.id.FragBTextCoef4);
        TextView formule4a = vue.findViewById(R.id.FragBTextCoef4a);
        TextView formule5 = vue.findViewById(R.id.FragBTextCoef5);

        formule1.setText("K= ");
        formule1a.setText("");
        formule2.setText("L= ");
        formule2a.setText("");
        formule3.setText("A= ");
        formule3a.setText("");
        formule4.setText("B= ");
        formule4a.setText("");
        formule5.setText("N= ");
    }

    /**
     * Required by the listener interface; with nothing selected, the fields keep whatever the last
     * selection wrote.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
