package fr.fentavel.logtools;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Classe représentant les actions du parser de fichier XML
 */
public class XMLParser extends DefaultHandler {

 List<XmlValuesModel> list= null;
 XmlValuesModel jobsValues=null;
 StringBuilder builder;

 /**
  * notation déclaration du systeme (si elle existe)
  * Format: name public_name system_name
  */
 public void notationDecl(String name, String pubId, String systemId) {
  System.out.println(name + " - " + pubId + " - " + systemId);
 }

 /**
  * Appel de la méthode en cas d'erreur dans le document XML
  */
 public void error(SAXParseException saxPE) throws SAXException {
  System.out.println("ERROR : " + saxPE.getMessage());
  // Rethrowing makes recoverable XML errors stop the parse, the same as fatal errors. Warnings are
  // ignored.
  throw saxPE;
 }

 /**
  * Appel de la méthode en cas d'erreur fatale dans le document XML
  */
 public void fatalError(SAXParseException saxPE) throws SAXException {
  System.out.println("FATAL ERROR : " + saxPE.getMessage());
  throw saxPE;
 }

 /**
  * Appel de la méthode en cas d'erreur d'avertissement dans le document XML
  */
 public void warning(SAXParseException saxPE) throws SAXException {
 }

 @Override
 public void startDocument() throws SAXException {
  // The list is recreated for each document, so values from a previous parse are not kept.
  list = new ArrayList<XmlValuesModel>();
 }

 @Override
 public void endDocument() throws SAXException {
  System.out.println("Fin du parsing");
 }

 @Override
 public void startElement(String namespaceURI, String localName, String qName,
                          Attributes atts) throws SAXException
 {
  // The buffer is reset at every start tag. At an end tag it holds only the text read since the
  // most recent start tag, so a parent's text before its children is lost.
  builder = new StringBuilder();
  String NameAttributsList = null ;
  String valeurAttributs = null ;

  Log.i("parse",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

  // Nous avons des attributs...
  if( atts != null ) {
   for (int i = 0; i < atts.getLength(); i++) {
    // Récupération du nom
    NameAttributsList = atts.getLocalName(i);
    System.out.println("Attribut " + NameAttributsList + " valeur : " + atts.getValue(i));
   }
    valeurAttributs = atts.getValue(0) +","+atts.getValue(1)  ;
  }
  Log.i("parseStart----LUE----"," Name:["+localName+"] Attr:" + valeurAttributs +"     RESULT:"+builder.toString() );

  // LOGIN
  if (localName.equals( "login" )) {
   Log.i("parse","====login=====");
  }
  // INFORMATION UTILISATEUR LOG
  if (localName.equals( "status" )) {
   Log.i("parse","====status=====");
  }
  // INFORMATION UTILISATEUR LOG
  else if (localName.equals( "infos" )) {
   Log.i("parse","----infos start----");
  }

 }

 @Override
 public void endElement(String namespaceURI, String localName, String qName)
         throws SAXException
 {
  Log.i("parseEnd----LUE----"," lName:[/"+localName+"]     RESULT:"+builder.toString() );

  Log.i("parse",localName.toString() + "=========" +  builder.toString());

  Log.i("parse","-----------------------------------------------");

 }

 @Override
 public void characters(char[] ch, int start, int length) throws SAXException {
  //lecture du texte d'un element
  String texte = new String (ch, start, length);
  // The parser may deliver one element's text in several calls, so the pieces are appended rather
  // than replacing each other.
  builder.append(  texte ) ;
 }

}
