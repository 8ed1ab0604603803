/*
 * Inflates the DLK home layout and sets its title text to a line break followed by a one-sentence
 * description of the utility; nothing else is bound, computed or stored.
 */
package fr.fentavel.logtools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class DlkhomeFragment extends Fragment {

    View view;

    private String newLine = System.lineSeparator();

    public static DlkhomeFragment newInstance() {
        return new DlkhomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_dlk_home, container, false);

        //Reglage du texte de titre
        TextView txt = view.findViewById(R.id.FragHomeTitre);
        // The leading line separator moves the description down one line inside the title view.
        txt.setText(newLine + "Utilitaire de calcul des coefficients de calibration et de réglage des capteurs pour débitmètre type DLK.");


        return view;
    }

}
