/*
 * Same three-array RecyclerView adapter pattern, with its own row layout and no tap handling. Row
 * i shows element i of each array, and the count comes from the first array, so the second and
 * third arrays must be at least as long.
 */
package fr.fentavel.logtools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAdapterUtilHyd extends RecyclerView.Adapter<RecyclerViewAdapterUtilHyd.ViewHolder> {

    String[] SubjectValuesA, SubjectValuesB;
    String[] SubjectValuesC;
    Context context;
    View itemView;
    TextView textView;
    RecyclerViewAdapterUtilHyd.ViewHolder viewHolder;

    public RecyclerViewAdapterUtilHyd(Context context, String[] SubjectDate, String[] SubjectGroup, String[] SubjectSubject) {

        this.SubjectValuesA = SubjectDate ;
        this.SubjectValuesB = SubjectGroup ;
        this.SubjectValuesC = SubjectSubject ;
        this.context = context ;

    }

    @Override
    public RecyclerViewAdapterUtilHyd.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false since RecyclerView attaches the row view itself.
        itemView = LayoutInflater.from(context).inflate(R.layout.recyclerview_items_util_hyd, parent, false);

        // Only the latest holder stays in this field; each call replaces it.
        viewHolder = new RecyclerViewAdapterUtilHyd.ViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterUtilHyd.ViewHolder holder, int position) {

        // The text views found once in the holder constructor are reused here, so rebinding only
        // replaces their text.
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



        }
    }

}
