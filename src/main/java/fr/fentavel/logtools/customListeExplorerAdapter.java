/*
 * Fills each row of a list with one name from itemname. A name containing "/" is shown as a folder
 * and any other name as a file, each with a matching icon and caption.
 */
package fr.fentavel.logtools;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class customListeExplorerAdapter extends ArrayAdapter<String>{

    private final Activity context;
    private final String[] itemname;
    /**
     * Icon resource ids: index 0 is used for files and index 1 for folders, so the array needs at
     * least two entries.
     */
    private final Integer[] imgidposition;

    public customListeExplorerAdapter(Activity context, String[] itemname, Integer[] imgid) {
        super(context, R.layout.liste_importer_fichier_xml, itemname);

        this.context=context;
        this.itemname=itemname;
        this.imgidposition=imgid;

    }

    @Override
    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=null;
        // A new row is inflated on every call; the recycled view passed in is not reused.
        rowView=inflater.inflate(R.layout.liste_importer_fichier_xml, null,true);


        TextView txtTitle = (TextView) rowView.findViewById(R.id.item);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        TextView extratxt = (TextView) rowView.findViewById(R.id.textView1);

        // Slashes are removed only from the shown title, and the type test below still sees the
        // original name. For example, "docs/" is shown as "docs" and typed as a folder.
        txtTitle.setText(itemname[position].replace("/",""));

        String type="folder";//default

        //test type fichier
        if (itemname[position].contains("/")) {
            type="folder";
        }
        else {type = "file";}


        switch (type) {
            case "folder":
                extratxt.setText("Dossier");
                imageView.setImageResource(imgidposition[1]);
                break;
            case "file":
                extratxt.setText("Fichier");
                imageView.setImageResource(imgidposition[0]);
                // Context.getColor(int) exists from API 23, so on older devices file titles keep
                // the layout's colour.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    txtTitle.setTextColor(context.getColor(R.color.colorPrimaryDark));
                }
                break;
            default:
                extratxt.setText(itemname[position]+" ?");
                imageView.setImageResource(imgidposition[0]);
                break;
        }
    return rowView;

    };
}
