/*
 * Feeds a RecyclerView from three parallel string arrays, one row per index, with a row's three
 * values placed in three text views. The row count comes from the first array alone, so the other
 * two must be at least as long or binding throws ArrayIndexOutOfBoundsException. Tapping a row
 * shows its three values in a long toast.
 */
package fr.fentavel.logtools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAdapterUtilConvertisseurEchelle extends RecyclerView.Adapter<RecyclerViewAdapterUtilConvertisseurEchelle.ViewHolder> {

    String[] SubjectValuesA, SubjectValuesB;
    String[] SubjectValuesC;
    Context context;
    View itemView;
    TextView textView;
    RecyclerViewAdapterUtilConvertisseurEchelle.ViewHolder viewHolder;

    public RecyclerViewAdapterUtilConvertisseurEchelle(Context context, String[] SubjectDate, String[] SubjectGroup, String[] SubjectSubject) {

        this.SubjectValuesA = SubjectDate ;
        this.SubjectValuesB = SubjectGroup ;
        this.SubjectValuesC = SubjectSubject ;
        this.context = context ;

    }

    @Override
    public RecyclerViewAdapterUtilConvertisseurEchelle.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the row's layout parameters are resolved against it.
        itemView = LayoutInflater.from(context).inflate(R.layout.recyclerview_items_util_convertisseur_echelle, parent, false);

        // The field keeps only the most recently created holder and is overwritten on each call.
        viewHolder = new RecyclerViewAdapterUtilConvertisseurEchelle.ViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterUtilConvertisseurEchelle.ViewHolder holder, int position) {

        // Position runs from 0 to the first array's length minus one, and the same index is used
        // in all three arrays.
        holder.textView_1.setText(SubjectValuesA[position]);
        holder.textView_2.setText(SubjectValuesB[position]);
        holder.textView_3.setText(SubjectValuesC[position]);

    }

    @Override
    public int getItemCount() {

        return SubjectValuesA.length;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView textView_1;
        public TextView textView_2;
        public TextView textView_3;

        public ViewHolder(View v)
        {
            super(v);
            // The views are looked up once per holder and reused each time the holder is rebound
            // to another position.
            textView_1 = (TextView) v.findViewById(R.id.subject_textview_1);
            textView_2 = (TextView) v.findViewById(R.id.subject_textview_2);
            textView_3 = (TextView) v.findViewById(R.id.subject_textview_3);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is read from the views at tap time, so it reflects whatever
                    // position the holder is bound to then. For texts "12", "50" and "25", the
                    // toast reads "Signal =12", a line break, then "Echelle =50% =25".
                    StringBuilder MaChaine = new StringBuilder ("");
                    MaChaine.append("Signal =");
                    MaChaine.append(textView_1.getText());
                    MaChaine.append("\nEchelle =");
                    MaChaine.append(textView_2.getText());
                    MaChaine.append("% =");
                    MaChaine.append(textView_3.getText());


                    Toast.makeText(v.getContext(), MaChaine.toString(), Toast.LENGTH_LONG).show();

                }
            });

        }
    }

}
