/*
 * Fills each cell of a grid of formulas with four texts from a FormuleItem: its family, its type,
 * a readable label for its calculation kind, and its name. Rows are recycled through a ViewHolder
 * stored as the view's tag, and the name is drawn in inverted colors when it contains an asterisk.
 */
package fr.fentavel.logtools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GridViewFormuleAdapter extends ArrayAdapter<FormuleItem> {

    private Context context;
    private int layoutResourceId;
    /**
     * Holds the list passed to the constructor, which is also handed to the superclass; getView
     * reads items from it by position.
     */
    private ArrayList<FormuleItem> data = new ArrayList<FormuleItem>();

    public GridViewFormuleAdapter(Context context, int layoutResourceId, ArrayList<FormuleItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder = null;

        if(row == null){
            // The cast requires the adapter to be built with an Activity as its context; any other
            // Context throws ClassCastException on the first new row.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();

            holder.formuleFamille = (TextView)row.findViewById(R.id.item_famille);
            holder.formuleType = (TextView)row.findViewById(R.id.item_type);
            holder.formuleCalcul = (TextView)row.findViewById(R.id.item_calcul);
            holder.formuleNom = (TextView)row.findViewById(R.id.item_nom);
            row.setTag(holder);
        }
        else{
            holder = (ViewHolder)row.getTag();
        }

        FormuleItem unitem = data.get(position);

        holder.formuleFamille.setText(unitem.getFamille());
        holder.formuleType.setText(unitem.getType());

        // The codes "ppp", "formule1" and "formule2" get fixed labels, and any other code shows
        // "Personnalisée". A null code throws NullPointerException, as any switch on a null String
        // does.
        switch (unitem.getCalcul()){

            case "ppp":
                holder.formuleCalcul.setText("Tableau de points");
                break;

            case "formule1":
                holder.formuleCalcul.setText("Q=K(L+Ah)(h+B)^N");
                break;

            case "formule2":
                holder.formuleCalcul.setText("Q=C1h^N1+C2h^N2+C3h^N3+C4h^N4");
                break;

            default:
                holder.formuleCalcul.setText("Personnalisée");
                break;
        }

        // Both branches set the text and background colors because a recycled row keeps the colors
        // of the item it showed before: "Canal*" gets white on blue, and a reused row then showing
        // "Canal" gets blue on white.
        if(unitem.getNom().contains("*")){
            holder.formuleNom.setTextColor(Color.WHITE);
            holder.formuleNom.setBackgroundColor(Color.rgb(28, 113, 179));
        }
        else{
            holder.formuleNom.setTextColor(Color.rgb(28, 113, 179));
            holder.formuleNom.setBackgroundColor(Color.WHITE);
        }

        holder.formuleNom.setText(unitem.getNom());


        return row;
    }


    static class ViewHolder{
        TextView formuleFamille;
        TextView formuleType;
        TextView formuleCalcul;
        TextView formuleNom;
    }

}
