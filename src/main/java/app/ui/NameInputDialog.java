/*
 * On OK, stores the entered text unchanged as the name of the owner's layer copy and refreshes the
 * name views. An empty entry gives an empty name, and cancel leaves the copy untouched.
 */
package app.ui;

import android.content.Context;

/**
 * Text entry for the layer name.
 */
class NameInputDialog extends TextInputDialog {
    
    final LayerPropertiesDialog owner;
    
    NameInputDialog(LayerPropertiesDialog owner, Context ctx, String title, String message, String ok, String cancel, String name) {
        super(ctx, title, message, ok, cancel, name);
        this.owner = owner;
    }

    @Override
    public void onResult(boolean yes) {
        if (yes) {
            owner.layerCopy.name = getText();
            owner.updateNameViews(true);
        }
    }
    
}
