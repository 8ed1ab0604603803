package fr.fentavel.logtools;

import org.jdom2.input.SAXBuilder;

/**
 * Reads one user formula file, VariableGeneral.fileXML, in the same schema as the built-in file
 * (without its header). Kept apart from modifXML.xmlValues, so both can be read at once.
 */
public class modifUserXML {

    public static XmlValuesModel xmlValues = new XmlValuesModel();

    /** Checks that the file exists and parses; throws otherwise. */
    public static void main(String[] args) throws Exception {
        new SAXBuilder().build(VariableGeneral.fileXML);
    }

    public void readerXML() throws Exception {
        xmlValues = modifXML.lire(VariableGeneral.fileXML);
    }
}
