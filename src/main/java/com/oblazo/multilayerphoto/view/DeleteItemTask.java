/*
 * Deletes a file item off the UI thread, then relists its directory or reports an error. The item
 * is reached through a chain of owners: this task's DeleteConfirmTask, that task's owner holding
 * item, and one level higher the object whose screen lists directories and shows toasts.
 * runInBackground yields 1 or 0, and onFinished branches on that value.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.packs.BackgroundWorker;
import com.oblazo.multilayerphoto.R;

class DeleteItemTask extends BackgroundWorker
{
    /**
     * Confirmation step that started this task; both the item and the screen are reached through
     * it.
     */
    final DeleteConfirmTask owner;

    String path;

    DeleteItemTask(DeleteConfirmTask owner, Context context, String progressLabel)
    {
        super(context, progressLabel);

        this.owner = owner;

        // The directory is captured before deletion so it can be relisted after the file is gone.
        path = owner.owner.item.getParent();
    }

    @Override
    public Integer runInBackground()
    {
        try
        {
            // An exception becomes result 0.
            owner.owner.item.delete();

            return 1;
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    @Override
    public void onFinished(Integer result)
    {
        // Only 1 relists the directory. Any other result shows the generic error.
        if(result == 1)
        {
            // Uses the parent captured in the constructor, because the item no longer exists at
            // this point.
            owner.owner.owner.screen.listDirectory(path);
        }
        else
            owner.owner.owner.screen.showToast(owner.owner.owner.screen.getString(R.string.generic_error));
    }
}
