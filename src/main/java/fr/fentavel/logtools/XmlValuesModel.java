/*
 * Holds the content of a formula XML file as parallel lists: version and date, the families, types
 * and calculation modes on offer, and for each formula at index pos its id, family, type,
 * calculation mode, name, Hmax, Qmax, Hplein and coefficients. The FORM_ lists and COEFFICIENT are
 * read with the same pos, so they must be filled in step. listCOEFFICIENT turns one formula's
 * coefficients into display or raw strings according to its FORM_CALCUL text. The getFloat methods
 * turn stored limits into floats.
 */
package fr.fentavel.logtools;

import java.util.ArrayList;
import java.util.List;

public class XmlValuesModel {
    private String INFOS_version;
    private String INFOS_date;
    /**
     * Only COEFFICIENT starts as an empty list. Every ArrayList field stays null until its setter
     * runs, so the size, get and add methods on it throw NullPointerException if they are called
     * before that.
     */
    private ArrayList<String> LISTE_FAMILLE;
    private ArrayList<String> LISTE_TYPE;
    private ArrayList<String> LISTE_CALCUL;
    private ArrayList<String> FORM_ID;
    private ArrayList<String> FORM_FAMILLE;
    private ArrayList<String> FORM_TYPE;
    private ArrayList<String> FORM_CALCUL;
    private ArrayList<String> FORM_NAME;
    private ArrayList<String> FORM_HMAX;
    private ArrayList<String> FORM_QMAX;
    private ArrayList<String> FORM_HPLEIN;
    private ArrayList<String> FORM_COEF;
    /**
     * One inner list per formula, in the same order as the FORM_ lists; each inner list holds that
     * formula's coefficient strings in file order.
     */
    private List<List<String>> COEFFICIENT = new ArrayList<>();



    public XmlValuesModel() {}

    @Override
    public String toString() {
        return "ISMA_Formule.XML={" +
                "INFOS_version='" + INFOS_version + '\'' +
                ", INFOS_date='" + INFOS_date + '\'' +
                ", LISTE_FAMILLE=" + LISTE_FAMILLE +
                ", LISTE_TYPE=" + LISTE_TYPE +
                ", LISTE_CALCUL=" + LISTE_CALCUL +
                ", FORM_ID=" + FORM_ID +
                ", FORM_FAMILLE=" + FORM_FAMILLE +
                ", FORM_TYPE=" + FORM_TYPE +
                ", FORM_CALCUL=" + FORM_CALCUL +
                ", FORM_NAME=" + FORM_NAME +
                ", FORM_HMAX=" + FORM_HMAX +
                ", FORM_QMAX=" + FORM_QMAX +
                ", FORM_HPLEIN=" + FORM_HPLEIN +
                ", FORM_COEF=" + FORM_COEF +
                ", COEFICIENT=" + COEFFICIENT +
                '}';
    }

    public List<List<String>> getCOEFICIENT() {
        return COEFFICIENT;
    }

    public void setCOEFICIENT(List<List<String>> COEF) {
        this.COEFFICIENT = COEF;
    }

    /**
     * Must be called once for each new formula before addCOEFFICIENT targets it, since
     * addCOEFFICIENT indexes an inner list that has to exist already.
     */
    public void addListCOEFFICIENT() {
        this.COEFFICIENT.add(new ArrayList<String>());
    }

    /**
     * Appends to the inner list at pos. pos must be below sizeCOEFFICIENT(), or get throws
     * IndexOutOfBoundsException.
     */
    public void addCOEFFICIENT(Integer pos, String  COEF) {
        this.COEFFICIENT.get(pos).add(COEF);
    }

    public String lireCOEFFICIENT(Integer pos,Integer sub_pos) {
        return this.COEFFICIENT.get(pos).get(sub_pos);
    }

    /**
     * The number in a coefficient text, for parseFloat: only digits, '_', '^', ',', '.' and '-'
     * are kept, and a decimal comma becomes a point. Example: "k = 1,25 m" gives "1.25".
     */
    public static String texteNombre(String texte) {
        return texte.replaceAll("[^0-9_^,_^._^-]", "").replace(',', '.');
    }

    /**
     * Builds one string per coefficient of formula pos, with a label prefix when affiche is true.
     * The mode text in FORM_CALCUL.get(pos) picks the labels. Text holding "2" gives C1, N1 up to
     * C4, N4 for positions 0 to 7. Otherwise, text holding "1" gives K, L, A, B, N for positions 0
     * to 4. Any other text treats positions 0 and 1 as semicolon lists of H and Q values.
     * Positions without a label are left null in the result.
     */
    public String[] listCOEFFICIENT(Integer pos, boolean affiche) {
        /*si à true ajoute le libellé de chaque coefficient*/
        String[] tab= new String[COEFFICIENT.get(pos).size()];

        // hText must survive from position 0 to position 1 of the loop, so it is declared outside
        // it; qText, h and q are set only at position 1.
        String hText= new String(""); String qText;String[] h; String[] q;

        for (int i = 0; i < COEFFICIENT.get(pos).size(); i++) {
            String aa=COEFFICIENT.get(pos).get(i);

            // "2" is tested before "1", so a mode text holding both, such as "12", gets the C/N
            // labels here while getFORM_CALCUL(int) returns 1 for it.
            if (this.FORM_CALCUL.get(pos).contains("2")) {
                switch (i) {
                    case 0:
                        if (affiche == true) {
                            tab[i]="C1 = "+aa;
                        }
                        else {
                            tab[i]=aa;
                        }
                        break;
                    case 1:
                        if (affiche == true) {
                            tab[i]="N1 = "+aa;
                        }
                        else {
                            tab[i]=aa;
                        }
                        break;
                    case 2:
                        if (affiche == true) {
                            tab[i]="C2 = "+aa;
                        }
                        else {
                            tab[i]=aa;
                        }
                        break;
                    case 3:
                        if (affiche == true) {
                            tab[i]="N2 = "+aa;
                        }
                        else {
                            tab[i]=aa;
                        }
                        break;
                    case 4:
                        if (affiche == true) {
                            tab[i]="C3 = "+aa;
                        }
                        else {
                            tab[i]=aa;
                        }
                        break;
                    case 5:
                        if (affiche == true) {
                            tab[i]="N3 = "+aa;
                        }
                        else {
                            tab[i]=aa;
                        }
                        break;
                    case 6:
                        if (affiche == true) {
                            tab[i]="C4 = "+aa;
                        }
                        else {
                            tab[i]=aa;
                        }
                        break;
                    case 7:
                        if (affiche == true) {
                            tab[i]="N4 = "+aa;
                        }
                        else {
                            tab[i]=aa;
                        }
                        break;
                }
            }
            else {
                if (this.FORM_CALCUL.get(pos).contains("1")) {
                    switch (i) {
                        case 0:
                            if (affiche == true) {
                                tab[i]="K = "+aa;
                            }
                            else {
                                tab[i]=aa;
                            }
                            break;
                        case 1:
                            if (affiche == true) {
                                tab[i]="L = "+aa;
                            }
                            else {
                                tab[i]=aa;
                            }
                            break;
                        case 2:
                            if (affiche == true) {
                                tab[i]="A = "+aa;
                            }
                            else {
                                tab[i]=aa;
                            }
                            break;
                        case 3:
                            if (affiche == true) {
                                tab[i]="B = "+aa;
                            }
                            else {
                                tab[i]=aa;
                            }
                            break;
                        case 4:
                            if (affiche == true) {
                                tab[i]="N = "+aa;
                            }
                            else {
                                tab[i]=aa;
                            }
                            break;
                    }
                }
            else {
                    // In the third mode, position 0 only stores the H list text; the work is done
                    // when position 1, the Q list, arrives.
                    if (i == 0) {
                        hText= String.valueOf(COEFFICIENT.get(pos).get(i));
                    }
                    if (i == 1) {
                        qText=String.valueOf(COEFFICIENT.get(pos).get(i));
                        System.out.println("H="+hText); System.out.println("Q="+qText);

                        h=hText.split(";",-1);q=qText.split(";",-1);
                        // Limit -1 keeps trailing empty fields, so h and q hold nbrepH and nbrepQ
                        // entries. For H "10;20;30" and Q "1;2;", the third pair has an empty Q.
                        int nbrepH=hText.split("\\;",-1).length;
                        int nbrepQ=qText.split("\\;",-1).length;

                        System.out.println("split = "+nbrepH+" "+nbrepQ);
                    // H and Q are paired by index, so the two lists must have the same count. For
                    // H "10;20" and Q "1;2", affiche true gives {"H=10 mm    Q=1 m3/h", "H=20 mm
                    // Q=2 m3/h"} and affiche false gives {"10 1", "20 2"}. Unequal counts give the
                    // single entry "erreur de format !".
                    if (nbrepH == nbrepQ) {
                        // tab is replaced, so the result length follows the number of H/Q pairs,
                        // not the number of coefficients, and positions after 1 change nothing.
                        // With only one coefficient, the first array stays as a single null entry.
                        tab= new String[nbrepH];
                        for (int j=0;j< h.length;j++){
                            System.out.println("Hh="+h[j]+"  Q="+q[j]);
                            if (affiche == true) {
                                tab[j] ="H="+h[j]+" "+"mm"+"    "+"Q="+q[j]+" "+"m3/h";}
                            else {
                                tab[j] =h[j]+" "+q[j];
                            }


                        }
                    } else {tab= new String[]{"erreur de format !"};}
                    }
                }
            }
        }



        return tab;
    }
    /**
     * Counts the formulas that have a coefficient list; this can differ from the FORM_ list sizes
     * if they were not filled in step.
     */
    public Integer sizeCOEFFICIENT() {

        return COEFFICIENT.size();
    }
    public Integer sizeListCOEFFICIENT(Integer pos) {

        return COEFFICIENT.get(pos).size();
    }
    public String getINFOS_version() {
        return INFOS_version;
    }

    public void setINFOS_version(String INFOS_version) {
        this.INFOS_version = INFOS_version;
    }

    public String getINFOS_date() {
        return INFOS_date;
    }

    public void setINFOS_date(String INFOS_date) {
        this.INFOS_date = INFOS_date;
    }

    public ArrayList<String> getLISTE_FAMILLE() {
        return LISTE_FAMILLE;
    }

    public String getStrLISTE_FAMILLE(int pos) {
        return LISTE_FAMILLE.get(pos);
    }

    public void setLISTE_FAMILLE(ArrayList<String> LISTE_FAMILLE) {
        this.LISTE_FAMILLE = LISTE_FAMILLE;
    }
    public Integer sizeLISTE_FAMILLE() {
        return LISTE_FAMILLE.size();
    }

    /**
     * An index at or past the end falls back to the first entry, so the caller gets a default
     * instead of an exception. A negative index or an empty list still throws. getStrLISTE_CALCUL,
     * getStrFORM_TYPE and getStrFORM_CALCUL do the same.
     */
    public String getStrLISTE_TYPE(int pos) {
        if (pos >= sizeLISTE_TYPE()) pos=0;

        return LISTE_TYPE.get(pos);
    }
    public ArrayList<String> getLISTE_TYPE() {
        return LISTE_TYPE;
    }

    public void setLISTE_TYPE(ArrayList<String> LISTE_TYPE) {
        this.LISTE_TYPE = LISTE_TYPE;
    }
    public Integer sizeLISTE_TYPE() {
        return LISTE_TYPE.size();
    }

    public ArrayList<String> getLISTE_CALCUL() {
        return LISTE_CALCUL;
    }

    public String getStrLISTE_CALCUL(int pos) {
        if (pos >= sizeLISTE_CALCUL()) pos=0;
        return LISTE_CALCUL.get(pos);
    }

    public void setLISTE_CALCUL(ArrayList<String> LISTE_CALCUL) {
        this.LISTE_CALCUL = LISTE_CALCUL;
    }

    public Integer sizeLISTE_CALCUL() {
        return LISTE_CALCUL.size();
    }

    public Integer sizeFORM_ID() {
        return FORM_ID.size();
    }
    /**
     * For an empty list lastpos stays 0 and get(0) throws IndexOutOfBoundsException; otherwise the
     * entry at size-1 is returned.
     */
    public String getStrLastFORM_ID() {
        int lastpos=sizeFORM_ID();
        if (lastpos>0) {lastpos=lastpos-1;}
        return FORM_ID.get(lastpos);
    }

    public ArrayList<String> getFORM_ID() {
        return FORM_ID;
    }

    public String readFORM_ID(Integer pos) {
        return FORM_ID.get(pos);
    }
    public void setFORM_ID(ArrayList<String> FORM_ID) {
        this.FORM_ID = FORM_ID;
    }

    /**
     * Inserts at pos and shifts the later ids up by one. pos may equal the size, which appends;
     * any larger value throws.
     */
    public void addFORM_ID(Integer pos,String posDATA) {
        this.FORM_ID.add(pos,posDATA);
    }


    public ArrayList<String> getFORM_FAMILLE() {
        return FORM_FAMILLE;
    }

    public void setFORM_FAMILLE(ArrayList<String> FORM_FAMILLE) {
        this.FORM_FAMILLE = FORM_FAMILLE;
    }

    public Integer sizeFORM_TYPE() {
        return FORM_TYPE.size();
    }
    public String getStrFORM_TYPE(int pos) {
        if (pos >= sizeFORM_TYPE()) pos=0;
        return FORM_TYPE.get(pos);
    }

    public ArrayList<String> getFORM_TYPE() {
        return FORM_TYPE;
    }

    public void setFORM_TYPE(ArrayList<String> FORM_TYPE) {
        this.FORM_TYPE = FORM_TYPE;
    }

    public Integer sizeFORM_CALCUL() {
        return FORM_CALCUL.size();
    }

    public String getStrFORM_CALCUL(int pos) {
        if (pos >= sizeFORM_CALCUL()) pos=0;
        return FORM_CALCUL.get(pos);
    }

    public ArrayList<String> getFORM_CALCUL() {
        return FORM_CALCUL;
    }

    /**
     * Maps the mode text to a code by testing "1", then "2", then "p". Text with "1" gives 1, text
     * with "2" but no "1" gives 2, text with "p" but neither digit gives 3, and anything else
     * gives 0.
     */
    public byte getFORM_CALCUL(int pos) {
        if (FORM_CALCUL.get(pos).contains("1")){return 1 ;}
        else
        if (FORM_CALCUL.get(pos).contains("2")){return 2; }
        else
        if (FORM_CALCUL.get(pos).contains("p")){return 3; }
        else return 0;
    }
    public void setFORM_CALCUL(ArrayList<String> FORM_CALCUL) {
        this.FORM_CALCUL = FORM_CALCUL;
    }

    public ArrayList<String> getFORM_NAME() {
        return FORM_NAME;
    }

    public void setFORM_NAME(ArrayList<String> FORM_NAME) {
        this.FORM_NAME = FORM_NAME;
    }

    public ArrayList<String> getFORM_HMAX() {
        return FORM_HMAX;
    }

    public void setFORM_HMAX(ArrayList<String> FORM_HMAX) {
        this.FORM_HMAX = FORM_HMAX;
    }
    /**
     * The pos argument is ignored and the size of the whole Hmax list is returned;
     * getSizeFORM_QMAX and getSizeFORM_HPLEIN behave the same.
     */
    public int getSizeFORM_HMAX(int pos) {
        return FORM_HMAX.size();
    }
    /**
     * Float.parseFloat takes the stored text as it is. "12.5" gives 12.5f, while "12,5" or text
     * carrying a unit throws NumberFormatException. texteNombre can turn such text into a parsable
     * form first.
     */
    public float getFloatHmax(int pos) {
        System.out.println("Conversion FLOAT HMAX : "+ pos + " Value = "+FORM_HMAX.get(pos));
        return Float.parseFloat(String.valueOf(FORM_HMAX.get(pos)));
    }

    public ArrayList<String> getFORM_QMAX() {
        return FORM_QMAX;
    }

    public int getSizeFORM_QMAX(int pos) {
        return FORM_QMAX.size();
    }
    public void setFORM_QMAX(ArrayList<String> FORM_QMAX) {
        this.FORM_QMAX = FORM_QMAX;
    }
    public float getFloatQmax(int pos) {
        return Float.parseFloat(String.valueOf(FORM_QMAX.get(pos)));
    }

    public ArrayList<String> getFORM_HPLEIN() {
        return FORM_HPLEIN;
    }

    public void setFORM_HPLEIN(ArrayList<String> FORM_HPLEIN) {
        this.FORM_HPLEIN = FORM_HPLEIN;
    }

    public int getSizeFORM_HPLEIN(int pos) {
        return FORM_HPLEIN.size();
    }

    public float getFloatHplein(int pos) {
        System.out.println("Conversion FLOAT HPLEIN : "+ pos + " Value = "+FORM_HPLEIN.get(pos));
        return Float.parseFloat(String.valueOf(FORM_HPLEIN.get(pos)));
    }

    public ArrayList<String> getFORM_COEF() {
        return FORM_COEF;
    }

    public void setFORM_COEF(ArrayList<String> FORM_COEF) {
        this.FORM_COEF = FORM_COEF;
    }

}
