package app.ui;

import android.graphics.Bitmap;

/**
 * One entry of the font picker, with a display name, a preview filled in later, and either a
 * built-in resource id or a file name.
 */
public class FontItem {
    
    public     String    name;
    final FontManagerDialog owner;
    /**
     * Starts null and is filled when the grid first shows the item.
     */
    public       Bitmap  preview;
    /**
     * FontManagerDialog sets this to -1 for fonts read from files.
     */
    public          int  resourceId;
    public       String  fileName;
    
    public     FontItem(FontManagerDialog owner,
                                  Bitmap preview    ,
                                  String name       ,
                                     int resourceId ,
                                  String fileName   ) {
    
        this.    owner =               owner;
    
        this.    preview =            preview;
        this.    name    =             name;
        this.    resourceId =            resourceId;
        this.    fileName    =            fileName;
    }

}
