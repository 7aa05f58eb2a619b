package app.ui;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;

/**
 * Numeric entry for the layer's angle. Non-numbers show a toast.
 */
class AngleInputDialog extends TextInputDialog {
    
    final LayerPropertiesDialog owner;
    
    AngleInputDialog(LayerPropertiesDialog owner, Context ctx, String title, String message, String ok, String cancel, double value) {
        super(ctx, title, message, ok, cancel, value);
        this.owner = owner;
    }

    @Override
    public void onResult(boolean yes) {
        if (!yes) return;
        try {
            double value = Double.parseDouble(getText());
            owner.layerCopy.angle = value;
            owner.updateAngleViews();
        } catch (Exception e) {
            AppState.getActivity().showToast(AppState.getString(R.string.invalid_value));
        }
    }
    
}
