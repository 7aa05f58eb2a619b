package app.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.packs.ViewUtils;

/**
 * Lists the premium products with their prices. A tap closes the list and reports the product;
 * back or an outside tap reports a cancel.
 */
public abstract class ClassificationErrorListener {

    public ClassificationErrorListener() {
        Context ctx = AppState.getContext();
        final ProductCancelAwareDialog dialog = new ProductCancelAwareDialog(this, ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.dialogTitle)).setText(ctx.getString(R.string.app_name));
        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.llList);
        for (final String productId : AppState.productIds) {
            View vItem = ViewUtils.inflate(ctx, R.layout.dialog_list__item);
            ll.addView(vItem);
            String price = AppState.billingHelper == null ? "" : AppState.billingHelper.getPrice(productId);
            ((TextView) vItem.findViewById(R.id.tvText)).setText(productId + "  " + price);
            vItem.setOnClickListener(v -> {
                dialog.dismiss();
                onProductSelected(productId);
            });
        }
        dialog.show();
    }

    public abstract void onProductSelected(String productId);

    public abstract void onCancel();
}
