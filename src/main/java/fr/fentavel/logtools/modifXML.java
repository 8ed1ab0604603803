package fr.fentavel.logtools;

import android.os.Environment;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and edits the built-in formula file Documents/LOGISMA_VP/ISMA_Formule.xml:
 * login / version, date, familles/famille, types/type, calculs/calcul, then
 * form / formule (id, famille, type, calcul, name, hmax, qmax, hplein, coef[@open] and its
 * coefficients in order). xmlValues holds what the last readerXML() read.
 */
public class modifXML {

    public static XmlValuesModel xmlValues = new XmlValuesModel();

    /** The file is resolved at each call, so it follows the storage in use. */
    static File fichier() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP/ISMA_Formule.xml");
    }

    /** Checks that the file exists and parses; throws otherwise. */
    public static void main(String[] args) throws Exception {
        new SAXBuilder().build(fichier());
    }

    public void readerXML() throws Exception {
        xmlValues = lire(fichier());
    }

    /** Every list of the file, one entry per formula in the FORM_* lists. */
    static XmlValuesModel lire(File fichierXml) throws Exception {
        Element racine = new SAXBuilder().build(fichierXml).getRootElement();
        XmlValuesModel valeurs = new XmlValuesModel();
        valeurs.setINFOS_version(racine.getChildTextTrim("version"));
        valeurs.setINFOS_date(racine.getChildTextTrim("date"));
        valeurs.setLISTE_FAMILLE(textes(racine.getChild("familles")));
        valeurs.setLISTE_TYPE(textes(racine.getChild("types")));
        valeurs.setLISTE_CALCUL(textes(racine.getChild("calculs")));
        List<Element> formules = racine.getChild("form").getChildren("formule");
        valeurs.setFORM_ID(champ(formules, "id"));
        valeurs.setFORM_FAMILLE(champ(formules, "famille"));
        valeurs.setFORM_TYPE(champ(formules, "type"));
        valeurs.setFORM_CALCUL(champ(formules, "calcul"));
        valeurs.setFORM_NAME(champ(formules, "name"));
        valeurs.setFORM_HMAX(champ(formules, "hmax"));
        valeurs.setFORM_QMAX(champ(formules, "qmax"));
        valeurs.setFORM_HPLEIN(champ(formules, "hplein"));
        ArrayList<String> ouvert = new ArrayList<>();
        for (int pos = 0; pos < formules.size(); pos++) {
            Element coef = formules.get(pos).getChild("coef");
            ouvert.add(coef.getAttributeValue("open", ""));
            valeurs.addListCOEFFICIENT();
            for (Element valeur : coef.getChildren()) {
                valeurs.addCOEFFICIENT(pos, valeur.getTextTrim());
            }
        }
        valeurs.setFORM_COEF(ouvert);
        return valeurs;
    }

    private static ArrayList<String> textes(Element liste) {
        ArrayList<String> textes = new ArrayList<>();
        if (liste != null) {
            for (Element entree : liste.getChildren()) {
                textes.add(entree.getTextTrim());
            }
        }
        return textes;
    }

    private static ArrayList<String> champ(List<Element> formules, String nom) {
        ArrayList<String> valeurs = new ArrayList<>();
        for (Element formule : formules) {
            valeurs.add(formule.getChildTextTrim(nom));
        }
        return valeurs;
    }

    public static void ajouteMarque(String marque) {
        modifieListe("familles", "famille", marque, true);
    }

    public static void ajouteType(String type) {
        modifieListe("types", "type", type, true);
    }

    public static void supprMarque(String marque) {
        modifieListe("familles", "famille", marque, false);
    }

    public static void supprType(String type) {
        modifieListe("types", "type", type, false);
    }

    /**
     * Adds the entry to, or removes its first occurrence from, one header list and writes the file
     * back. xmlValues is left as it is: callers read it, then reload.
     */
    private static void modifieListe(String liste, String entree, String valeur, boolean ajoute) {
        try {
            Document document = new SAXBuilder().build(fichier());
            Element elements = document.getRootElement().getChild(liste);
            if (ajoute) {
                elements.addContent(new Element(entree).setText(valeur));
            } else {
                for (Element element : elements.getChildren(entree)) {
                    if (element.getTextTrim().equals(valeur)) {
                        elements.removeContent(element);
                        break;
                    }
                }
            }
            try (OutputStream sortie = new FileOutputStream(fichier())) {
                new XMLOutputter(Format.getPrettyFormat()).output(document, sortie);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
