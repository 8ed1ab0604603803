/*
 * Fills a RecyclerView from three parallel string arrays, one row per index, using the prel row
 * layout. The row count is the first array's length, so the second and third arrays must be at
 * least as long or binding throws ArrayIndexOutOfBoundsException. A tap on a row shows its three
 * values, each on its own labelled line, in a long toast.
 */
package fr.fentavel.logtools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAdapterUtilPrel extends RecyclerView.Adapter<RecyclerViewAdapterUtilPrel.ViewHolder> {

    String[] SubjectValuesA, SubjectValuesB;
    String[] SubjectValuesC;
    Context context;
    View itemView;
    TextView textView;
    RecyclerViewAdapterUtilPrel.ViewHolder viewHolder;

    public RecyclerViewAdapterUtilPrel(Context context, String[] SubjectDate, String[] SubjectGroup, String[] SubjectSubject) {

        this.SubjectValuesA = SubjectDate ;
        this.SubjectValuesB = SubjectGroup ;
        this.SubjectValuesC = SubjectSubject ;
        this.context = context ;

    }

    @Override
    public RecyclerViewAdapterUtilPrel.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        itemView = LayoutInflater.from(context).inflate(R.layout.recyclerview_items_util_prel, parent, false);

        viewHolder = new RecyclerViewAdapterUtilPrel.ViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterUtilPrel.ViewHolder holder, int position) {

        // The same position indexes all three arrays, from 0 to the first array's length minus
        // one.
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
            textView_1 = (TextView) v.findViewById(R.id.subject_textview_1);
            textView_2 = (TextView) v.findViewById(R.id.subject_textview_2);
            textView_3 = (TextView) v.findViewById(R.id.subject_textview_3);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Values are read from the views at tap time, so they match the holder's
                    // current binding. Texts "4", "100" and "2.5" give three lines: "Diviseur =4",
                    // "impulsions =100" and "m3/jour =2.5".
                    StringBuilder MaChaine = new StringBuilder ("");
                    MaChaine.append("Diviseur =");
                    MaChaine.append(textView_1.getText());
                    MaChaine.append("\nimpulsions =");
                    MaChaine.append(textView_2.getText());
                    MaChaine.append("\nm3/jour =");
                    MaChaine.append(textView_3.getText());


                    // v is the row view passed to the constructor, and its context is used to show
                    // the toast.
                    Toast.makeText(v.getContext(), MaChaine.toString(), Toast.LENGTH_LONG).show();

                }
            });

        }
    }

}
