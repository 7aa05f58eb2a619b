package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.packs.TextStyle;

/**
 * Edits the linear gradient of a text style in place: up to five colour slots, fewer/more colours,
 * direction, and a preview. OK closes the dialog and hands the style to saveGradient.
 */
public abstract class GradientEditor {

    final Context context;
    final TextStyle style;
    final Dialog dialog;
    final ImageView preview;
    final View[] slots = new View[5];

    public GradientEditor(Context context, TextStyle style) {
        this.context = context;
        this.style = style;
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.FIT_XY);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (64 * dp)));

        LinearLayout slotRow = new LinearLayout(context);
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new View(context);
            slots[i].setOnClickListener(new GradientColorSlot(this, i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (40 * dp), 1);
            lp.setMargins((int) (4 * dp), (int) (4 * dp), (int) (4 * dp), (int) (4 * dp));
            slotRow.addView(slots[i], lp);
        }
        root.addView(slotRow);

        LinearLayout buttonRow = new LinearLayout(context);
        addButton(buttonRow, "-", new DecrementClickListener(this));
        addButton(buttonRow, "+", new IncrementClickListener(this));
        addButton(buttonRow, "\u21bb", new RotateGradientClickListener(this));
        addButton(buttonRow, context.getString(android.R.string.ok), new DismissAndApplyListener(this));
        root.addView(buttonRow);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        refresh();
        dialog.show();
        onStart();
    }

    private void addButton(LinearLayout row, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Redraws the preview and shows the first gradientColorsCount slots in their colours.
     */
    void refresh() {
        preview.setImageBitmap(style.createGradientBitmap());
        for (int i = 0; i < slots.length; i++) {
            slots[i].setBackgroundColor(style.gradientColors[i]);
            slots[i].setVisibility(i < style.gradientColorsCount ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Runs once the dialog is on screen.
     */
    public abstract void onStart();

    public abstract void saveGradient(TextStyle style);
}
