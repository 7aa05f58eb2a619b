/*
 * Builds and shows the size dialog in its constructor and shows the current size in the chosen
 * unit. Every conversion between pixels and the shown numbers goes through pixelsPerUnit, which
 * reads the unit and dpi fields. Both fields change while the dialog is open: the unit spinner
 * rewrites the fields in the new unit, and OK first reads dpi back from its field. OK validates,
 * dismisses, then calls onResolutionChosen followed by onApply. Cancel only dismisses, and back or
 * an outside tap reaches neither callback.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oblazo.multilayerphoto.R;

/**
 * Asks for a width and height in pixels, inches or millimetres (unit 1, 2 or 3) at a dpi. With
 * "keep aspect" the height follows the width in the original proportions. OK reports the size in
 * pixels with the unit and dpi shown.
 */
public abstract class ResolutionDialog {

    /**
     * Spinner labels in order; position p means unit p + 1.
     */
    static final String[] UNITS = {"px", "in", "mm"};

    final EditText etWidth, etHeight;
    int unit;
    double dpi;

    public ResolutionDialog(Context ctx, final int origW, final int origH, int curW, int curH, int unit, double dpi) {
        // Out-of-range units fall back to 1 (pixels), so setSelection(unit - 1) stays within the
        // three entries.
        this.unit = unit < 1 || unit > 3 ? 1 : unit;
        this.dpi = dpi;
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_resolution);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.dialogTitle)).setText(ctx.getString(R.string.resolution));
        etWidth = (EditText) dialog.findViewById(R.id.etWidth);
        etHeight = (EditText) dialog.findViewById(R.id.etHeight);
        final EditText etDpi = (EditText) dialog.findViewById(R.id.etDpi);
        etDpi.setText(format(dpi));
        // Needs unit and dpi set first, because showSize converts through pixelsPerUnit.
        showSize(curW, curH);

        final CheckBox cbKeepAspect = (CheckBox) dialog.findViewById(R.id.cbKeepAspect);
        // A checked box greys out the height, and OK then works out the height from the width
        // instead of reading it.
        cbKeepAspect.setOnCheckedChangeListener((b, checked) -> etHeight.setEnabled(!checked));

        Spinner spUnit = (Spinner) dialog.findViewById(R.id.spUnit);
        spUnit.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, UNITS));
        spUnit.setSelection(this.unit - 1);
        spUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The numbers shown are converted into the newly chosen unit.
                if (position + 1 == ResolutionDialog.this.unit) return;
                // Both sizes are read in pixels under the old unit before the unit changes. For
                // example, 2 in at 300 dpi becomes 600 px and then shows as 50.8 mm.
                try {
                    int w = toPixels(etWidth), h = toPixels(etHeight);
                    ResolutionDialog.this.unit = position + 1;
                    showSize(w, h);
                } catch (NumberFormatException e) {
                    // Text that cannot be parsed is left as typed but is read in the new unit from
                    // now on.
                    ResolutionDialog.this.unit = position + 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dialog.findViewById(R.id.negativeButton).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.positiveButton).setOnClickListener(v -> {
            int w, h;
            try {
                // Stored before the sizes are converted, so toPixels uses the typed dpi. The new
                // value stays stored even if a later check fails.
                this.dpi = Double.parseDouble(etDpi.getText().toString());
                w = toPixels(etWidth);
                // With an original of 4000x3000 and a width of 800 px, the height is round(800 *
                // 3000 / 4000) = 600.
                h = cbKeepAspect.isChecked() ? (int) Math.round((double) w * origH / origW) : toPixels(etHeight);
                // Zero or negative values go through the same toast as text that cannot be parsed,
                // and the dialog stays open.
                if (w < 1 || h < 1 || this.dpi <= 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                Toast.makeText(ctx, ctx.getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
                return;
            }
            // Closed before the callbacks, so they run with the dialog already gone.
            dialog.dismiss();
            onResolutionChosen(w, h, this.unit, this.dpi);
            onApply();
        });
        dialog.show();
    }

    double pixelsPerUnit() {
        // Pixels per unit: 1 for px, dpi for inches, dpi / 25.4 for mm. At 254 dpi, one millimetre
        // is 10 px.
        return unit == 2 ? dpi : unit == 3 ? dpi / 25.4 : 1;
    }

    void showSize(int w, int h) {
        // Divides pixels into the current unit; 600 px at 300 dpi in inches shows as 2.
        etWidth.setText(format(w / pixelsPerUnit()));
        etHeight.setText(format(h / pixelsPerUnit()));
    }

    int toPixels(EditText et) {
        // Throws NumberFormatException on text that is not a number, and every caller catches it.
        // For example, 2.5 mm at 254 dpi gives round(25) = 25 px.
        return (int) Math.round(Double.parseDouble(et.getText().toString()) * pixelsPerUnit());
    }

    static String format(double value) {
        // Rounds to two decimals and drops a zero fraction: 2.0 shows as "2", and 12.3456 shows as
        // "12.35".
        double rounded = Math.round(value * 100) / 100.0;
        return rounded == (int) rounded ? String.valueOf((int) rounded) : String.valueOf(rounded);
    }

    public abstract void onResolutionChosen(int width, int height, int unit, double dpi);

    public abstract void onApply();
}
