/*
 * Builds and shows a font picker dialog in its constructor. It collects the built-in fonts from a
 * fresh TextStyle and the font files in the fonts directory into one list, sorts that list with
 * NameComparator, and shows it in a grid through FontGridAdapter. FontItemClickListener reports a
 * tapped font through onFontSelected. Subclasses also implement onDismiss and onManage.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.oblazo.multilayerphoto.R;

import app.packs.FileUtils;
import app.packs.TextStyle;
import app.packs.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

 public abstract class FontManagerDialog
                   {
     
      Dialog dialog;
      
      public abstract void onFontSelected(     int id,
                                          String fileName);
                       public abstract void onDismiss();
      public abstract void onManage();
    
      /**
       * This same list is handed to FontGridAdapter, which displays it.
       */
      ArrayList <  FontItem > fonts = 
  new     ArrayList <FontItem>         ( );

public FontManagerDialog(Context ctx            )     {
                 
        dialog   =
   new FontCancelAwareDialog (this,    ctx       );
 
         
        dialog. requestWindowFeature
   (            Window.FEATURE_NO_TITLE );
                 
        View vDialog =     ViewUtils
                      .inflate(ctx,R.layout.dialog_font);
            
                    dialog.setContentView( vDialog );
                    dialog.setCancelable(true    );
                            
                            TextStyle ts
        = new TextStyle();
        // built-in fonts
        for(     int index = 0;
            index < ts.fontCount;
                 index ++           ) {
                    int            resourceId
                 = ts.fontIds[index];
                String          fontName
                 = ts.fontNames[index];

              // Built-in entries carry their resource id and an empty file name, and they start
              // without a preview.
              fonts.add(new FontItem(this, null,
                                      fontName,
                                    resourceId, ""));
          }
        
          // font files from the fonts folder
          File dir = new File(FileUtils.getFontsDir());
                     
            // list() returns null when the directory is missing or unreadable, and the loop
            // condition then skips all files.
            String    fileNames[]   = dir .list();
         for(int i=0;fileNames!=null&&i<fileNames.length;i++){

                          String fileName= fileNames[i];
                         File f = new File(dir, fileName);
            // Subdirectories are not offered as fonts.
            if (f.isDirectory())       continue;
            
            // Only exact lowercase or uppercase extensions are removed, wherever they appear in
            // the name. For example, "Roboto.TTF" shows as "Roboto", while "Roboto.Ttf" keeps its
            // extension. The unchanged name is kept as fileName.
            fileName = fileName.
                   replace(".ttf", "").
            replace   (".TTF", "").
                   replace(".otf", "").
            replace   (".OTF", "");
            
            fonts.add   (new FontItem(this, null,
                                      fileName,
                                            -1,
                                      fileNames[i]
                                           )
                        );
                                                 }
                                Collections
            .sort(fonts, new NameComparator(this));
       View llFontManager
           = dialog.findViewById(R.id.llFontManager);
             llFontManager
                 . setOnClickListener
      (new ManageFontsClickListener(this));
    
           FontGridAdapter adapter
                   = new  FontGridAdapter       
  ( this,
           ctx,
        R.layout.
        dialog_font_row_grid,
        fonts
       );
    
             GridView gridView 
    = (GridView) 
          dialog.findViewById
    (R.id.gridViewFonts);
    
            
    gridView.setAdapter(adapter);
    
    dialog.show();
    
}
        
}
