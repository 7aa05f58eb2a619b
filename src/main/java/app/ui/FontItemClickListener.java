/*
 * Closes the font dialog and then reports the chosen font. Built-in fonts arrive with their
 * resource id and an empty file name, and file fonts arrive with -1 and the file name.
 */
package app.ui;

import android.view.View;

class FontItemClickListener implements View.OnClickListener {
    
    final FontGridAdapter owner;
    final FontItem        item;

    FontItemClickListener(FontGridAdapter owner,
                          FontItem        item) {
        
        this.owner = owner;
        this.item  =  item;
        
    }

    @Override
    public void onClick(View v) {
        
        owner.owner.dialog.dismiss ();
        owner.owner.onFontSelected(item.resourceId, item.fileName);
        
    }
}
