package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.layers2.Layer;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;

class ImportImageTask extends BackgroundWorker
{
    final MainEditScreen editScreen;
    ImportImageTask(MainEditScreen editScreen, Context context, String message)
    {
        super(context, message);
        this.editScreen = editScreen;
    }
    @Override
    public Integer runInBackground()
    {
        // An empty filePath imports nothing and returns 0, yet onFinished still resets to the
        // main menu.
        String filePath = AppState.getParams().getString("filePath");
        if(!filePath.equals(""))
        {
            Bitmap bitmap = BitmapUtils.decodeSampled(filePath, 1); LayerOps.setLayerBitmap(bitmap);

            Layer layer = AppState.document.getCurrentLayer();
            // Unit and dpi are copied from the params onto the new layer image.
            layer.unit = AppState.getParams().getInt("unit"); layer.dpi = AppState.getParams().getDouble("dpi");
            // The selection mask is reset only when the replaced layer is the background.
            if(AppState.document.getCurrentLayer().isBackground()) AppState.selectionMask.create();

            // The history push and the change notification both run inside runInBackground, not in
            // onFinished.
            HistoryManager.push(editScreen.getString(R.string.change_image), true);

            AppState.markModified();

            return 1;
        }
        return 0;
    }
    @Override
    public void onFinished(Integer result)
    {
        editScreen.resetToMain();
    }
}
