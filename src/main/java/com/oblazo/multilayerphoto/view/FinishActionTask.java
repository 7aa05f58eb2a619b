package com.oblazo.multilayerphoto.view;

import app.layers.AppState;
import app.layers2.LayerParams;

class FinishActionTask
        extends ProcessingGate
{
    FinishActionTask(
            FinishScreen s
    )
    {
        super(s);
    }

    void onReady()
    {
        // The base constructor may call this before a field of this class is set, so the screen
        // comes from the base's field.
        FinishScreen finishScreen = (FinishScreen) screen;
        finishScreen.refreshImage();

        LayerParams params = AppState.getParams();

        // Type 2101 exports and 2100 saves. An empty filePath skips the write.
        switch (params.getType())
        {
            case 2101:
                if (!params.getString("filePath").equals(""))
                    finishScreen.exportImage(params.getString("filePath"));
                break;
            case 2100:
                if (!params.getString("filePath").equals(""))
                    finishScreen.saveImage(params.getString("filePath"));
                break;
        }

        // The state always returns to 2000, even when nothing was written.
        AppState.setMode(2000);
        AppState.saveState(finishScreen);
    }
}
