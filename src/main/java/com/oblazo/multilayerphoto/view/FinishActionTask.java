package com.oblazo.multilayerphoto.view;

import app.layers.AppState;
import app.layers2.LayerParams;

class FinishActionTask
        extends ProcessingGate
{
    private final FinishScreen screen3;

    FinishActionTask(
            FinishScreen s
    )
    {
        super(s);
        screen3 = s;
    }

    void onReady()
    {
        screen3.refreshImage();

        LayerParams params = AppState.getParams();

        // Type 2101 exports and 2100 saves. An empty filePath skips the write.
        switch (params.getType())
        {
            case 2101:
                if (!params.getString("filePath").equals(""))
                    screen3.exportImage(params.getString("filePath"));
                break;
            case 2100:
                if (!params.getString("filePath").equals(""))
                    screen3.saveImage(params.getString("filePath"));
                break;
        }

        // The state always returns to 2000, even when nothing was written.
        AppState.setState(2000);
        AppState.applyState();
    }
}
