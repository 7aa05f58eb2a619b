/*
 * Stores a color confirmed in the picker into the owner's gradientColors at this slot's index and
 * then refreshes the owner; a cancel leaves the color unchanged.
 */
package app.ui;

import yuku.ambilwarna.AmbilWarnaDialog;

class ColorPickerListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
    
    final GradientColorSlot owner;
    
    ColorPickerListener(GradientColorSlot owner) {this.owner = owner;}
    
    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        
        owner.owner.style.gradientColors[owner.index] = color;
        owner.owner.refresh();
        
    }

    @Override
   public void onCancel(AmbilWarnaDialog dialog         ) {}

}
