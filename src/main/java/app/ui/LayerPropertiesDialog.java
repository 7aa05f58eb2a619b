/*
 * Shows a modal editor for one layer's name, position, scale, angle, group and clipping mask. The
 * constructor copies the layer, fills every row from that copy and shows the dialog. Each tappable
 * value opens an input dialog prefilled with the copy's rounded value, and the update methods
 * redraw a row from the copy. Cancel and apply buttons are wired to their listeners at the end of
 * construction.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.Layer;
import app.packs.ViewUtils;

import java.util.ArrayList;

/**
 * All edits go to layerCopy; in this class the original layer is only read. Subclasses implement
 * onLayerChanged and onCancel.
 */
public abstract class LayerPropertiesDialog
                   {

                             Dialog         dialog;
   
                             TextView       tvName;

                             ImageView      ivNameEdit;

                             /**
                              * The position, scale and angle views are looked up only for a layer
                              * whose layerId is not 0; for layer 0 they stay null.
                              */
                             TextView       tvPositionX;

                             ImageView      ivPositionXEdit;

                             TextView       tvPositionY;

                             ImageView      ivPositionYEdit;

                             TextView       tvScale;

                             ImageView      ivScaleEdit;

                             TextView       tvAngle;

                             ImageView      ivAngleEdit;

                             /**
                              * layer is the layer being edited, and layerCopy is the working copy
                              * that every row shows and every input dialog starts from.
                              */
                             Layer          layer,
                                            layerCopy;

   public LayerPropertiesDialog(     Context ctx,
                                    Layer layer         ) {this.layer = layer;


                                    // The copy is rebuilt from layer's JSON form, so each field
                                    // that the JSON carries starts equal to the original.
                                    layerCopy = new Layer()              ;
                                   layerCopy.       fromJson(layer.toJson());

                             dialog
                    =     (new PropertiesCancelAwareDialog
                             (this,ctx));


       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog.setContentView      ( R.layout.dialog_layer_properties);
       dialog.setCancelable       ( true                             );

       TextView tvTitle = (TextView) dialog
          .findViewById        (R.id.dialogTitle);

       // The title is the layer string, a space, and layer.layerId.
       tvTitle.setText(AppState.getString(R.string.layer) + " " + layer.layerId);

TextView info = (TextView) dialog.findViewById(R.id.tvInfo);

                                String typeInfo = "";

                                // Type 1 shows the thumbnail size; for example, a 640 by 480
                                // thumbnail gives "BMP: 640x480 pixels". Types 2 to 4 show a short
                                // tag, and any other type leaves the info text empty.
                                switch (layer.type) {

                                  case 1:
                        typeInfo = "BMP: "
                        + layer .thumbnail.getWidth ()
                        + "x"   + layer .thumbnail.getHeight()
                        + " "   + "pixels"; break;

                                  case 2:
                        typeInfo = "TXT"; break;
                   
                        case 3:
                        typeInfo = "SHP"; break;
                   
                        case 4:
                        typeInfo = "SVG"; break;
                                          }

          info.setText(typeInfo);

          tvName      = (TextView)dialog.findViewById(R.id.tvName);
          ivNameEdit  = (ImageView)dialog.findViewById(R.id.ivNameEdit);
                                


            // Layer 0 hides the position, scale, angle and group rows, dims the name edit icon to
            // a third of full opacity, and leaves the name unclickable.
            if (layer.layerId == 0)    {

                dialog.findViewById(R.id.llLayerXYScaleAngle).setVisibility(View.GONE);
                dialog.findViewById(R.id.llGroup)            .setVisibility(View.GONE);

                ivNameEdit.setAlpha(0.33f);
                updateNameViews   (  false);
            }   else {

                updateNameViews   (   true);

                        tvPositionX     = (TextView ) dialog.findViewById(R.id.tvPositionX    );
                        ivPositionXEdit = (ImageView) dialog.findViewById(R.id.ivPositionXedit);
                        updatePositionXViews();

           
                        tvPositionY     = (TextView ) dialog.findViewById(R.id.tvPositionY    );
                        ivPositionYEdit = (ImageView) dialog.findViewById(R.id.ivPositionYedit);
                        updatePositionYViews();

           
                        tvScale         = (TextView ) dialog.findViewById(R.id.tvScale        );

                        ivScaleEdit     = (ImageView) dialog.findViewById(R.id.ivScaleEdit    );
                        updateScaleViews();

           
                        tvAngle         = (TextView ) dialog.findViewById(R.id.tvAngle       );
                        ivAngleEdit     = (ImageView) dialog.findViewById(R.id.ivAngleEdit   );
                        updateAngleViews();
                        
          // Entry 0 is the "no" string and entries 1 to 9 are G1 to G9, so a spinner index equals
          // a group number. Group 0 selects "no" and group 4 selects "G4". layerCopy.group must
          // lie between 0 and 9 to match an entry.
          ArrayList <String> stringList = new ArrayList<String>() ;
         
          stringList.add(AppState.getString(R.string.no));  
                                
              for(int i = 1; i <= 9; i++)
                  stringList.add("G"   + i);  
                                 Spinner spinner =      (Spinner) dialog.                          findViewById(R.id.spinGroup);
                                ArrayAdapter<String> adapter      = new ArrayAdapter<String>(AppState.getContext(),
                                                                        android.R.layout       .simple_spinner_item,
                                                                        stringList);
                                
                                adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
                                                      spinner.                        setAdapter(adapter);
                                    spinner.setOnItemSelectedListener(new      GroupSelectListener (this));
                                                      spinner.                 setSelection   (layerCopy.group  );
                               
                               }

                               dialog.findViewById(R.id.negativeButton)
                                                  .setOnClickListener(new    CancelClickListener(this));

                                dialog.findViewById(R.id.positiveButton)
                                                   .setOnClickListener(new     ApplyClickListener(this));

                         dialog.show()             ;

// The loader is started only after the dialog is shown, and it receives the original layer rather
// than the copy.
new BlendingModeLoader(this, 1, layer             );
                               
      }
/**
 * Adds one clipping mask candidate row that shows thumbnail. The row is tagged with id so
 * highlightSelectedMask can match it against layerCopy.clippingMask, and a tap goes to
 * ClippingMaskClickListener.
 */
void addClippingMaskItem(String id, Bitmap thumbnail) {

          View item = ViewUtils.inflate
          (dialog.getContext    (),R.layout.brush_list_item );
          item.setTag(id);
          ((ImageView) item.findViewById(R.id.ivIcon        ))
   .setImageBitmap(thumbnail             );
                                    
  ((LinearLayout)dialog     .findViewById
(R.id.llClippingMaskList)).addView(item);
                                    
                                    
  item.setOnClickListener(new ClippingMaskClickListener(this));
                       
                  }

      /**
       * Opens an angle input prefilled with the copy's angle rounded to one decimal, so 45.678
       * appears as 45.7, the same rounding that updateAngleViews shows.
       */
      void showAngleDialog (){

           new AngleInputDialog         (
          this, AppState.getContext(),
          "Angle", "",
          AppState.getString(R.string.ok),
          AppState.getString(R.string.cancel),
          roundTo(layerCopy.angle, 1)
        );

      }

     /**
      * Opens a text input prefilled with the copy's current name.
      */
     void showNameDialog(){

          new NameInputDialog         (
        this, AppState.getContext(),
        AppState.getString(R.string.name),
        "",
        AppState.getString(R.string.ok),
        AppState.getString(R.string.cancel),
        layerCopy.name
      );

}

     /**
      * Prefills with scaleX rounded to four decimals, so 1.23456 becomes 1.2346; scaleY is not
      * offered here.
      */
     void showScaleDialog (){

           new ScaleInputDialog         (
        this, AppState.getContext(),
        "Scale", "",
        AppState.getString(R.string.ok),
        AppState.getString(R.string.cancel),
        roundTo(layerCopy.scaleX, 4)
      );

    }

    /**
     * Prefills with posX rounded to a whole number, so 12.6 gives 13.0.
     */
    void showPositionXDialog(){


          new PositionXInputDialog         (
        this, AppState.getContext(),
        "X", "",
        AppState.getString(R.string.ok),
        AppState.getString(R.string.cancel),
        roundTo(layerCopy.posX, 0)
      );

    }

    /**
     * Same as the X input, but for posY.
     */
    void showPositionYDialog() {

        new PositionYInputDialog(
              this, AppState.getContext(),
              "Y", "",
              AppState.getString(R.string.ok),
              AppState.getString(R.string.cancel),
              roundTo(layerCopy.posY, 0)
            );

    }
    
             /**
              * Rounds to the given number of decimals by scaling with 10 to the power of digits.
              * For example, roundTo(45.678, 1) scales to 456.78, rounds to 457 and divides back to
              * 45.7. Math.round sends halves up, and its result is narrowed to int, so number
              * times 10^digits must stay within int range.
              */
             double roundTo(double number, int digits) {

                    double power = Math.pow(10, digits);
                      return    ((int) Math.round  (number * power)) / power;
                        
   }

         
         /**
          * Binds one listener to both the angle text and its edit icon, replacing any earlier one,
          * then shows the copy's angle rounded to one decimal.
          */
         void updateAngleViews() {
          
                    AngleClickListener angleListener = new AngleClickListener(this);
                                                       tvAngle.  setOnClickListener
                                                  (angleListener);
                                                       ivAngleEdit.setOnClickListener
                                                  (angleListener);
                        
                      tvAngle.setText("" + roundTo(layerCopy.angle, 1));
     
   }
         
   public abstract void onLayerChanged(Layer l);
     public abstract void onCancel();
     /**
      * Gives the row whose tag equals layerCopy.clippingMask an opaque light grey background and
      * clears all other rows. A null clippingMask matches no row, so every row stays transparent.
      */
     void highlightSelectedMask() {

         LinearLayout llClippingMaskList = 
                      (LinearLayout) dialog.findViewById(R.id.llClippingMaskList);

                       for(int i = 0; i < llClippingMaskList.getChildCount(); i++) {

                               View child = llClippingMaskList.getChildAt(i);

                                    child.setBackgroundColor(
                                 child.getTag().toString().equals(layerCopy.clippingMask)
                            ? 0xFFC0C0C0
                            : Color.TRANSPARENT);

                       }

     }

/**
 * Only a clickable name gets the listener on its text and icon. The text is chosen by the original
 * layer's isBackground check: a background layer shows the fixed background string instead of the
 * copy's name.
 */
void updateNameViews(boolean isClickable) {
                
                        if (isClickable)  {
                         NameClickListener nameListener = new NameClickListener(this);
                                               tvName.  setOnClickListener(nameListener);
                                               ivNameEdit.      setOnClickListener(nameListener);
}

                            tvName.setText(layer.isBackground() ? 
                                          AppState.getString(R.string.____________background_____10_chars_max_and_capital___________)
                                          : layerCopy.name);


}

         /**
          * Binds the scale listener to text and icon, then shows scaleX with four decimals.
          */
         void updateScaleViews() {


               ScaleClickListener scaleListener = new ScaleClickListener(this);
                                  tvScale.setOnClickListener(scaleListener);
                                  ivScaleEdit.     setOnClickListener(scaleListener);

                      tvScale.  setText(""  + roundTo(layerCopy.scaleX, 4));


   }

        /**
         * Shows posX rounded to whole pixels with a px suffix. For example, 12.6 gives "13 px",
         * and -2.5 gives "-2 px" because halves round up.
         */
        void updatePositionXViews() {

                PositionXClickListener positionXListener = new
                                 PositionXClickListener( this );

                              tvPositionX.setOnClickListener(
                                    positionXListener );
                              ivPositionXEdit.
                    setOnClickListener( positionXListener );

                  tvPositionX.setText((int)    roundTo
                (layerCopy.posX, 0) + " px");

 }

        /**
         * Same as the X row, but for posY.
         */
        void updatePositionYViews() {
                 PositionYClickListener positionYListener = new
                                 PositionYClickListener       (this);
 
                              tvPositionY.setOnClickListener
           ( positionYListener );
                              ivPositionYEdit.setOnClickListener
                ( positionYListener );

                 tvPositionY. setText((int)    roundTo(layerCopy.posY, 0) +  " px");

 }
}
