/*
 * Reads an SVG file in the background. On success the editor adds it as a vector layer and returns
 * to its main state; otherwise a generic error toast is shown.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.LayerOps;
import app.packs.BackgroundWorker;
import app.packs.FileUtils;

class LoadSvgTask
extends BackgroundWorker
{
	LoadSvgTask(final MainEditScreen screen, Context context, String message, String path)
	{
		super(context, message);
		this.screen = screen;
		this.path = path;
	}

	final MainEditScreen screen;
	final String path;

	@Override
	public Integer runInBackground()
	{
		// The text is held on the screen, not the task, so onFinished can read it.
		screen.svgText = FileUtils.readFile(path);
		// Result 1 means content was read; onFinished passes it to addVector only then, otherwise
		// shows an error toast.
		return screen.svgText != null ? 1 : 0;
	}

	@Override
	public void onFinished(Integer result)
	{
		if (result == 1)
		{
			LayerOps.addVector(screen.svgText);
			screen.resetToMain();
		}
		else
		{
			screen.showToast(screen.getString(R.string.generic_error));
		}
	}
}
