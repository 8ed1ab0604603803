package fr.fentavel.logtools;

import android.os.Environment;

import java.io.File;

/*
 * Classe de variable globale a juste titre de mener le stockage de variable en static
 */
public class VariableGeneral {

        /**
         * These flags start as true each time the process starts and are shared by every screen.
         */
        public static boolean premierDemarrageDeversoirV = true;
        public static boolean premierDemarrageDeversoirU = true; // Chargement Page U
        public static boolean premierDemarrageImporterXML = true; // Chargement ImporterXMLACtivity
        public static boolean premierDemarrageAddFormuleActivity = true; // Chargement AddFormuleActivity..

    // PREFERENCES
    static public String pref_Serveur;
    static public String pref_UrlServeur;
    static public String pref_Client;
    public static String pref_MotDePasse;
    static public boolean pref_Update;
    static public boolean pref_Message;
    static public String pref_DossierUtilisateur;
    static public String reponseHttpPost;

    // PROGESS DIALOG
    public static String MessProgress = "";
    public static int CntProgress = 0;
    public static boolean StopProgress = false;

    // XML utilisateur
    static private String myFileXmlUser = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/USER_XML";
    /**
     * Path and File are built once, when the class is first loaded.
     */
    static File fileXML = new File( myFileXmlUser);
}
