package fr.fentavel.logtools;

import android.graphics.Bitmap;

/**
 * One tile of the home grid: its image and its title.
 */
public class ImageItem {
    private Bitmap image;
    private String title;

    public ImageItem(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
