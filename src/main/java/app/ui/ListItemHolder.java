/*
 * Caches a font grid cell's image and text views. FontGridAdapter stores one as each cell's tag so
 * that recycled cells skip the view lookups.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

class ListItemHolder {
    
    final ImageView                image      ;
    final TextView                 text       ;
    final   FontGridAdapter       owner;
         public ListItemHolder(
                 
             FontGridAdapter        owner,
             ImageView               image,
             TextView                 text ) {
        
        this .owner = owner;
        this .image = image;
        this .text  = text ;
        
    }            
    
}
