/*
 * Binds each ImageItem of the list given at construction to one cell of a grid, setting its title
 * and bitmap. Android hands back rows for reuse. A ViewHolder stored in each row's tag keeps the
 * two child views, so a recycled row skips the findViewById lookups.
 */
package fr.fentavel.logtools;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows an ImageItem (image and title) per cell of the home grid. The context must be an
 * Activity, because it is cast to one to get the inflater.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {

    private Context context;
    private int layoutResourceId;
    /**
     * The constructor replaces this empty list with the list it also gives to super, so the
     * adapter's count and data.get(position) read the same items.
     */
    private ArrayList<ImageItem> data = new ArrayList<ImageItem>();

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder = null;

        if(row == null){
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // attachToRoot is false because the grid adds the returned row itself.
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.imageTitle = (TextView)row.findViewById(R.id.text);
            holder.image = (ImageView)row.findViewById(R.id.image);
            row.setTag(holder);
        }
        else{
            // Every row built above gets a holder as its tag, so a recycled row always carries
            // one.
            holder = (ViewHolder)row.getTag();
        }

        ImageItem item = data.get(position);
        holder.imageTitle.setText(item.getTitle());
        holder.image.setImageBitmap(item.getImage());
        return row;
    }

    static class ViewHolder{
        TextView imageTitle;
        ImageView image;
    }
}
