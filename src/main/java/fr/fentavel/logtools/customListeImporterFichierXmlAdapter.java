/*
 * Fills each row of a list of file names and labels it by an origin code read from the named file.
 * For each row, findOpenParam opens the file inside ImporterXMLActivity.mCurrentFile, reads it
 * line by line and takes the character in the open attribute of the coef tag. getView then picks
 * the caption and icon from that code.
 */
package fr.fentavel.logtools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class customListeImporterFichierXmlAdapter extends ArrayAdapter<String>{

    private final Activity context;
    private final String[] itemname;
    private final Integer[] imgidposition;

    public customListeImporterFichierXmlAdapter (Activity context, String[] itemname, Integer[] imgid) {
        super(context, R.layout.liste_importer_fichier_xml, itemname);

        this.context=context;
        this.itemname=itemname;
        this.imgidposition=imgid;

    }

    @Override
    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=null;
        rowView=inflater.inflate(R.layout.liste_importer_fichier_xml, null,true);


        TextView txtTitle = (TextView) rowView.findViewById(R.id.item);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        TextView extratxt = (TextView) rowView.findViewById(R.id.textView1);

        txtTitle.setText(itemname[position]);

        //test type fichier
        byte type= findOpenParam(itemname[position]);

        // Code 0 is also what findOpenParam returns when the file has no coef open attribute or
        // cannot be read, so such files are shown as " Formule ISMA". Codes 0 and 2 share icon
        // index 1, and code 1 uses index 0.
        switch (type) {
            case 0:

                extratxt.setText(" Formule ISMA");
                imageView.setImageResource(imgidposition[1]);
                break;
            case 1:
                extratxt.setText(" Formule locale");
                imageView.setImageResource(imgidposition[0]);
                break;
            case 2:
                extratxt.setText(" Formule serveur");
                imageView.setImageResource(imgidposition[1]);
                break;
            default:
                extratxt.setText(" Formule inconnue");
                imageView.setImageResource(imgidposition[0]);
                break;
        }

    return rowView;

    };

    /**
     * The file is opened and read on each getView call for its row, so the disk read happens while
     * the list is drawn.
     */
    private byte findOpenParam(String file) {
        File xmlFile=new File(String.valueOf(ImporterXMLActivity.mCurrentFile + File.separator + file));

        String chaine = "";
        Byte rValue = 0;

//-------------------------------------------------------------------------------------------------------------------
// Ouverture fichier XML
//-------------------------------------------------------------------------------------------------------------------
        try {
            FileReader fReader = new FileReader(xmlFile);

            BufferedReader bReader = new BufferedReader(fReader);

            String line = "";

            // Every line is read, and when several hold the marker, the last one sets chaine. For
            // the line <coef open="2">, the text after the marker is "2">, and substring(1, 2)
            // skips the quote to give "2".
            while ((line = bReader.readLine()) != null) {
                System.out.println("LectureXmlForOpen :"+line);
                //------------------------------- LECTURE DU FICHIER PAR LIGNE ----------------------------------
                if ((line.contains("<coef open="))) {

                        // Only a line holding "<coef open=" is split. A line ending with it, or a
                        // value under two characters, still throws, and that is not caught below.
                        chaine = line.split("<coef open=")[1].substring(1, 2);
                        System.out.println("LectureXmlForOpen A : COEF----OK ! : " + chaine);

                } else {
                    System.out.println("LectureXmlForOpen A : PAS DE COEF ! : " + line);
                }

            }

            bReader.close();
        } catch (FileNotFoundException ex) {
            System.out.println(
                    "Unable to open file '" + xmlFile + "'");
        } catch (IOException ex) {
            System.out.println("Error reading file '" + xmlFile + "'");
        }

        // chaine holds at most one character, so at most one test matches; any other character, or
        // none, leaves the default 0.
        if (chaine.contains("0")) {rValue=0;};
        if (chaine.contains("1")) {rValue=1;};
        if (chaine.contains("2")) {rValue=2;};

        return rValue;
//-------------------------------------------------------------------------------------------------------------------
    }
}
