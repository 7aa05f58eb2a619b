package app.ui;

import app.colorpicker.ColorPickListener;

class ColorPickerListener implements ColorPickListener {
    
    final GradientColorSlot owner;
    
    ColorPickerListener(GradientColorSlot owner) {this.owner = owner;}
    
    @Override
    public void onColorPicked(yuku.ambilwarna.l_2 dialog, int color) {
        
        // Stores the picked color in this slot's index, which must be within gradientColors, then
        // redraws.
        owner.owner.style.gradientColors[owner.index] = color;
        owner.owner.refresh();
        
    }

    /**
     * Cancelling the picker leaves the colors unchanged.
     */
    @Override
   public void onCancel(yuku.ambilwarna.l_2 dialog         ) {}

}
