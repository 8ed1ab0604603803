/*
 * Holds the text fields of one formula entry as given to its constructor: identifier, family,
 * type, calculation mode, name, the Hmax, Qmax and Hplein values, and four arrays of coefficients.
 * Getters and setters read and replace each field, and the getCoefPos methods read a single slot
 * of one array.
 */
package fr.fentavel.logtools;

public class XmlValuesFormule {
    private String  Id;
    private String  Famille;
    private String  Type;
    private String  Calcul;
    private String  Name;
    private String  Hmax;
    private String  Qmax;
    private String  Hplein;
    private String[]  Coef_F1;
    private String[]  Coef_F2;
    private String[] Coef_PPPH;
    private String[]  Coef_PPPQ;


/**
 * Every argument is stored as given, with no check, so null values and null arrays are kept. The
 * arrays are stored by reference, so later changes by the caller show through the getters.
 */
public XmlValuesFormule(String  Id,String Famille,String Type,String Calcul,String  Name,String Hmax,String Qmax,
                        String Hplein,String[] Coef_F1,String[] Coef_F2,String[] Coef_PPPH,String[] Coef_PPPQ) {
    this.Id = Id;
    this.Famille = Famille;
    this.Type = Type;
    this.Calcul = Calcul;
    this.Name = Name;
    this.Hmax = Hmax;
    this.Qmax=Qmax;
    this.Hplein = Hplein;
    this.Coef_F1 = Coef_F1;
    this.Coef_F2 = Coef_F2;
    this.Coef_PPPH= Coef_PPPH;
    this.Coef_PPPQ = Coef_PPPQ;
}

    public String getID() {
        return Id;
    }
    public void setID(String id) {
        this.Id = id;
    }

    public String getFamille() {
        return Famille;
    }
    public void setFamille(String famille) {
        this.Famille = famille;
    }

    public String getType() {
        return Type;
    }
    public void setType(String type) {
        this.Type = type;
    }

    public String getCalcul() {
        return Calcul;
    }
    public void setCalcul(String calcul) {
        this.Calcul = calcul;
    }

    public String getName() {
        return Name;
    }
    public void setName(String name) {
        this.Name = name;
    }

    public String getHmax() {
        return Hmax;
    }
    public void setHmax(String hmax) {
        this.Hmax = hmax;
    }

    public String getQmax() {
        return Qmax;
    }
    public void setQmax(String qmax) {
        this.Qmax = qmax;
    }

    public String getHplein() {
        return Hplein;
    }
    public void setHplein(String hplein) {
        this.Hplein = hplein;
    }

    public String[] getCoef_F1() {
        return Coef_F1;
    }

    /**
     * Reads slot pos of the F1 array directly. A null array throws NullPointerException, and pos
     * outside 0 to length-1 throws ArrayIndexOutOfBoundsException. The F2, PPPH and PPPQ variants
     * below follow the same rule.
     */
    public String getCoefPos_F1(int pos) {
        return Coef_F1[pos];
    }

    /**
     * Replaces the whole array reference; nothing is copied or merged with the previous
     * coefficients.
     */
    public void setCoef_F1(String[] coef_F1) {
        this.Coef_F1 = coef_F1;
    }

    public String[] getCoef_F2() {
        return Coef_F2;
    }
    public String getCoefPos_F2(int pos) {
        return Coef_F2[pos];
    }

    public void setCoef_F2(String[] coef_F2) {
        this.Coef_F2 = coef_F2;
    }

    public String[] getCoef_PPPH() {
        return Coef_PPPH;
    }
    public String getCoefPos_PPPH(int pos) {
        return Coef_PPPH[pos];
    }

    public void setCoef_PPPH(String[] coef_PPPH) {
        this.Coef_PPPH = coef_PPPH;
    }

    public String[] getCoef_PPPQ() {
        return Coef_PPPQ;
    }
    public String getCoefPos_PPPQ(int pos) {
        return Coef_PPPQ[pos];
    }

    public void setCoef_PPPQ(String[] coef_PPPQ) {
        this.Coef_PPPQ = coef_PPPQ;
    }
}
