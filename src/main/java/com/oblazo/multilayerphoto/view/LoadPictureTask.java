/*
 * Background task for the picture load, rotate, crop and save screen. It loads the source path
 * into the crop view off the UI thread. On finish it either shows a toast and exits when no bitmap
 * resulted, or binds the scale and rotate seek bars and sets the screen up according to AppState's
 * mode.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.view.View;

import app.layers.AppState;
import app.packs.BackgroundWorker;
import com.oblazo.multilayerphoto.R;

class LoadPictureTask extends BackgroundWorker
{
    final PictureLoadRotateCropSaveScreen screen;

    LoadPictureTask(PictureLoadRotateCropSaveScreen screen, Context context, String progressLabel)
    {
        super(context, progressLabel);

        this.screen = screen;
    }

    @Override
    public Integer runInBackground()
    {
        screen.cropView.loadImage(PictureLoadRotateCropSaveScreen.sourcePath);

        return 1;
    }

    @Override
    public void onFinished(Integer result)
    {
        // A null source bitmap is the only failure test; runInBackground's result is not checked.
        if(screen.cropView.sourceBitmap == null)
        {
            screen.showToast(screen.getString(R.string.could_not_load_picture));

            screen.exitScreen();

            return;
        }

        screen.bindScaleSeekBar();
        screen.bindRotateSeekBar();

        switch(AppState.getMode())
        {
            // Mode 11 takes its setup from initFromParams instead of choosing an aspect.
            case 11:
            {
                screen.initFromParams();

                break;
            }
            // Mode 1002 marks the crop as modified, hides the rotate row and the proportional
            // option, and forces the 1:1 aspect.
            case 1002:
            {
                screen.cropView.modified = true;
                screen.findViewById(R.id.llRotate).setVisibility(View.GONE);
                screen.findViewById(R.id.mItemAspectProportional).setVisibility(View.GONE);
                screen.selectAspect(screen.findViewById(R.id.mItemAspect1_1));

                break;
            }
            default:
            {
                int maxDimension = Math.max(
                        screen.cropView.sourceBitmap.getWidth(), screen.cropView.sourceBitmap.getHeight());

                // maxSize is capped only for premium users or when the stored max is one of the
                // five listed sizes; otherwise it keeps its current value. Example: a max of 1920
                // and a 4000 by 3000 bitmap give 1920.
                if(AppState.isPremium
                        ||
                        (AppState.maxPictureSize == 800)
                        ||
                        (AppState.maxPictureSize == 1200)
                        ||
                        (AppState.maxPictureSize == 1920)
                        ||
                        (AppState.maxPictureSize == 2560)
                        ||
                        (AppState.maxPictureSize == 3840))
                    screen.maxSize = Math.min(AppState.maxPictureSize, maxDimension);

                screen.selectAspect(screen.findViewById(R.id.mItemAspectProportional));

                break;
            }
        }

    }
}
