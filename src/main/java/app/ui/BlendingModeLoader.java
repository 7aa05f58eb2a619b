package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.Layer;
import app.packs.BitmapUtils;
import app.packs.CollageLayout;

/**
 * Fills the blend-mode spinner and the clipping-mask list of a shown LayerPropertiesDialog, and
 * stores the chosen blend mode in layerCopy. The masks offered are none (""), every shape layer
 * ("S-<layer id>") and every cell of the document's collage layout ("CT-<cell index>").
 */
class BlendingModeLoader implements AdapterView.OnItemSelectedListener {
    
    final LayerPropertiesDialog owner;
    
    /**
     * The int argument is not read.
     */
    BlendingModeLoader(LayerPropertiesDialog owner, int _unused_, Layer layer) {
        this.owner = owner;
        
        Spinner spinner = (Spinner) owner.dialog.findViewById(R.id.spinBlendingMode);
        spinner.setAdapter(new IconSpinnerAdapter(owner, owner.dialog.getContext(), R.layout.spinner_item_with_icon_and_text, Layer.BLEND_MODE_NAMES, Layer.BLEND_MODE_ICONS));
        spinner.setSelection(layer.blendMode);
        spinner.setOnItemSelectedListener(this);
        
        owner.addClippingMaskItem("", BitmapUtils.createFilledBitmap(96, 96, Color.TRANSPARENT));
        for (Layer shapeLayer : AppState.document.getLayers()) {
            if (shapeLayer.type == 3) {
                owner.addClippingMaskItem("S-" + shapeLayer.layerId, shapeLayer.renderShape());
            }
        }
        // Cell thumbnails come from the layout scaled so its longer side is 96 px.
        Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
        CollageLayout layout = AppState.document.buildClipping(96f / Math.max(background.getWidth(), background.getHeight()));
        for (int i = 0; i < layout.cells.size(); i++) {
            owner.addClippingMaskItem("CT-" + i, layout.renderHighlight(i));
        }
        owner.highlightSelectedMask();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        owner.layerCopy.blendMode = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    
}
