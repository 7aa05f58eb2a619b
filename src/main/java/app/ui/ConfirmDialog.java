/*
 * Base for yes/no confirmation prompts: the constructor opens a YesNoDialog with the given text,
 * titled with the are_you_sure string and labeled with the yes and no strings, and subclasses
 * supply onConfirm.
 */
package app.ui;

import com.oblazo.multilayerphoto.R;
import com.oblazo.multilayerphoto.view.Screen;

public abstract class ConfirmDialog {

        public        ConfirmDialog (
                
                final Screen owner,
                final String text) {
            
            // screen is set before the YesNoDialog is built, and the YesNoDialog receives this
            // object.
            screen = owner;
            new YesNoDialog(this, owner.context, R.layout.dialog, owner.getString(R.string.are_you_sure),
                      text,        owner.getString(R.string.yes),
                           owner.getString(R.string.no), owner);
            
        }
        
        public abstract void onConfirm();
    
        final Screen screen;
    
    }
