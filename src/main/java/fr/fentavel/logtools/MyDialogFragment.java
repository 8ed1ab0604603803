/*
 * Builds a dialog describing one formula. The index comes from the static
 * FormuleActivity.positionFormule, and every displayed value is read from the parallel lists of
 * modifXML.xmlValues at that same index: the title, maximum height and flow, family, type, a
 * formula text chosen from the calculation code, and the coefficient rows. The index must
 * therefore be set before the dialog is shown, and each list must hold an entry at it. The only
 * button closes the dialog.
 */
package fr.fentavel.logtools;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MyDialogFragment extends DialogFragment {



    static MyDialogFragment newInstance() {
        return new MyDialogFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String calcul ;
        Integer nbreCoeff ;

        View v = inflater.inflate(R.layout.infoformule_fragment, container, false);

        int positionFormule = FormuleActivity.positionFormule;

        // Throws IndexOutOfBoundsException if the ID or name list holds fewer than positionFormule
        // + 1 entries.
        getDialog().setTitle("FORMULE n°" + modifXML.xmlValues.getFORM_ID().get(positionFormule) + " - " +modifXML.xmlValues.getFORM_NAME().get(positionFormule));

        TextView info_HMAX = (TextView) v.findViewById(R.id.ValInfosHMAX);
        TextView info_QMAX = (TextView) v.findViewById(R.id.ValInfosQMAX);
        TextView info_FAMILLE = (TextView) v.findViewById(R.id.ValInfosFAMILLE);
        TextView info_TYPE = (TextView) v.findViewById(R.id.ValInfosTYPE);
        TextView info_CALCUL = (TextView) v.findViewById(R.id.ValInfosCALCUL);


        ListView listInfosCoeff = (ListView) v.findViewById(R.id.infosList);
        TextView infosSousTitre = (TextView) v.findViewById(R.id.infosSousTitre);

        infosSousTitre.setText("");

        info_HMAX.setText(modifXML.xmlValues.getFORM_HMAX().get(positionFormule)+ " mm");
        info_QMAX.setText(modifXML.xmlValues.getFORM_QMAX().get(positionFormule)+ " m3/h");
        info_FAMILLE.setText(modifXML.xmlValues.getFORM_FAMILLE().get(positionFormule));
        info_TYPE.setText(modifXML.xmlValues.getFORM_TYPE().get(positionFormule));
        calcul = modifXML.xmlValues.getFORM_CALCUL().get(positionFormule);
        // The checks run in order, and no replacement text contains a later key, so the first
        // match wins. A code holding both "1" and "p" shows the first formula, because "Q =
        // K.(L+a.h).(h+n)^n" contains neither "2" nor "p". A code that matches none of the keys is
        // shown unchanged.
        if (calcul.contains("1")) calcul = "Q = K.(L+a.h).(h+n)^n" ;
        if (calcul.contains("2")) calcul = "Q = C1.h^N1 + C2.h^N2 + C3.h^N3 + C4.h^N4" ;
        if (calcul.contains("p")) calcul = "Q = [tableau de 25 points H(mm)-Q(m3/h)]";

        info_CALCUL.setText(calcul);

        nbreCoeff = modifXML.xmlValues.sizeListCOEFFICIENT(positionFormule);


        final String[] textValueCoeff = modifXML.xmlValues.listCOEFFICIENT(positionFormule, true);

        final ListAdapter  coeffItemsAdapter;
        // Each string of the array becomes one row, written into the android.R.id.text1 view of
        // the infoslistviewer layout.
        coeffItemsAdapter = new ArrayAdapter<String>(getDialog().getContext(), R.layout.infoslistviewer,android.R.id.text1, textValueCoeff);

        listInfosCoeff.setAdapter(coeffItemsAdapter);

//------------start-------------boutonsimuler-----//


        Button BtnSimulerCalcul = v.findViewById(R.id.BtnSimulerCalcul);
        BtnSimulerCalcul.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing the dialog is the click's only effect.
                dismiss();

            }

        });
        //------------stop--------boutonsimuler-----//
        return v;

    }





}
