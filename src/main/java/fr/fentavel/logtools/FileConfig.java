/*
 * Saves and reads a small semicolon-separated text file in the app's private storage, and holds
 * version and note strings behind plain getters and setters. saveConfig writes one fixed line of
 * seven fields. readFileConfig reads the file back, joins its non-empty fields into
 * newline-separated text and reports how the read went as a small status code. The two methods
 * share only the file name, and neither touches the version or note fields.
 */
package fr.fentavel.logtools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Gere les fichiers de configurations
 */
public class FileConfig {

    /**
     * Name of the file in the app's private files directory; the write and the read both use it,
     * so they address the same file.
     */
    private static final String STORETEXT = "logtools.txt";
    private String versionApp = "";
    private String versionPdf = "";
    private String versionXml = "";
    /**
     * The only field with a non-empty default; the others start as empty strings, not null, until
     * a setter is called.
     */
    private String note1 = "Veuillez démarrer une mise à jour des documents";
    private String note2 = "";

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }

    public String getVersionPdf() {
        return versionPdf;
    }

    public void setVersionPdf(String versionPdf) {
        this.versionPdf = versionPdf;
    }

    public String getVersionXml() {
        return versionXml;
    }

    public void setVersionXml(String versionXml) {
        this.versionXml = versionXml;
    }

    public String getNote1() {
        return note1;
    }

    public void setNote1(String note1) {
        this.note1 = note1;
    }

    public String getNote2() {
        return note2;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    /**
     * Sauve la configuration
     * @param context : Context
     */
    private boolean saveConfig(Context context){

        try {
            // MODE_PRIVATE replaces any earlier content, so after a save the file holds only the
            // line written below.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(STORETEXT, Context.MODE_PRIVATE));
            outputStreamWriter.write("0;1;2;3;4;5;6;");
            outputStreamWriter.close();
            return true;
        }
        catch (Throwable t) {

            // Any failure while opening, writing or closing, including errors that are not
            // exceptions, gives false instead of propagating.
            return false;
        }
    }
    /**
     * Charge la configuration
     * @param context : Context
     */
    private byte readFileConfig(Context context){

        // Status codes: 0 when the file was read, 1 when it does not exist, 2 for any other read
        // failure; codes 3 to 9 belong to the field being joined if that step throws.
        String res = "";
        String temp = "";
        int ret = 0;

        try {
            InputStream inputStream = context.openFileInput(STORETEXT);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are appended with no separator, so a file spread over several lines is
                // read as one string before it is split on semicolons.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                res = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            //Fichier telechargement n'existe pas
            ret=1;
        }
        catch (Throwable t) {
            ret=2;
        }
        temp = new String(res);
        String[] parts = {};
        int cpt = 0;
        String texte="";

        // Text of five characters or fewer, including the empty result after a failed read, is not
        // split. For the saved line "0;1;2;3;4;5;6;" (14 characters), split gives seven parts
        // because the trailing empty part is dropped, and texte becomes the seven digits, one per
        // line.
        if(temp.length()>5){
            parts = temp.split(";");

            for (int i = 0; i < parts.length; i++) {
                // Empty fields, as in "a;;b", are skipped without advancing cpt, so cpt counts
                // only non-empty fields; fields past the seventh match no case and are ignored.
                if(parts[i].length()>0){
                    switch (cpt){

                        case 0:
                            try{texte = parts[i];}catch (Exception e){ret=3;};
                            break;
                        case 1:
                            try{texte = texte+"\n"+ parts[i];}catch (Exception e){ret=4;};
                            break;
                        case 2:
                            try{texte = texte+"\n"+ parts[i];}catch (Exception e){ret=5;};
                            break;
                        case 3:
                            try{texte = texte+"\n"+ parts[i];}catch (Exception e){ret=6;};
                            break;
                        case 4:
                            try{texte = texte+"\n"+ parts[i];}catch (Exception e){ret=7;};
                            break;
                        case 5:
                            try{texte = texte+"\n"+ parts[i];}catch (Exception e){ret=8;};
                            break;
                        case 6:
                            try{texte = texte+"\n"+ parts[i];}catch (Exception e){ret=9;};
                            break;

                    }
                    cpt++;
                }
            }
        }

        return (byte) ret;
    }
}
