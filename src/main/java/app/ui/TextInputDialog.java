/*
 * Base for modal dialogs built entirely in a constructor: a message dialog with one or two
 * buttons, a numeric input and a text input. Each constructor sets up its layout, fills the title,
 * message and button labels, and wires the positive view to PositiveClickListener and the negative
 * view to CancelDialogListener. It then shows the dialog. The input constructors keep editText so
 * getText can read the entered value, and subclasses implement onResult.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

public abstract 
       class    TextInputDialog {
    
                 /**
                  * Reads the current input; editText is assigned only by the numeric and text
                  * constructors.
                  */
                 public String getText(){return
    editText.getText().toString();}            EditText editText;
    
    
    public TextInputDialog(
            
        Context    ctx,
        int        resId,
        String     title,
        String     message,
        String     ok,
        String     cancel) {
        // An empty cancel label selects one-button mode, so cancel must not be null. When resId is
        // R.layout.dialog, a 120-character message switches to dialog_noscroll, while a
        // 600-character message keeps the scrolling layout. Any other layout is used as given.
        boolean simple = cancel.equals("");
        /* If message is short, use the layout without scrolling */
        if (resId == R.layout.dialog && message.length() <500)
              resId   = R.layout.dialog_noscroll;
    
        final Dialog dialog = //creating dialog 
        new   Dialog(ctx);
        dialog.requestWindowFeature
        (Window.FEATURE_NO_TITLE);
        dialog.setContentView(resId);
        dialog.setCancelable (true );
        
        TextView tvTitle   //fill title
            = (TextView)
            dialog.findViewById(
                    R.id.dialogTitle);
        
        // Title and message views may be absent from the layout passed in, so they are filled only
        // when found.
        if (tvTitle!=null)
            tvTitle.setText(title   );
        
        TextView tvMessage      //fill message
       = (TextView)
                  dialog.findViewById(
                          R.id.dialogText);
              
        if (tvMessage!=null)
              tvMessage.setText(message);
              
        
        
        // Any layout passed here must contain positiveButton and negativeButton, because both are
        // used without a null check.
        TextView tvOk        //positive button
        = (TextView)
            dialog.findViewById(R.id.positiveButton);
        tvOk.setText(ok);
        tvOk.setOnClickListener(
                new PositiveClickListener(this, dialog));
        
        // oneButton is optional; when present, it gets the same positive listener, so either OK
        // view gives the same result.
        TextView tvSimpleOk        //single button
               = (TextView)
               dialog.findViewById(R.id.oneButton);
       if    ( tvSimpleOk!=null)
              tvSimpleOk .setText(ok);
       if    ( tvSimpleOk!=null)
              tvSimpleOk .setOnClickListener
              (new PositiveClickListener(this, dialog));
              
        
        
        TextView tvCancel //negative button
        = (TextView)
            dialog.findViewById(R.id.negativeButton);
        tvCancel.setText(cancel);
        tvCancel.setOnClickListener(
                new CancelDialogListener(this, dialog));
        
        // Simple mode shows oneButton and hides twoButtons, so the layout must contain both.
        // Otherwise twoButtons must exist, and oneButton is hidden if present.
        if (simple) {
        
        dialog.findViewById(
                R.id.oneButton)
                .setVisibility(View.VISIBLE);
        
        dialog.findViewById(
                R.id.twoButtons)
                .setVisibility(View.GONE);
        }
        
        else {
            
            if (tvSimpleOk != null)
       
               tvSimpleOk .setVisibility(View.GONE);
        
           dialog
        .findViewById (R.id.twoButtons)
        .setVisibility(View.VISIBLE);
            
            
        }
       
    dialog.show();
    
    }                
    
    public abstract void onResult(boolean yes);
    
    /**
     * Numeric input in dialog_input_text, prefilled with number.
     */
    public TextInputDialog(       // numeric input
            
        final Context     ctx,         //context
        String     title,
        String     message,
        String     ok,
        String     cancel,
        double     number) {
        
        
        final Dialog dialog = //creating dialog 
        new   Dialog(ctx);
        dialog.requestWindowFeature
        (Window.FEATURE_NO_TITLE);
        dialog.setContentView
        (R.layout.dialog_input_text);
        dialog.setCancelable(true);
        
        TextView tvTitle   //fill title
            = (TextView)
            dialog.findViewById(
                    R.id.dialogTitle);
              tvTitle.setText
              (title);
        
        TextView tvMessage      //fill message
        = (TextView)
                  dialog.findViewById(
                          R.id.dialogText);
              tvMessage.setText
              (message);
        
        TextView tvOk        //positive button
        = (TextView)
            dialog.findViewById(R.id.positiveButton);
        tvOk.setText(ok);
        tvOk.setOnClickListener(
                new PositiveClickListener(this, dialog));
        
        TextView tvCancel //negative button
        = (TextView)
            dialog.findViewById(R.id.negativeButton);
        tvCancel.setText(cancel);
        tvCancel.setOnClickListener(
                new CancelDialogListener(this, dialog));
        
        // Kept in the field for getText. The check compares number with its int cast: 3.0 shows as
        // "3" and 2.5 as "2.5". A value beyond int range differs from its cast, so it keeps the
        // decimal form.
        editText  //setting initial value 
        =  (EditText) dialog.findViewById(R.id.etText);
        
        // whole numbers are shown without a decimal part
        editText.setText
        ("" + ((int ) number == number?
               ("" + (int)number)
        :      ("" +        number)));
        
        // Signed decimal input lets the keyboard enter values such as -12.5.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER
                         |    InputType.TYPE_NUMBER_FLAG_DECIMAL
                         |    InputType.TYPE_NUMBER_FLAG_SIGNED);
        
        
        // The clear icon is wired to a ClearTextClickListener for this dialog.
        View ivClear = dialog
                                  .findViewById
                  (R.id.clearText);
        
                    ivClear.setOnClickListener
        (new ClearTextClickListener(this));

        // Focus is requested after show, so the input field holds focus once the dialog is up.
        dialog.show();
        editText.requestFocus();
        
    }
    
    /**
     * Text input with the same layout and buttons as the numeric constructor, but the field starts
     * with text and keeps the layout's own input type.
     */
    public TextInputDialog(       // text input
            
            final Context     ctx,         //context
            String     title,
            String     message,
            String     ok,
            String     cancel,
            String     text) {
    
    
    final Dialog dialog = //creating dialog 
            new   Dialog(ctx);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_input_text);
    dialog.setCancelable(true);
    
    TextView tvTitle    //fill title
            = (TextView)
            dialog.findViewById(R.id.dialogTitle);
    tvTitle.setText(title);
    
    TextView tvMessage      //fill message
            = (TextView)
            dialog.findViewById(R.id.dialogText);
    tvMessage.setText(message);
    
    TextView tvOk        //positive button
            = (TextView)
            dialog.findViewById(R.id.positiveButton);
    tvOk.setText(ok);
    tvOk.setOnClickListener(
            new PositiveClickListener(this, dialog));
    
    TextView tvCancel //negative button
            = (TextView)
            dialog.findViewById(R.id.negativeButton);
    tvCancel.setText(cancel);
    tvCancel.setOnClickListener(
            new CancelDialogListener(this, dialog));
    
    editText  //setting initial value
            =  (EditText) dialog.findViewById(R.id.etText);
    
    editText.setText(text);
    
    
    View ivClear = dialog
            .findViewById
  (R.id.clearText);
  
  ivClear.setOnClickListener
  (new ClearTextClickListener(this));
  
  dialog.show();
  editText.requestFocus();
  
  }
    
}
