/*
 * Stores the chosen spinner position directly as the group of the owner's working layer copy, with
 * no range check; clearing the selection changes nothing.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner position is the group: 0 none, 1 to 9 for G1 to G9.
 */
class GroupSelectListener implements AdapterView.OnItemSelectedListener {
    
    final LayerPropertiesDialog owner;
    
    GroupSelectListener(LayerPropertiesDialog owner) {this.owner = owner;}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The copy is changed, not the live layer, so the choice only counts once the owner
        // applies it.
        owner.layerCopy.group = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    
}
