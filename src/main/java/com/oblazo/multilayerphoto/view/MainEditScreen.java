/*
 * Runs the main photo editor screen. It switches among numbered editing modes, and for each one it
 * sets the title, the action-bar menu and a foot-menu panel, then routes taps and menu items to
 * layer operations, dialogs and background tasks. State is shared through AppState: the layer
 * document, the current mode, and a LayerParams map that tool widgets write into and photoView
 * reads when it redraws. Handlers that change layers push an undo entry through HistoryManager,
 * mark the document modified and invalidate photoView. switchMode is the hub, and exitScreen steps
 * back to mode 1 or 201 before it leaves the screen.
 */
package com.oblazo.multilayerphoto.view;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.layers2.Layer;
import app.layers2.LayerDocument;
import app.layers2.LayerParams;
import app.packs.BitmapUtils;
import app.packs.DialogTask;
import app.packs.CollageLayout;
import app.packs.ColorFilters;
import app.packs.FileUtils;
import app.packs.FrameDecorator;
import app.packs.JsonWrapper;
import app.packs.LayerRenderer;
import app.packs.PackItem;
import app.packs.PackManager;
import app.packs.Shape;
import app.packs.ViewUtils;
import yuku.ambilwarna.AmbilWarnaDialog;

import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds per-screen tool state: warp grid, perspective corners, saved slider baselines and the
 * running preview task. Document data itself lives in AppState, so this screen can be rebuilt
 * without losing the layers.
 */
public class MainEditScreen extends Screen {

    /**
     * Canvas view that paints the document. Methods here write its public fields (overlayBitmap,
     * overlayState, overlayMode, touchDisabled, layerRenderer) directly and call invalidate after
     * every param change so the next frame reads the new values.
     */
    public SuperImageViewML photoView;
    /**
     * Shows the tool panel for a mode. showFootMenu takes a panel number, and switchFootMenu is
     * used for the layer-type menus 1, 101, 301 and 401 and for selection menu 201.
     */
    FootMenuController footMenus;
    /**
     * Registered in onCreate and launched from the add-SVG menu item; the result callback copies
     * the chosen file and starts the SVG import.
     */
    private ActivityResultLauncher<Intent> svgPicker;

    /**
     * Pack chosen in the filter or frame pack list. refreshBottomOptions reads it for param types
     * 6 and 9 and must find it set there; exitScreen clears it when leaving a tool mode.
     */
    public PackManager selectedPack;
    boolean previewRunning = false;
    String svgText = null;
    /**
     * savedScale, savedRotation and rotateProgress are written together by setupRotateSliders: the
     * layer's scaleX and angle at the moment the sliders are recentred, and the rotate slider's
     * centre of 180.
     */
    double savedScale;
    double savedRotation;
    int rotateProgress;
    /**
     * Tone band picked for the shadows/midtones/highlights selection: 0 shadows, 1 midtones, 2
     * highlights. setShadowMidHighlight sets it just before it starts the threshold task.
     */
    int toneRange = 0;
    /**
     * Opaque bounds of the selection mask, set by setupFromRectEditor. updateWarpGrid dereferences
     * it to label the from-rectangle, so it has to be set before that method runs.
     */
    Rect fromRect = null;
    /**
     * Flat mesh of vertex coordinates: even indices are x, odd indices are y. setWarpMode fills it
     * in thumbnail pixels; updateWarpGrid fills it shifted into the current bounds.
     */
    float[] gridPoints;
    /**
     * Elasticity factor for warping. Only the exact value 1.0 shows the elastic toggle fully
     * opaque; any other value dims it to 0.33.
     */
    float elasticScale = 1;
    /**
     * Holds the warp type value taken from BitmapUtils.WARP_TYPES, not its list index, and stays
     * -1 until setWarpMode first runs.
     */
    int warpMode = -1;
    /**
     * moreOptionsOpen and curvedTextOptionsOpen track whether the text menu's extra panels are
     * expanded; setupTextMenu resets both to false and hides the panels to match.
     */
    boolean moreOptionsOpen = false;
    boolean curvedTextOptionsOpen = false;
    /**
     * At most one brush preview task is kept here. refreshBottomOptions cancels and drops the
     * previous one before it starts a new one, and exitScreen cancels it on leaving.
     */
    public DialogTask cancelableTask = null;
    /**
     * Toggle states for the half-image buttons. Each tap flips its flag and picks the opposite
     * half, so the first tap selects the left or top half.
     */
    boolean halfLeftFlipped = false, halfTopFlipped = false;
    /**
     * Four corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left, in
     * layer thumbnail pixels. setPerspectiveMode resets them to the full rectangle and
     * setPerspectiveParam moves them.
     */
    float[] perspectiveCorners = new float[] {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Parallel to tabContentIds: position i in both arrays is the same colour-adjust channel, and
     * onClickedView maps the tab views to indices 0 to 7 in this same order, so the arrays must
     * stay aligned and of equal length.
     */
    static final int[] tabIds = {R.id.tvTab_brightness, R.id.tvTab_contrast, R.id.tvTab_red, R.id.tvTab_green, R.id.tvTab_blue, R.id.tvTab_hue, R.id.tvTab_saturation, R.id.tvTab_temperature};
    static final int[] tabContentIds = {R.id.tr_brightness, R.id.tr_contrast, R.id.tr_red, R.id.tr_green, R.id.tr_blue, R.id.tr_hue, R.id.tr_saturation, R.id.tr_temperature};

    /**
     * Highlights the chosen curved-text icon and shows the matching slider rows. "arc" and "flag"
     * show both V and H rows, "circle" shows only the first row, relabelled R. A mode outside the
     * four names changes no icons but is still stored. mode must not be null, since equals is
     * called on it.
     */
    void selectCurvedTextMode(String mode) {
        if(mode.equals("no")) {
            findViewById(R.id.ivCurvedTextNo).setAlpha(1.0f);
            findViewById(R.id.ivCurvedTextArc).setAlpha(0.33f);
            findViewById(R.id.ivCurvedTextCircle).setAlpha(0.33f);
            findViewById(R.id.ivCurvedTextFlag).setAlpha(0.33f);

            // Hiding the whole options block is enough here; the visibility of trV and trH is left
            // as the last mode set it and is fixed again when another mode is chosen.
            ViewUtils.setVisible(findViewById(R.id.llHVoptions), false);
        }

        if(mode.equals("arc")) {
            findViewById(R.id.ivCurvedTextNo).setAlpha(0.33f);
            findViewById(R.id.ivCurvedTextArc).setAlpha(1.0f);
            findViewById(R.id.ivCurvedTextCircle).setAlpha(0.33f);
            findViewById(R.id.ivCurvedTextFlag).setAlpha(0.33f);

            ViewUtils.setVisible(findViewById(R.id.llHVoptions), true);
            ViewUtils.setVisible(findViewById(R.id.trV), true);
            ViewUtils.setVisible(findViewById(R.id.trH), true);

            ((TextView) findViewById(R.id.tvV)).setText("V");
        }

        if(mode.equals("circle")) {
            findViewById(R.id.ivCurvedTextNo).setAlpha(0.33f);
            findViewById(R.id.ivCurvedTextArc).setAlpha(0.33f);
            findViewById(R.id.ivCurvedTextCircle).setAlpha(1.0f);
            findViewById(R.id.ivCurvedTextFlag).setAlpha(0.33f);

            ViewUtils.setVisible(findViewById(R.id.llHVoptions), true);
            ViewUtils.setVisible(findViewById(R.id.trV), true);
            ViewUtils.setVisible(findViewById(R.id.trH), false);

            ((TextView) findViewById(R.id.tvV)).setText("R");
        }

        if(mode.equals("flag")) {
            findViewById(R.id.ivCurvedTextNo).setAlpha(0.33f);
            findViewById(R.id.ivCurvedTextArc).setAlpha(0.33f);
            findViewById(R.id.ivCurvedTextCircle).setAlpha(0.33f);
            findViewById(R.id.ivCurvedTextFlag).setAlpha(1.0f);

            ViewUtils.setVisible(findViewById(R.id.llHVoptions), true);
            ViewUtils.setVisible(findViewById(R.id.trV), true);
            ViewUtils.setVisible(findViewById(R.id.trH), true);

            ((TextView) findViewById(R.id.tvV)).setText("V");
        }

        // Stored after the UI update so the next redraw of photoView reads the new mode from
        // params.
        AppState.getParams().putString("curved_text_mode", mode);
        photoView.invalidate();
    }

    /**
     * Animates the layer list to translationX 0, its resting place, over 200 ms. Starting from the
     * current translation means a call during an earlier slide just redirects it.
     */
    public void slideLayersIn() {
        View llLayersContainer = findViewById(R.id.llLayersContainer);
        ObjectAnimator animator = ObjectAnimator.ofFloat(llLayersContainer, View.TRANSLATION_X, 0);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Slides the list right by its own width so it sits just off screen. getWidth is read at call
     * time, so before the first layout pass the distance is 0 and the list does not move.
     */
    public void slideLayersOut() {
        View llLayersContainer = findViewById(R.id.llLayersContainer);
        ObjectAnimator animator = ObjectAnimator.ofFloat(llLayersContainer, View.TRANSLATION_X, llLayersContainer.getWidth());
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Index -1 means "no tabs": the tab strip is hidden and all eight content rows are shown at
     * once. Any other index shows the strip and only that row. The index is stored before the
     * views change, so a view that cannot be found leaves AppState.settingsTab updated while the
     * thrown exception is swallowed.
     */
    void setSettingsTab(int index) {
        AppState.settingsTab = index;

        try {
            if (index == -1) {
                findViewById(R.id.llSettingsTabs).setVisibility(View.GONE);

                for (int i = 0; i < tabIds.length; i++) {
                    findViewById(tabContentIds[i]).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.llSettingsTabs).setVisibility(View.VISIBLE);
                for (int i = 0; i < tabIds.length; i++) {
                    final boolean selected = (i == index);
                    findViewById(tabIds[i]).setAlpha(selected ? 1f : 0.5f);
                    findViewById(tabContentIds[i]).setVisibility(selected ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Central mode switch. The mode is stored in AppState first, so it changes even when there is
     * no current layer and the method returns early. Each tool case sets title, menu and foot
     * panel, then returns. Modes 1 and 201 break out to the shared tail that restores the main
     * menu and the layer list or selection panel. Any other value gets only the common setup.
     */
    public void switchMode(int mode) {
        AppState.setMode(mode);

        Layer currentLayer = AppState.document.getCurrentLayer();
        if(currentLayer == null) return;

        // The layer/selection tab strip belongs only to the two browsing modes; every tool mode
        // hides it.
        boolean showTabs = mode == 1 || mode == 201;

        findViewById(R.id.mainEditTabs).setVisibility(showTabs ? View.VISIBLE : View.GONE);

        // The common setup runs for every mode before the switch, so icon state, magnifier, cursor
        // offset and the green-selection toggle are refreshed even for tool modes that return
        // early.
        findViewById(R.id.llLayerStateIcons).setVisibility(View.GONE);
        updateRotateIcons();
        refreshMagnificationIcon();
        refreshCursorOffsetButton();

        findViewById(R.id.ivGreenSelection).setVisibility(AppState.isSelectionMode() ? View.VISIBLE : View.GONE);

        if(AppState.isSelectionMode()) {
            drawGreenSelectionIcon();
        }

        switch (mode) {
            case 1:
            case 201:
                break;
            case 2:
                // The transparency slider starts from the layer's own value because it is copied
                // into params before the panel is shown.
                slideLayersOut();

                setTitle(getString(R.string.transparency));
                AppState.getParams().putInt("transparency", AppState.document.getCurrentLayer().transparency);

                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(2);
                return;
            case 3:
                slideLayersOut();

                setTitle(getString(R.string.settings));
                // Colour-adjust params are reset on each entry, so settings from an earlier
                // session never carry over into a new one.
                AppState.getParams().resetColorAdjust();
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(3);
                setZoomPanEnabled(false);
                return;
            case 5:
                slideLayersOut();

                setTitle(getString(R.string.paint_erase));
                // resetBrush clears the brush params, and the next line puts back the colour kept
                // in AppState.brushColor, so the chosen brush colour survives the reset.
                AppState.getParams().resetBrush();
                AppState.getParams().putInt("brush_color", AppState.brushColor);
                inflateMenu(R.menu.menu_undo_redo_ok);
                footMenus.showFootMenu(4);
                setZoomPanEnabled(false);
                photoView.resetOverlay();
                return;
            case 6:
                slideLayersOut();

                setTitle(getString(R.string.filter));
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(5);

                photoView.invalidate();
                return;
            case 7:
                slideLayersOut();

                setTitle(getString(R.string.crop));
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(11);
                setZoomPanEnabled(false);

                // The crop box starts at the non-transparent bounds of the layer thumbnail, not at
                // the full bitmap.
                Rect cropRect = BitmapUtils.getOpaqueBounds(currentLayer.thumbnail);
                photoView.setSelectionRect(cropRect);
                return;
            case 8:
                // Text params are loaded from the layer before the text panel is built, so the
                // panel's widgets show that layer's settings.
                AppState.getParams().copyTextFrom(AppState.document.getCurrentLayer());
                slideLayersOut();

                setTitle(getString(R.string.text));
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(102);
                setZoomPanEnabled(false);
                return;
            case 9:
                slideLayersOut();

                setTitle(getString(R.string.frame));
                inflateMenu(R.menu.menu_ok_paste_and_layer);
                footMenus.showFootMenu(6);

                photoView.invalidate();
                return;
            case 10:
                slideLayersOut();

                setTitle("X:Y");
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(7);
                return;
            case 13:
                // Snapshot of the whole document as JSON. exitScreen reads it back for mode 13 and
                // restores the current layer when the shape tool is left without applying.
                AppState.getParams().putString("saved_status", AppState.document.toJson());
                slideLayersOut();

                setTitle(getString(R.string.shape));
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(302);
                setZoomPanEnabled(false);
                return;
            case 14:
                slideLayersOut();

                setTitle(getString(R.string.gradient));
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(8);
                photoView.invalidate();
                return;
            case 15:
                // Same snapshot for the align tools; on exit, mode 15 restores every layer of the
                // current group, or just the current layer when it has no group.
                AppState.getParams().putString("saved_status", AppState.document.toJson());

                slideLayersOut();
                setTitle(getString(R.string.align_etc));
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(9);

                photoView.invalidate();
                return;
            case 16:
                slideLayersOut();

                setTitle(getString(R.string.perspective));
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(10);
                setZoomPanEnabled(false);
                return;
            case 21:
                slideLayersOut();

                setTitle(getString(R.string.warp));
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(12);
                setZoomPanEnabled(false);
                return;
            case 22:
                slideLayersOut();

                setTitle(getString(R.string.clipping_template));
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(13);
                return;
            case 23:
                slideLayersOut();

                setTitle(getString(R.string.transform));
                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(14);
                setZoomPanEnabled(false);
                return;
            case 202:
                setTitle(getString(R.string.selection_paint_erase));

                inflateMenu(R.menu.menu_undo_redo_ok);
                footMenus.showFootMenu(202);
                setZoomPanEnabled(false);
                photoView.resetOverlay();
                return;
            case 203:
                setTitle(getString(R.string.selection_blur));

                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(203);
                setZoomPanEnabled(false);
                return;
            case 204:
                setTitle(getString(R.string.magic_wand));

                inflateMenu(R.menu.menu_undo_redo_ok);
                footMenus.showFootMenu(204);
                setZoomPanEnabled(false);
                photoView.resetOverlay();
                return;
            case 205:
                setTitle(getString(R.string.expand_contract));

                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(205);
                setZoomPanEnabled(false);
                return;
            case 206:
                setTitle(getString(R.string.gradient));

                inflateMenu(R.menu.menu_ok_only);
                footMenus.showFootMenu(206);
                setZoomPanEnabled(false);
                return;
            case 207:
                setTitle(getString(R.string.lasso));

                inflateMenu(R.menu.menu_undo_redo_ok);
                footMenus.showFootMenu(207);
                setZoomPanEnabled(false);
                photoView.resetOverlay();
                return;
            case 208:
                setTitle(getString(R.string.color));

                inflateMenu(R.menu.menu_ok_only);
                // Modes 208, 209 and 210 edit a copy of the selection mask in
                // photoView.overlayBitmap, leaving AppState.selectionMask.bitmap itself unchanged
                // while the tool runs.
                photoView.overlayBitmap = BitmapUtils.copyBitmap(AppState.selectionMask.bitmap);
                footMenus.showFootMenu(208);

                setZoomPanEnabled(false);
                return;
            case 209:
                setTitle(getString(R.string.S_M_H));

                inflateMenu(R.menu.menu_ok_only);
                photoView.overlayBitmap = BitmapUtils.copyBitmap(AppState.selectionMask.bitmap);

                footMenus.showFootMenu(209);
                setZoomPanEnabled(false);
                return;
            case 210:
                setTitle(getString(R.string.rectangle));

                inflateMenu(R.menu.menu_ok_only);
                photoView.overlayBitmap = BitmapUtils.copyBitmap(AppState.selectionMask.bitmap);
                // The rectangle selection starts at the non-transparent bounds of the background
                // layer.
                photoView.setSelectionRect(BitmapUtils.getOpaqueBounds(AppState.document.getBackgroundLayer().thumbnail));
                footMenus.showFootMenu(210);

                setZoomPanEnabled(false);
                return;
            default:
                return;
        }

        // Layer mode (1) and selection mode (201) share the tab bar
        final boolean selectionMode = mode == 201;
        findViewById(R.id.mainEditTabLayer).setAlpha(selectionMode ? 0.5f : 1.0f);
        findViewById(R.id.mainEditTabSelection).setAlpha(selectionMode ? 1.0f : 0.5f);

        setTitle(getString(R.string.screen_edit_title));
        inflateMenu(R.menu.menu_main);

        photoView.invalidate();

        if (selectionMode) {
            try {
                final Bitmap bitmap = AppState.selectionMask.bitmap;
                // A null mask, or one whose width is 2, is created anew before the selection panel
                // is shown.
                if (bitmap == null || bitmap.getWidth() == 2)
                    AppState.selectionMask.create();
                slideLayersOut();

                refreshSelectPreview();
                footMenus.switchFootMenu(201, false);

                photoView.invalidate();
                return;
            } catch (OutOfMemoryError error) {
                showToast(getString(R.string.out_of_memory));
                switchMode(1);
                return;
            }
        }

        slideLayersIn();

        refreshLayerList();
        // The argument is true only when the current layer is the background (layerId 0);
        // setZoomPanEnabled stores it in photoView.touchDisabled and sets the button's alpha from
        // it.
        setZoomPanEnabled(currentLayer.layerId == 0);

        // Layer types 1 to 4 pick foot menus 1, 101, 301 and 401. A layer of any other type leaves
        // the foot menu as it was.
        if(currentLayer.type == 1) footMenus.switchFootMenu(1, false);
        if(currentLayer.type == 2) footMenus.switchFootMenu(101, false);
        if(currentLayer.type == 3) footMenus.switchFootMenu(301, false);
        if(currentLayer.type == 4) footMenus.switchFootMenu(401, false);

        // The reordering tip appears once: when the document has exactly three layers and the
        // layer_reordering flag is still false. Setting the flag first stops it showing again.
        if(AppState.document.getLayerCount() == 3) {
            if(! AppState.getParams().getBoolean("layer_reordering")) {
                AppState.getParams().putBoolean("layer_reordering", true);
                new TipDialog(this, context, R.layout.dialog, getString(R.string.tip), getString(R.string.tip_about_layer_reordering), getString(R.string.ok), "");
            }
        }
    }

    /**
     * Opens the edit dialog for one crop edge. side is "L", "T", "R" or "B" and selects which
     * bound the dialog starts from; any other string starts it at 0. The dialog gets the live
     * bounds, layer and params to write the result back.
     */
    void showCropEdgeDialog(final String side) {
        final Layer layer = AppState.document.getCurrentLayer();
        final LayerParams params = AppState.getParams();
        final Rect bounds = params.getBounds();

        int value = 0;
        switch(side) {
            case "L": value = bounds.left;   break;
            case "T": value = bounds.top;    break;
            case "R": value = bounds.right;  break;
            case "B": value = bounds.bottom; break;
        }

        new CropEdgeInputDialog(this, AppState.getContext(), side, "", AppState.getString(R.string.ok), AppState.getString(R.string.cancel), value, side, bounds, layer, params);
    }

    /**
     * Same as showCropEdgeDialog but for the rectangle selection, so the layer handed to the
     * dialog is the background layer rather than the current one.
     */
    void showSelectionEdgeDialog(final String side) {
        final Layer layer = AppState.document.getBackgroundLayer();
        final LayerParams params = AppState.getParams();
        final Rect bounds = params.getBounds();

        int value = 0;
        switch(side) {
            case "L": value = bounds.left;   break;
            case "T": value = bounds.top;    break;
            case "R": value = bounds.right;  break;
            case "B": value = bounds.bottom; break;
        }

        new RectEdgeClampDialog(this, AppState.getContext(), side, "", AppState.getString(R.string.ok), AppState.getString(R.string.cancel), value, side, bounds, layer, params);
    }

    /**
     * Edge dialog for the from-rectangle; unlike the crop and selection versions it passes no
     * layer, only bounds and params.
     */
    void showFromRectEdgeDialog(final String side) {
        AppState.document.getCurrentLayer();
        final LayerParams params = AppState.getParams();
        final Rect bounds = params.getBounds();

        int value = 0;
        switch(side) {
            case "L": value = bounds.left;   break;
            case "T": value = bounds.top;    break;
            case "R": value = bounds.right;  break;
            case "B": value = bounds.bottom; break;
        }

        new RectEdgeValueDialog(this, AppState.getContext(), side, "", AppState.getString(R.string.ok), AppState.getString(R.string.cancel), value, side, bounds, params);
    }

    /**
     * Constructs EditReadyGate with this screen; onCreateOptionsMenu calls it each time the
     * options menu is created.
     */
    void continueWhenReady() {
        new EditReadyGate(this);
    }

    /**
     * Stores which area the effect applies to (0 whole layer, 1 selection, 2 inverse selection)
     * and dims the other two choices. In filter mode 6 the preview depends on the target, so the
     * bottom options are rebuilt. onOptionsItemSelected later reads apply_to.
     */
    public void setApplyTarget(int index) {
        AppState.getParams().putInt("apply_to", index);
        findViewById(R.id.llAplyToAll).setAlpha(index == 0 ? 1f : 0.33f);
        findViewById(R.id.llAplyToSelection).setAlpha(index == 1 ? 1f : 0.33f);
        findViewById(R.id.llAplyToInvSelection).setAlpha(index == 2 ? 1f : 0.33f);
        photoView.invalidate();

        if(AppState.getMode() == 6) {
            refreshBottomOptions();
        }
    }

    /**
     * Edits the gradient kept as JSON in params["gradient"], not in a layer: it parses, writes the
     * colour and stores the string back. Only the names gradient_color1 and gradient_color2 update
     * a swatch. Colour 0 (Color.TRANSPARENT) lights the transparent button and dims the colour
     * swatch.
     */
    void setGradientColor(String settingName, int color) {
        Shape shape = new Shape(AppState.getParams().getString("gradient"));
        shape.putInt(settingName, color);
        AppState.getParams().putString("gradient", shape.toJsonString());

        if(settingName.equals("gradient_color1")) {
            ((FrameLayout) findViewById(R.id.flColorGrad1)).setBackgroundColor(color);
            findViewById(R.id.ivColorGrad1Transparent).setAlpha(color == 0 ? 1f : 0.33f);
            findViewById(R.id.flColorGrad1Container).setAlpha(color == 0 ? 0.33f : 1f);
        }

        if(settingName.equals("gradient_color2")) {
            ((FrameLayout) findViewById(R.id.flColorGrad2)).setBackgroundColor(color);
            findViewById(R.id.ivColorGrad2Transparent).setAlpha(color == 0 ? 1f : 0.33f);
            findViewById(R.id.flColorGrad2Container).setAlpha(color != 0 ? 1f : 0.33f);
        }

        photoView.invalidate();
    }

    /**
     * Writes the four bounds from params into the L, T, R and B labels. It is the same as
     * updateCropInfo without the redraw.
     */
    void updateFootCoords() {
        final View footMenu = findViewById(R.id.flFootMenu);
        final Rect bounds = AppState.getParams().getBounds();

        ((TextView) footMenu.findViewById(R.id.tvL)).setText(bounds.left + "");
        ((TextView) footMenu.findViewById(R.id.tvT)).setText(bounds.top + "");
        ((TextView) footMenu.findViewById(R.id.tvR)).setText(bounds.right + "");
        ((TextView) footMenu.findViewById(R.id.tvB)).setText(bounds.bottom + "");
    }

    /**
     * Maps a slider position to the value stored under paramName. Names not listed below pass
     * through unchanged. toSliderValue is the inverse for the names it handles.
     */
    public int toStoredValue(String paramName, int sliderProgress) {
        int storedValue = sliderProgress;
        // Brush sizes up to 32 are stored as shown; above 32 each slider step is worth 4 pixels:
        // 33 stores 36, 40 stores 64, 100 stores 304. Positions below 1 are raised to 1.
        // toSliderValue has no inverse for these names.
        if(paramName.equals("brush_size") || paramName.equals("selection_brush_size")) {
            if(storedValue > 32) {
                storedValue = (storedValue - 24) * 4;
            }
            if(storedValue < 1) {
                storedValue = 1;
            }
        }
        if(paramName.equals("shadowOffsetX") || paramName.equals("shadowOffsetY"))  {
            // Position 127 is the zero offset. Integer division rounds toward zero, so 0 gives -42
            // and 254 gives 42. Only positions that are 127 plus a multiple of 3 survive a round
            // trip through toSliderValue: 128 is stored as 0 and read back as 127.
            storedValue = (storedValue - 127) / 3;
        }
        // Eight slider positions share one size: 0 to 7 store 1, 8 to 15 store 2. The inverse
        // returns the lowest position of the band, so 13 is stored as 2 and read back as 8.
        if(paramName.equals("shadowGlowSize")) {
            storedValue = (storedValue / 8) + 1;
        }
        // Offset of 30, so slider 0 stores a width of 30.
        if(paramName.equals("contourStrokeWidth")) {
            storedValue = storedValue + 30;
        }
        // Half-step mapping around 64: slider 0 stores 64 and 100 stores 114. Odd positions lose
        // their half step, so 101 is stored as 114 and read back as 100.
        if(paramName.equals("lineSpacing")) {
            storedValue = 64 + storedValue / 2;
        }
        // Rows and columns are stored one higher, so slider 0 means one row or column.
        if(paramName.equals("rows")) {
            storedValue = storedValue + 1;
        }
        if(paramName.equals("cols")) {
            storedValue = storedValue + 1;
        }
        return storedValue;
    }

    /**
     * Inverse of toStoredValue for the shadow offsets, glow size, stroke width, line spacing, rows
     * and cols. Brush sizes and all other names are returned unchanged.
     */
    public int toSliderValue(String paramName, int storedValue) {
        int sliderValue = storedValue;
        if(paramName.equals("shadowOffsetX") || paramName.equals("shadowOffsetY"))  {
            sliderValue = sliderValue * 3 + 127;
        }
        if(paramName.equals("shadowGlowSize")) {
            sliderValue = (sliderValue - 1) * 8;
        }
        if(paramName.equals("contourStrokeWidth")) {
            sliderValue = sliderValue - 30;
        }
        if(paramName.equals("lineSpacing")) {
            sliderValue = (sliderValue - 64) * 2;
        }
        if(paramName.equals("rows")) {
            sliderValue = sliderValue - 1;
        }
        if(paramName.equals("cols")) {
            sliderValue = sliderValue - 1;
        }
        return sliderValue;
    }

    /**
     * Stores the factor, dims the elastic label for any value other than exactly 1.0, and redraws.
     */
    void setElasticity(float scale) {
        elasticScale = scale;
        findViewById(R.id.tvElastic).setAlpha(elasticScale == 1.0f ? 1.0f : 0.33f);
        photoView.invalidate();
    }

    /**
     * index picks an entry of BitmapUtils.WARP_TYPES; warpMode keeps the warp type, not the index.
     * Types 4, 8 and 16 are plain grids with no sliders. 101 uses one parameter; 201, 301 and 401
     * use two. The first slider starts at 75, and the second at 75 for 201 and at 50 for 301 and
     * 401.
     */
    void setWarpMode(int index) {
        final View footMenu = findViewById(R.id.flFootMenu);
        final Bitmap shapeBitmap = AppState.document.getCurrentLayer().thumbnail;
        int w = shapeBitmap.getWidth();
        int h = shapeBitmap.getHeight();

        // index must be within WARP_TYPES. The mesh is built from the current layer's thumbnail
        // size, so it lives in layer pixel space, not screen space.
        int warpType = BitmapUtils.WARP_TYPES[index];
        warpMode = warpType;

        // Both parameter sliders are hidden first; only the types that need them show them again
        // below.
        findViewById(R.id.sbParam1).setVisibility(View.GONE);
        findViewById(R.id.sbParam2).setVisibility(View.GONE);
        findViewById(R.id.tvElastic).setVisibility(View.VISIBLE);

        // The elastic toggle listener is bound again on every call.
        new ElasticityToggleClickListener(this, findViewById(R.id.flFootMenu), R.id.tvElastic);

        // A type not listed here leaves gridPoints as it was, with both sliders hidden.
        switch (warpType) {
            case 4:
                gridPoints = BitmapUtils.buildGridMesh(w, h, 4);
                break;
            case 8:
                gridPoints = BitmapUtils.buildGridMesh(w, h, 8);
                break;
            case 16:
                gridPoints = BitmapUtils.buildGridMesh(w, h, 16);
                break;

            case 101:
                gridPoints = BitmapUtils.buildVerticalWaveMesh(w, h, 16, 25);

                bindSeekBarWithInitial(footMenu, R.id.sbParam1, "sbParam1", null, 75);
                findViewById(R.id.sbParam1).setVisibility(View.VISIBLE);
                break;
            case 201:
                gridPoints = BitmapUtils.buildWaveMesh(w, h, 16, 25, 25);

                bindSeekBarWithInitial(footMenu, R.id.sbParam1, "sbParam1", null, 75);
                bindSeekBarWithInitial(footMenu, R.id.sbParam2, "sbParam2", null, 75);

                findViewById(R.id.sbParam1).setVisibility(View.VISIBLE);
                findViewById(R.id.sbParam2).setVisibility(View.VISIBLE);
                break;
            case 301:
                gridPoints = BitmapUtils.buildEasedMesh(w, h, 16, 25, 0);

                bindSeekBarWithInitial(footMenu, R.id.sbParam1, "sbParam1", null, 75);
                bindSeekBarWithInitial(footMenu, R.id.sbParam2, "sbParam2", null, 50);

                findViewById(R.id.sbParam1).setVisibility(View.VISIBLE);
                findViewById(R.id.sbParam2).setVisibility(View.VISIBLE);
                break;
            case 401:
                gridPoints = BitmapUtils.buildPingPongMesh(w, h, 16, 25, 0);

                bindSeekBarWithInitial(footMenu, R.id.sbParam1, "sbParam1", null, 75);
                bindSeekBarWithInitial(footMenu, R.id.sbParam2, "sbParam2", null, 50);

                findViewById(R.id.sbParam1).setVisibility(View.VISIBLE);
                findViewById(R.id.sbParam2).setVisibility(View.VISIBLE);
                break;
        }

        photoView.invalidate();
    }

    /**
     * Round-trips the shape through the JSON in layer.data. For every shape type except the free
     * shape, updatePoints rebuilds the outline from the new value; free shapes keep their
     * hand-placed points. The options panel is refreshed afterwards so the controls match.
     */
    void setShapeDouble(String settingName, double value) {
        final Layer currentLayer = AppState.document.getCurrentLayer();
        final Shape shape = new Shape(currentLayer.data);
        shape.putDouble(settingName, value);
        if(! shape.getType().equals(Shape.freeShape)) shape.updatePoints();
        currentLayer.data = shape.toJsonString();

        photoView.invalidate();
        updateShapeOptions();
    }

    /**
     * Like setShapeDouble but without updatePoints, so the outline points stay as they were.
     */
    void setShapeInt(String settingName, int value) {
        final Layer currentLayer = AppState.document.getCurrentLayer();
        final Shape shape = new Shape(currentLayer.data);
        shape.putInt(settingName, value);
        currentLayer.data = shape.toJsonString();

        photoView.invalidate();
        updateShapeOptions();
    }

    /**
     * Stores a string setting in the shape JSON. Choosing the gradient fill when all four end
     * coordinates are 0.0 first seeds a vertical gradient across the background layer. For an
     * 800x600 background that is (400, 0) to (400, 599). Any non-zero coordinate keeps the
     * existing line.
     */
    void setShapeString(String settingName, String value) {
        final Layer currentLayer = AppState.document.getCurrentLayer();
        final Shape shape = new Shape(currentLayer.data);

        // A gradient without any end points gets a vertical default across the background
        if(settingName.equals("fill_mode") && value.equals("gradient")
                && shape.getDouble("gradient_x1") == 0.0 && shape.getDouble("gradient_y1") == 0.0
                && shape.getDouble("gradient_x2") == 0.0 && shape.getDouble("gradient_y2") == 0.0) {
            final Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
            shape.putDouble("gradient_x1", background.getWidth() / 2.0);
            shape.putInt("gradient_y1", 0);
            shape.putDouble("gradient_x2", background.getWidth() / 2.0);
            shape.putDouble("gradient_y2", background.getHeight() - 1.0);
        }

        shape.putString(settingName, value);
        currentLayer.data = shape.toJsonString();
        photoView.invalidate();
        updateShapeOptions();
    }

    /**
     * Opens the colour picker starting from the colour stored under settingName in the current
     * layer's shape; ShapeColorPickListener receives the name to write the picked colour back.
     */
    void pickColor(String settingName) {
        new AmbilWarnaDialog(context, new Shape(AppState.document.getCurrentLayer().data).getInt(settingName), new ShapeColorPickListener(this, settingName)).show();
    }

    /**
     * Gradient variant of pickColor: the starting colour comes from params["gradient"], not from
     * the layer.
     */
    void pickGradientColor(String settingName) {
        final JsonWrapper gradient = new Shape(AppState.getParams().getString("gradient"));
        new AmbilWarnaDialog(context, gradient.getInt(settingName), new GradientColorPickListener(this, settingName)).show();
    }

    /**
     * Refreshes the L, T, R and B labels from the params bounds, then redraws so the selection box
     * matches the numbers.
     */
    void updateCropInfo() {
        final View footMenu = findViewById(R.id.flFootMenu);
        final Rect bounds = AppState.getParams().getBounds();

        ((TextView) footMenu.findViewById(R.id.tvL)).setText(bounds.left + "");
        ((TextView) footMenu.findViewById(R.id.tvT)).setText(bounds.top + "");
        ((TextView) footMenu.findViewById(R.id.tvR)).setText(bounds.right + "");
        ((TextView) footMenu.findViewById(R.id.tvB)).setText(bounds.bottom + "");

        photoView.invalidate();
    }

    /**
     * Stores the tone band, highlights its button and starts a new threshold task. A task is
     * started on every call, even when the same band is tapped again.
     */
    public void setShadowMidHighlight(int range) {
        toneRange = range;

        findViewById(R.id.btnShadows).setAlpha(range == 0 ? 1.0f : 0.33f);
        findViewById(R.id.btnMidtones).setAlpha(range == 1 ? 1.0f : 0.33f);
        findViewById(R.id.btnHighlights).setAlpha(range == 2 ? 1.0f : 0.33f);

        runToneSelectionTask();
    }

    /**
     * Dispatches taps from the tool panels by view id. The current layer is read once up front;
     * the rotate cases dereference it, so they need a current layer. Cases that only change the
     * mode log after or before switching; the order does not matter to the result.
     */
    public void onClickedView(View v) {
        final Layer currentLayer = AppState.document.getCurrentLayer();
        final int id = v.getId();
        switch(id) {
            case R.id.ivTabs:
                logUserAction("user_action", "click", "settings_tabs_switch", 1);
                setSettingsTab(AppState.settingsTab == -1 ? 0 : -1);
                break;

            case R.id.btnShadows:
                setShadowMidHighlight(0);
                break;
            case R.id.btnMidtones:
                setShadowMidHighlight(1);
                break;
            case R.id.btnHighlights:
                setShadowMidHighlight(2);
                break;

            case R.id.ivFillOff:
                setShapeString("fill_mode", "off");
                break;
            case R.id.ivFillGradient:
                setShapeString("fill_mode", "gradient");
                break;
            case R.id.ivGradientDirection:
                rotateGradientDirection();
                break;
            case R.id.flFillColorContainer:
                setShapeString("fill_mode", "color");
                pickColor("fill_color");
                break;
            case R.id.flColorGrad1Container:
                // The gradient colour buttons are shared by two modes: in shape mode 13 they edit
                // the layer's shape JSON, in gradient mode 14 the params gradient. In any other
                // mode the tap does nothing.
                if(AppState.getMode() == 13) pickColor("gradient_color1");
                if(AppState.getMode() == 14) pickGradientColor("gradient_color1");
                break;
            case R.id.flColorGrad2Container:
                if(AppState.getMode() == 13) pickColor("gradient_color2");
                if(AppState.getMode() == 14) pickGradientColor("gradient_color2");
                break;
            case R.id.ivColorGrad1Transparent:
                if(AppState.getMode() == 13) setShapeInt("gradient_color1", 0);
                if(AppState.getMode() == 14) setGradientColor("gradient_color1", 0);
                break;
            case R.id.ivColorGrad2Transparent:
                if(AppState.getMode() == 13) setShapeInt("gradient_color2", 0);
                if(AppState.getMode() == 14) setGradientColor("gradient_color2", 0);
                break;
            case R.id.ivContourOff:
                setShapeString("contour_mode", "off");
                break;
            case R.id.ivContourLine:
                setShapeString("contour_mode", "line");
                break;
            case R.id.ivContourDash:
                setShapeString("contour_mode", "dash");
                break;
            case R.id.ivContourDot:
                setShapeString("contour_mode", "dot");
                break;
            case R.id.flContourColorContainer:
                pickColor("stroke_color");
                break;
            // Each align action moves the current layer through LayerOps and then redraws; none of
            // these push a history entry here.
            case R.id.ivAlignTop:     LayerOps.alignLayer(AppState.document.getCurrentLayer(), "top"   );  photoView.invalidate();      break;
            case R.id.ivAlignBottom:  LayerOps.alignLayer(AppState.document.getCurrentLayer(), "bottom");  photoView.invalidate();      break;
            case R.id.ivAlignLeft:    LayerOps.alignLayer(AppState.document.getCurrentLayer(), "left"  );  photoView.invalidate();      break;
            case R.id.ivAlignRight:   LayerOps.alignLayer(AppState.document.getCurrentLayer(), "right" );  photoView.invalidate();      break;
            case R.id.ivAlignCenterX: LayerOps.alignLayer(AppState.document.getCurrentLayer(), "center_x" );  photoView.invalidate();  break;
            case R.id.ivAlignCenterY: LayerOps.alignLayer(AppState.document.getCurrentLayer(), "center_y" );  photoView.invalidate();  break;

            // Fitting changes the layer's scale, so the rotate and size sliders are set up again
            // to take the new angle and scaleX as their saved values.
            case R.id.ivScaleHeight:
                LayerOps.alignLayer(AppState.document.getCurrentLayer(), "fit_height");
                photoView.invalidate();
                setupRotateSliders();
                break;
            case R.id.ivScaleWidth:
                LayerOps.alignLayer(AppState.document.getCurrentLayer(), "fit_width");
                photoView.invalidate();
                setupRotateSliders();
                break;

            case R.id.mainEditTabLayer:
                switchMode(1);
                logUserAction("user_action", "click", "moving_layers", 1);
                break;
            case R.id.mainEditTabSelection:
                switchMode(201);
                logUserAction("user_action", "click", "selection_mode", 1);
                break;
            case R.id.mItemTransparency:
                switchMode(2);
                logUserAction("user_action", "click", "transparency", 1);
                break;
            case R.id.mItemCrop:
                logUserAction("user_action", "click", "crop", 1);
                switchMode(7);
                break;
            case R.id.mItemSettings:
                switchMode(3);
                logUserAction("user_action", "click", "settings", 1);
                break;
            case R.id.mItemXYaspect:
                logUserAction("user_action", "click", "xy_aspect", 1);
                switchMode(10);
                break;
            case R.id.mItemGradient:
                logUserAction("user_action", "click", "gradient", 1);
                switchMode(14);
                break;
            case R.id.mItemResize:
                logUserAction("user_action", "click", "resize", 1);
                showResizeDialog();
                break;
            case R.id.mItemPerspective:
                logUserAction("user_action", "click", "perspective", 1);
                switchMode(16);
                break;
            case R.id.mItemWarp:
                logUserAction("user_action", "click", "warp", 1);
                switchMode(21);
                break;
            case R.id.mItemTransformSel:
                logUserAction("user_action", "click", "transform", 1);
                switchMode(23);
                break;
            case R.id.mItemFillSel:
                logUserAction("user_action", "click", "fill_sel", 1);
                new ColorPickerOpener(this, currentLayer);
                break;
            case R.id.mItemEraseSel:
                logUserAction("user_action", "click", "erase_sel", 1);
                new ExecuteProcessingAction(this);
                break;
            case R.id.mItemPaint:
                logUserAction("user_action", "click", "paint", 1);
                switchMode(5);
                break;
            // Mode 11 marks a replacement of the layer's image. The layer's width, height, unit
            // and dpi are saved in params first, so startPictureSourceFlow can hand them to
            // ImportImageTask once a picture is chosen.
            case R.id.mItemChangeImage: {
                logUserAction("user_action", "click", "change_image", 1);
                AppState.setMode(11);
                AppState.getParams().putString("filePath", "");
                final Layer layer = AppState.document.getCurrentLayer();
                AppState.getParams().putInt("w", layer.thumbnail.getWidth());
                AppState.getParams().putInt("h", layer.thumbnail.getHeight());
                AppState.getParams().putInt("unit", layer.unit);
                AppState.getParams().putDouble("dpi", layer.dpi);
                pickImage();
                break;
            }
            case R.id.mItemSelectionPaint:
                switchMode(202);
                logUserAction("user_action", "click", "mItemSelectionPaint", 1);
                break;
            case R.id.mItemSelectionMagicWand:
                switchMode(204);
                logUserAction("user_action", "click", "mItemSelectionMagicWand", 1);
                break;
            case R.id.mItemSelectionLasso:
                switchMode(207);
                logUserAction("user_action", "click", "mItemSelectionLasso", 1);
                break;
            case R.id.mItemSelectionRectangle:
                switchMode(210);
                logUserAction("user_action", "click", "mItemSelectionRectangle", 1);
                break;
            case R.id.mItemSelectionBlur:
                switchMode(203);
                logUserAction("user_action", "click", "mItemSelectionBlur", 1);
                break;
            case R.id.mItemSelectionExpandContract:
                switchMode(205);
                logUserAction("user_action", "click", "mItemSelectionExpandContract", 1);
                break;
            case R.id.mItemSelectionGradient:
                switchMode(206);
                logUserAction("user_action", "click", "mItemSelectionGradient", 1);
                break;
            case R.id.mItemSelectionShadowsMidtonesHighlights:
                switchMode(209);
                logUserAction("user_action", "click", "mItemSelectionShadowsMidtonesHighlights", 1);
                break;
            case R.id.mItemSelectionColor:
                switchMode(208);
                logUserAction("user_action", "click", "mItemSelectionColor", 1);
                break;
            case R.id.ivSelectPaintModePaint:
                setSelectPaintMode(0);
                break;
            case R.id.ivSelectPaintModeErase:
                setSelectPaintMode(1);
                break;
            case R.id.ivMagicWandPlus:
                setSelectPaintMode(3);
                break;
            case R.id.ivMagicWandMinus:
                setSelectPaintMode(4);
                break;
            case R.id.ivSelectLassoPlus:
                setSelectPaintMode(5);
                break;
            case R.id.ivSelectLassoMinus:
                setSelectPaintMode(6);
                break;
            case R.id.mItemSelectClear:
                logUserAction("user_action", "click", "mItemSelectClear", 1);
                new ClearSelectionTask(this, context, getString(R.string.processing));
                break;
            case R.id.mItemSelectInvert:
                logUserAction("user_action", "click", "mItemSelectInvert", 1);
                new InvertSelectionTask(this, context, getString(R.string.processing));
                break;
            case R.id.mItemSelectAll:
                logUserAction("user_action", "click", "mItemSelectAll", 1);
                new SelectAllTask(this, context, getString(R.string.processing));
                break;
            case R.id.mItemPicToSelect: {
                logUserAction("user_action", "click", "mItemPicToSelect", 1);
                // Builds the selection mask from the current layer, then refreshes the layer list,
                // which also redraws the selection preview.
                AppState.selectionMask.fromCurrentLayer();

                final Bitmap bitmap = AppState.selectionMask.bitmap;
                if(bitmap != null) {
                    bitmap.setPixel(0, 0, bitmap.getPixel(0, 0));
                }

                refreshLayerList();
                break;
            }

            case R.id.ivGuides:
                logUserAction("user_action", "click", "guides", 1);
                AppState.toggleGuides();
                photoView.invalidate();
                break;
            case R.id.ivMagnificationWindow:
                logUserAction("user_action", "click", "switch_manification_window", 1);
                toggleMagnification();
                break;
            case R.id.ivCursorOffset:
                logUserAction("user_action", "click", "switch_cursor_offset", 1);
                toggleCursorOffset();
                break;
            case R.id.ivRotateAllowed:
                logUserAction("user_action", "click", "rotate_allowed_or_prohibited", 1);
                toggleRotateAllowed();
                break;
            case R.id.ivGreenSelection:
                logUserAction("user_action", "click", "greenSelection", 1);
                // XOR with true flips the flag. The icon, the selection preview and the canvas are
                // all redrawn, since each shows the tint.
                AppState.greenSelection ^= true;
                drawGreenSelectionIcon();
                refreshSelectPreview();
                photoView.invalidate();
                break;
            case R.id.mItemFilter:
                logUserAction("user_action", "click", "filter", 1);
                switchMode(6);
                break;
            case R.id.mItemBorder:
                logUserAction("user_action", "click", "frame", 1);
                switchMode(9);
                break;
            case R.id.mItemAlignEtc:
                logUserAction("user_action", "click", "align_etc", 1);
                switchMode(15);
                break;
            case R.id.mItemEditText:
                switchMode(8);
                logUserAction("user_action", "click", "edit_text", 1);
                break;
            case R.id.mItemEditShape:
                switchMode(13);
                logUserAction("user_action", "click", "edit_shape", 1);
                break;
            case R.id.mItemRasterizeText:
                logUserAction("user_action", "click", "rasterize_text", 1);
                new RasterizeTextTask(this, context, getString(R.string.processing));
                break;
            case R.id.mItemRasterizeShape:
                logUserAction("user_action", "click", "rasterize_shape", 1);
                new RasterizeShapeTask(this, context, getString(R.string.processing));
                break;
            case R.id.mItemRasterizeSvg:
                logUserAction("user_action", "click", "rasterize_svg", 1);
                new RasterizeVectorTask(this, context, getString(R.string.processing));
                break;

            case R.id.mItemFlipH:
                logUserAction("user_action", "click", "flipH", 1);
                new FlipHorizontalTask(this, context, getString(R.string.processing), currentLayer);
                break;
            case R.id.mItemFlipV:
                logUserAction("user_action", "click", "flipV", 1);
                new FlipVerticalTask(this, context, getString(R.string.processing), currentLayer);
                break;

            case R.id.ivLayerProperties:
                logUserAction("user_action", "click", "layer_properties", 1);
                new EditorLayerPropertiesDialog(this, this, AppState.document.getCurrentLayer());
                break;
            case R.id.ivLayerVisible:
                logUserAction("user_action", "click", "layer_visible", 1);
                // Visibility and lock changes are undoable: each flips the flag, pushes a history
                // entry, marks the document modified and redraws the icons and canvas.
                currentLayer.visible ^= true;
                HistoryManager.push(getString(R.string.layer_properties), false);
                AppState.markModified();
                refreshLayerIcons();
                photoView.invalidate();
                break;
            case R.id.ivLayerLock:
                logUserAction("user_action", "click", "layer_lock", 1);
                currentLayer.locked ^= true;
                HistoryManager.push(getString(R.string.layer_properties), false);
                AppState.markModified();
                refreshLayerIcons();
                photoView.invalidate();
                break;

            case R.id.mItemRotateStepR: {
                // A locked layer shows a hint and the click ends here with no rotation, history
                // entry or log.
                if (currentLayer.locked) {
                    photoView.showLayerLockHint();
                    return;
                }
                // The new angle is wrapped and snapped down to a multiple of the step. With angle
                // 350 and step 15, 365 wraps to 5 and snaps to 0. A grouped layer rotates the
                // whole group by the difference between the new and old angles instead of setting
                // its own angle.
                double newAngle = snapRotation(currentLayer.angle + AppState.rotateStep);
                if (currentLayer.group == 0) {
                    currentLayer.angle = newAngle;
                } else {
                    LayerOps.transformGroup(currentLayer.group, (float) (newAngle - currentLayer.angle), 1, 0, 0);
                }
                HistoryManager.push(getString(R.string.rotate) + " +" + AppState.rotateStep, false);
                AppState.markModified();
                photoView.invalidate();
                logUserAction("user_action", "click", "rotateStepR", 1);
                return;
            }
            case R.id.mItemRotateStepL: {
                if (currentLayer.locked) {
                    photoView.showLayerLockHint();
                    return;
                }
                // Counter-clockwise step. With angle 0 and step 15, -15 wraps to 345, which is
                // already a multiple of 15.
                double newAngle = snapRotation(currentLayer.angle - AppState.rotateStep);
                if (currentLayer.group == 0) {
                    currentLayer.angle = newAngle;
                } else {
                    LayerOps.transformGroup(currentLayer.group, (float) (newAngle - currentLayer.angle), 1, 0, 0);
                }
                HistoryManager.push(getString(R.string.rotate) + " -" + AppState.rotateStep, false);
                AppState.markModified();
                photoView.invalidate();
                logUserAction("user_action", "click", "rotateStepL", 1);
                return;
            }
            case R.id.mItemRotate90Left:
                logUserAction("user_action", "click", "rotate90l", 1);
                new RotateTask(this, context, getString(R.string.processing), currentLayer);
                break;
            case R.id.mItemRotate0: {
                if (currentLayer.locked) {
                    photoView.showLayerLockHint();
                    return;
                }
                if (currentLayer.group == 0) {
                    currentLayer.angle = 0;
                } else {
                    // For a grouped layer the group turns by minus the current angle, which brings
                    // this layer back to 0.
                    LayerOps.transformGroup(currentLayer.group, (float) (0 - currentLayer.angle), 1, 0, 0);
                }
                HistoryManager.push(getString(R.string.rotate) + " 0", false);
                AppState.markModified();
                photoView.invalidate();
                logUserAction("user_action", "click", "rotate0", 1);
                return;
            }
            case R.id.llAplyToAll:
                setApplyTarget(0);
                break;
            case R.id.llAplyToSelection:
                setApplyTarget(1);
                break;
            case R.id.llAplyToInvSelection:
                setApplyTarget(2);
                break;
            // Tab ids map to indices 0 to 7 in the same order as tabIds and tabContentIds.
            case R.id.tvTab_brightness:
                setSettingsTab(0);
                break;
            case R.id.tvTab_contrast:
                setSettingsTab(1);
                break;
            case R.id.tvTab_red:
                setSettingsTab(2);
                break;
            case R.id.tvTab_green:
                setSettingsTab(3);
                break;
            case R.id.tvTab_blue:
                setSettingsTab(4);
                break;
            case R.id.tvTab_hue:
                setSettingsTab(5);
                break;
            case R.id.tvTab_saturation:
                setSettingsTab(6);
                break;
            case R.id.tvTab_temperature:
                setSettingsTab(7);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the decoration code in text_decor: 800 for ivTextDecorN, 801 for ivTextDecorS, 802
     * for ivTextDecorG. An id outside these three changes nothing but still redraws.
     */
    void setTextDecoration(int id) {
        if(id == R.id.ivTextDecorN) {
            findViewById(R.id.ivTextDecorN).setAlpha(1.0f);
            findViewById(R.id.ivTextDecorS).setAlpha(0.33f);
            findViewById(R.id.ivTextDecorG).setAlpha(0.33f);
            AppState.getParams().putInt("text_decor", 800);
        }
        if(id == R.id.ivTextDecorS) {
            findViewById(R.id.ivTextDecorN).setAlpha(0.33f);
            findViewById(R.id.ivTextDecorS).setAlpha(1.0f);
            findViewById(R.id.ivTextDecorG).setAlpha(0.33f);
            AppState.getParams().putInt("text_decor", 801);
        }
        if(id == R.id.ivTextDecorG) {
            findViewById(R.id.ivTextDecorN).setAlpha(0.33f);
            findViewById(R.id.ivTextDecorS).setAlpha(0.33f);
            findViewById(R.id.ivTextDecorG).setAlpha(1.0f);
            AppState.getParams().putInt("text_decor", 802);
        }

        photoView.invalidate();
    }

    /**
     * Alignment codes stored in text_alin: 805 left, 806 centre, 807 right, 808 justified.
     * setupTextMenu maps the same codes back to these icons.
     */
    void setTextAlignment(int id) {
        findViewById(R.id.ivTextAliL).setAlpha(id == R.id.ivTextAliL ? 1.0f : 0.33f);
        findViewById(R.id.ivTextAliC).setAlpha(id == R.id.ivTextAliC ? 1.0f : 0.33f);
        findViewById(R.id.ivTextAliR).setAlpha(id == R.id.ivTextAliR ? 1.0f : 0.33f);
        findViewById(R.id.ivTextAliJ).setAlpha(id == R.id.ivTextAliJ ? 1.0f : 0.33f);
        if(id == R.id.ivTextAliJ) AppState.getParams().putInt("text_alin", 808);
        if(id == R.id.ivTextAliL) AppState.getParams().putInt("text_alin", 805);
        if(id == R.id.ivTextAliC) AppState.getParams().putInt("text_alin", 806);
        if(id == R.id.ivTextAliR) AppState.getParams().putInt("text_alin", 807);

        photoView.invalidate();
    }

    /**
     * Builds a fresh gradient covering the current layer's thumbnail and stores it in params
     * before the colour setters run, since they parse params["gradient"]. Direction -1 lets
     * rotateGradientDirection advance to 0, the top-centre to bottom-centre line.
     */
    public void setupDefaultGradient() {
        final Shape shape = new Shape();
        final Bitmap shapeBitmap = AppState.document.getCurrentLayer().thumbnail;
        shape.setRectangle(0, 0, shapeBitmap.getWidth(), shapeBitmap.getHeight());
        shape.putString("contour_mode", "off");
        shape.putString("fill_mode", "gradient");
        shape.putInt("gradient_direction", -1);

        AppState.getParams().putString("gradient", shape.toJsonString());
        setGradientColor("gradient_color1", Color.WHITE);
        setGradientColor("gradient_color2", Color.TRANSPARENT);
        rotateGradientDirection();
    }

    public void setupMirrorGradient() {
        final Shape shape = new Shape();
        final Bitmap shapeBitmap = AppState.document.getBackgroundLayer().thumbnail;
        // Covers the background from 0 to width-1 and height-1. Direction -1 again makes the
        // following rotate step land on direction 0.
        shape.setRectangle(0, 0, shapeBitmap.getWidth() - 1, shapeBitmap.getHeight() - 1);
        shape.putString("contour_mode", "off");
        shape.putString("fill_mode", "gradient");
        shape.putInt("gradient_color1", 16711680);
        shape.putInt("gradient_color2", Color.RED);
        shape.putInt("gradient_direction", -1);

        AppState.getParams().putString("gradient", shape.toJsonString());
        rotateGradientDirection();
    }

    public void setupFromRectEditor() {
        final View footMenu = findViewById(R.id.flFootMenu);

        final Layer background = AppState.document.getBackgroundLayer();
        background.thumbnail.getWidth();
        background.thumbnail.getHeight();

        // fromRect is set to the opaque bounds of the selection mask and the same value is passed
        // to setBounds. It must be set before updateWarpGrid, which reads it.
        AppState.getParams().setBounds(fromRect = BitmapUtils.getOpaqueBounds(AppState.selectionMask.bitmap));
        updateWarpGrid();

        // The edge buttons are rebound here to the from-rectangle dialog; crop and half-flip
        // setups bind the same views to their own dialogs.
        footMenu.findViewById(R.id.ivL).setOnClickListener(view -> showFromRectEdgeDialog("L"));
        footMenu.findViewById(R.id.ivT).setOnClickListener(view -> showFromRectEdgeDialog("T"));
        footMenu.findViewById(R.id.ivR).setOnClickListener(view -> showFromRectEdgeDialog("R"));
        footMenu.findViewById(R.id.ivB).setOnClickListener(view -> showFromRectEdgeDialog("B"));
    }

    /**
     * Records the layer's current angle and scaleX, then recentres both sliders: rotate on 0 to
     * 360 at 180, size on 0 to 200 at 100. The labels are bound to their sliders through
     * bindSeekBarClick.
     */
    public void setupRotateSliders() {
        savedRotation = AppState.document.getCurrentLayer().angle;
        savedScale    = AppState.document.getCurrentLayer().scaleX;

        rotateProgress = 180;

        final View footMenu = findViewById(R.id.flFootMenu);

        final SeekBar rotateSeekBar = footMenu.findViewById(R.id.sbRotate);
        rotateSeekBar.setOnSeekBarChangeListener(new LayerRotateSeekListener(this));
        rotateSeekBar.setMax(360);
        rotateSeekBar.setProgress(180);
        bindSeekBarClick(footMenu.findViewById(R.id.tvRotate), rotateSeekBar);

        final SeekBar sizeSeekBar = footMenu.findViewById(R.id.sbSize);
        sizeSeekBar.setOnSeekBarChangeListener(new LayerSizeSeekListener(this));
        sizeSeekBar.setMax(200);
        sizeSeekBar.setProgress(100);
        bindSeekBarClick(footMenu.findViewById(R.id.tvSize), sizeSeekBar);
    }

    public void updateWarpGrid() {
        final Rect bounds = AppState.getParams().getBounds();
        final int w = bounds.width();
        final int h = bounds.height();
        // A 3-segment grid mesh is built at bounds size and then shifted by the bounds' top-left
        // corner. For bounds (10, 20, 110, 220) the mesh spans 100x200 and moves 10 right and 20
        // down.
        gridPoints = BitmapUtils.buildGridMesh(w, h, 3);

        for (int i = 0; i < gridPoints.length; i += 2) {
            gridPoints[i] = gridPoints[i] + bounds.left;
            gridPoints[i + 1] = gridPoints[i + 1] + bounds.top;
        }

        final View footMenu = findViewById(R.id.flFootMenu);
        ((TextView) footMenu.findViewById(R.id.tvL)).setText(bounds.left + "");
        ((TextView) footMenu.findViewById(R.id.tvT)).setText(bounds.top + "");
        ((TextView) footMenu.findViewById(R.id.tvR)).setText(bounds.right + "");
        ((TextView) footMenu.findViewById(R.id.tvB)).setText(bounds.bottom + "");

        // fromRect must already be set here; setupFromRectEditor assigns it before calling this
        // method.
        final Rect r = fromRect;
        ((TextView) footMenu.findViewById(R.id.tvFromRectLT)).setText("(" + r.left + "," + r.top + ")");
        ((TextView) footMenu.findViewById(R.id.tvFromRectRB)).setText("(" + r.right + "," + r.bottom + ")");

        photoView.invalidate();
    }

    /**
     * The square lock is reset to off on each setup. The toggle reads the old value, stores its
     * negation, and squares the selection only when switching on; switching off leaves the
     * selection as it is.
     */
    public void setupSquareAndCropButtons() {
        final View footMenu = findViewById(R.id.flFootMenu);
        AppState.getParams().putBoolean("force_squared", false);
        footMenu.findViewById(R.id.ivForceSquared).setAlpha(0.33f);
        footMenu.findViewById(R.id.ivForceSquared).setOnClickListener(view -> {
            boolean forceSquared = AppState.getParams().getBoolean("force_squared");
            AppState.getParams().putBoolean("force_squared", !forceSquared);

            if(!forceSquared) photoView.makeSquareSelection();

            photoView.invalidate();
            findViewById(R.id.ivForceSquared).setAlpha(!forceSquared ? 1f : 0.33f);
        });

        footMenu.findViewById(R.id.ivL).setOnClickListener(view -> showCropEdgeDialog("L"));
        footMenu.findViewById(R.id.ivT).setOnClickListener(view -> showCropEdgeDialog("T"));
        footMenu.findViewById(R.id.ivR).setOnClickListener(view -> showCropEdgeDialog("R"));
        footMenu.findViewById(R.id.ivB).setOnClickListener(view -> showCropEdgeDialog("B"));

        updateFootCoords();
    }

    /**
     * Refreshes the shape panel from the current layer's shape JSON: option rows shown per shape
     * type, contour and fill buttons lit for the active mode, colour swatches painted. getString
     * results are used with equals, so type, contour_mode and fill_mode must be present in the
     * shape.
     */
    void updateShapeOptions() {
        final Layer layer = AppState.document.getCurrentLayer();
        Shape shape = new Shape(layer.data);
        View footMenu = findViewById(R.id.flFootMenu);

        String shapeType = shape.getString("type");
        String contourMode = shape.getString("contour_mode");
        String fillMode = shape.getString("fill_mode");

        footMenu.findViewById(R.id.llRoundedCorners).setVisibility(shape.isPolygonal() ? View.VISIBLE : View.GONE);
        footMenu.findViewById(R.id.llRadio2).setVisibility(shapeType.equals(Shape.star) ? View.VISIBLE : View.GONE);
        // The extra parameter row appears only for plus, the three arrows and pie.
        footMenu.findViewById(R.id.llParam1).setVisibility((shapeType.equals(Shape.plus) || shapeType.equals(Shape.arrow1) || shapeType.equals(Shape.arrow2) || shapeType.equals(Shape.arrow3) || shapeType.equals(Shape.pie)) ? View.VISIBLE : View.GONE);

        footMenu.findViewById(R.id.llFreeShapeOptions).setVisibility(shapeType.equals(Shape.freeShape) ? View.VISIBLE : View.GONE);
        updateFreeShapeButtons();

        footMenu.findViewById(R.id.ivContourOff).setAlpha(contourMode.equals("off")  ? 1f : 0.33f);
        footMenu.findViewById(R.id.ivContourLine).setAlpha(contourMode.equals("line")     ? 1f : 0.33f);
        footMenu.findViewById(R.id.ivContourDash).setAlpha(contourMode.equals("dash")     ? 1f : 0.33f);
        footMenu.findViewById(R.id.ivContourDot).setAlpha(contourMode.equals("dot")      ? 1f : 0.33f);
        footMenu.findViewById(R.id.flContourColor).setAlpha(contourMode.equals("off")  ? 0.33f : 1f);
        footMenu.findViewById(R.id.ivStrokeWidth).setAlpha(contourMode.equals("off")  ? 0.33f : 1f);
        footMenu.findViewById(R.id.sbStrokeWidth).setAlpha(contourMode.equals("off")  ? 0.33f : 1f);
        footMenu.findViewById(R.id.ivStrokeSpacing).setAlpha(contourMode.equals("off")   ? 0.33f : 1f);
        footMenu.findViewById(R.id.sbStrokeSpacing).setAlpha(contourMode.equals("off")   ? 0.33f : 1f);
        footMenu.findViewById(R.id.ivFillOff).setAlpha(fillMode.equals("off")      ? 1f : 0.33f);
        footMenu.findViewById(R.id.flFillColorContainer).setAlpha(fillMode.equals("color")    ? 1f : 0.33f);
        footMenu.findViewById(R.id.ivFillGradient).setAlpha(fillMode.equals("gradient") ? 1f : 0.33f);
        footMenu.findViewById(R.id.llGradientColors).setAlpha(fillMode.equals("gradient") ? 1f : 0.33f);
        // A gradient colour equal to Color.TRANSPARENT lights the transparent button and dims that
        // colour's swatch.
        footMenu.findViewById(R.id.ivColorGrad1Transparent).setAlpha((shape.getInt("gradient_color1") == Color.TRANSPARENT) ? 1f : 0.33f);
        footMenu.findViewById(R.id.flColorGrad1Container).setAlpha((shape.getInt("gradient_color1") == Color.TRANSPARENT) ? 0.33f: 1f);
        footMenu.findViewById(R.id.ivColorGrad2Transparent).setAlpha((shape.getInt("gradient_color2") == Color.TRANSPARENT) ? 1f : 0.33f);
        footMenu.findViewById(R.id.flColorGrad2Container).setAlpha((shape.getInt("gradient_color2") == Color.TRANSPARENT) ? 0.33f: 1f);

        ((FrameLayout) footMenu.findViewById(R.id.flFillColor)).setBackgroundColor(shape.getInt("fill_color"));
        ((FrameLayout) footMenu.findViewById(R.id.flContourColor)).setBackgroundColor(shape.getInt("stroke_color"));
        ((FrameLayout) footMenu.findViewById(R.id.flColorGrad2)).setBackgroundColor(shape.getInt("gradient_color2"));
        ((FrameLayout) footMenu.findViewById(R.id.flColorGrad1)).setBackgroundColor(shape.getInt("gradient_color1"));
    }

    /**
     * Builds a throwaway Layer from the current params so the gradient preview can be rendered
     * without changing any document layer.
     */
    void setTextGradientBackground() {
        final View previewPane = findViewById(R.id.flFootMenu).findViewById(R.id.flTextGradient);
        final Layer layer = new Layer();
        layer.applyParams(AppState.getParams());

        previewPane.setBackgroundDrawable(new BitmapDrawable(layer.textStyle.createGradientBitmap()));
    }

    /**
     * The rotate toggle is shown only in layer mode 1 for a layer other than the background. The
     * prohibited overlay is fully transparent when rotation is allowed or the layer is the
     * background, and opaque otherwise.
     */
    void updateRotateIcons() {
        boolean isBackground = AppState.document.getCurrentLayerId() == 0;
        boolean visible = AppState.getMode() == 1 && !isBackground;

        ViewUtils.setVisible(findViewById(R.id.ivRotateAllowed),    visible);
        ViewUtils.setVisible(findViewById(R.id.ivRotateProhibited), visible);

        findViewById(R.id.ivRotateAllowed).   setAlpha(AppState.rotateAllowed ? 1f : 0.66f);
        findViewById(R.id.ivRotateProhibited).setAlpha(isBackground || AppState.rotateAllowed ? 0f : 1f);
    }

    /**
     * Copies the flag straight into photoView.touchDisabled and shows the button fully opaque when
     * it is true, half transparent when false.
     */
    void setZoomPanEnabled(boolean enabled) {
        photoView.touchDisabled = enabled;
        View ivZoomPan = findViewById(R.id.ivZoomPan);
        if(photoView.touchDisabled) {
            ivZoomPan.setAlpha(1f);
            return;
        }
        ivZoomPan.setAlpha(0.5f);
    }

    /**
     * Paints the swatch with the colour stored under colorKey and binds a click listener that gets
     * the view id and the key.
     */
    void bindColorButton(View footMenu, int resId, String colorKey) {
        View colorView = footMenu.findViewById(resId);
        colorView.setBackgroundColor(
                AppState.getParams().getInt(colorKey));

        colorView.setOnClickListener(new TextColorClickListener(this, resId, colorKey));
    }

    /**
     * Binds a slider to a params key and stores its current progress at once, so the key has a
     * value even before the user moves it. A missing slider is skipped without error.
     */
    void bindSeekBar(View footMenu, int resId, String keyName, View clickTarget) {
        SeekBar seekBar = footMenu.findViewById(resId);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new ToolSeekBarListener(this, keyName));
            AppState.getParams().putInt(keyName, seekBar.getProgress());
            if (clickTarget != null) {
                bindSeekBarClick(clickTarget, seekBar);
            }
        }
    }

    /**
     * Binds as bindSeekBar, then posts a SetProgressRunnable with a 1 ms delay, so the initial
     * value is applied on the UI thread after this method returns. Unlike bindSeekBar, this line
     * needs the slider to exist.
     */
    void bindSeekBarWithInitial(View footMenu, int resId, String keyName, View clickTarget, final int initValue) {
        bindSeekBar(footMenu, resId, keyName, clickTarget);
        SeekBar seekBar = footMenu.findViewById(resId);
        seekBar.postDelayed(new SetProgressRunnable(this, keyName, initValue, seekBar), 1);
    }

    void bindSeekBarClick(View target, final SeekBar seekBar) {
        target.setOnClickListener(new SeekBarValueClick(this, seekBar));
    }

    /**
     * Enables undo and redo from the history state. Any exception, for example from a menu without
     * these items, is swallowed.
     */
    void updateUndoRedoMenu() {
        try {
            menu.findItem(R.id.action_history_undo).setEnabled(HistoryManager.canUndo());
            menu.findItem(R.id.action_history_redo).setEnabled(HistoryManager.canRedo());
        } catch(Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty. Every permission asked for must be
        // granted.
        if (grantResults.length > 0 && Arrays.stream(grantResults).allMatch(result -> result == PackageManager.PERMISSION_GRANTED)) {
            takePicture(requestCode);
            return;
        }
        if (requestCode != 1) {
            return;
        }
        showToast(getString(R.string.sorry_need_permission__camera));
    }

    /**
     * Stores the fill mode. "linear_gradient" highlights the gradient row and dims the colour row;
     * any other value does the reverse.
     */
    void setFillMode(String mode) {
        AppState.getParams().putString("fill_mode", mode);

        final View footMenu = findViewById(R.id.flFootMenu);
        if(mode.equals("linear_gradient")) {
            footMenu.findViewById(R.id.rlTextColor). setAlpha(0.2f);
            footMenu.findViewById(R.id.rlTextGradient).setAlpha(1.0f);
        } else {
            footMenu.findViewById(R.id.rlTextColor). setAlpha(1.0f);
            footMenu.findViewById(R.id.rlTextGradient).setAlpha(0.2f);
        }

        photoView.invalidate();
    }

    public void requestCameraAndTake(int requestId) {
        int sdkVersion = Build.VERSION.SDK_INT;
        logState("SDK:" + sdkVersion);

        // Below API 30 (Build.VERSION_CODES.R) with request 1, the StrictMode file-URI check is
        // switched off by reflection, ignoring any failure, and camera plus storage permissions
        // are checked. When any is missing, all three are requested under code 1 and
        // onRequestPermissionsResult continues. Below API 30 with any other request id nothing
        // happens. From API 30 the picture is taken directly.
        if(sdkVersion < Build.VERSION_CODES.R) {
            if (requestId == 1) {
                try {
                    StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                } catch (Exception e1) {}

                // All three permissions must be held before the picture is taken.
                if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    takePicture(requestId);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 1);
                }
            }
            return;
        }

        takePicture(requestId);
    }

    /**
     * Only request 1 takes a picture. Mode 102 and an empty filePath are set before the camera
     * starts, so startPictureSourceFlow later labels the load "take picture".
     */
    void takePicture(int requestId) {
        if(requestId != 1) return;

        logUserAction("user_action", "click", "add_picture_take", 1);
        AppState.setMode(102);
        AppState.getParams().putString("filePath", "");
        launchCamera();
    }

    /**
     * The button is shown only where AppState supports an offset cursor; its alpha shows whether
     * the offset is on.
     */
    void refreshCursorOffsetButton() {
        ViewUtils.setVisible(findViewById(R.id.ivCursorOffset), AppState.supportsOffsetCursor());
        findViewById(R.id.ivCursorOffset).setAlpha(AppState.offsetCursor ? 1f : 0.6f);
    }

    void toggleCursorOffset() {
        AppState.offsetCursor ^= true;
        refreshCursorOffsetButton();
    }

    void refreshMagnificationIcon() {
        ViewUtils.setVisible(findViewById(R.id.ivMagnificationWindow), AppState.supportsMagnifier());
        findViewById(R.id.ivMagnificationWindow).setAlpha(AppState.magnificationWindow ? 1f : 0.6f);
    }

    void toggleRotateAllowed() {
        AppState.rotateAllowed ^= true;
        updateRotateIcons();
    }

    void toggleMagnification() {
        AppState.magnificationWindow ^= true;
        refreshMagnificationIcon();
    }

    /**
     * The icons follow the current layer's visible and locked flags. The lock icon is hidden for
     * the background layer, id 0.
     */
    void refreshLayerIcons() {
        final Layer layer = AppState.document.getCurrentLayer();
        ((ImageView) findViewById(R.id.ivLayerVisible)).setImageResource(layer.visible ? R.drawable.ic_visibility_on : R.drawable.ic_visibility_off);
        ((ImageView) findViewById(R.id.ivLayerLock)   ).setImageResource(layer.locked ? R.drawable.ic_lock_closed : R.drawable.ic_lock_open);
        findViewById(R.id.ivLayerLock).setVisibility(layer.layerId == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds a new LayerRenderer from the background thumbnail on each call; a missing background
     * layer or thumbnail leaves the old renderer in place.
     */
    void refreshLayerPreview() {
        final Layer layer = AppState.document.getBackgroundLayer();
        if(layer == null) return;

        final Bitmap layerBitmap = layer.thumbnail;
        if(layerBitmap != null) {
            photoView.layerRenderer = new LayerRenderer(this, layerBitmap);
        }
    }

    void refreshSelectPreview() {
        if(AppState.selectionMask.bitmap == null) return;

        final ImageView imageView = findViewById(R.id.ivSelect);
        // The preview is a 136-pixel copy of the mask. When green tint is on, the copy is drawn
        // over itself through a colour filter; a Canvas needs a mutable bitmap, so
        // scaleKeepAspect's result must be mutable for that step.
        final Bitmap preview = BitmapUtils.scaleKeepAspect(AppState.selectionMask.bitmap, 136);

        if(AppState.greenSelection) {
            Canvas canvas = new Canvas(preview);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(ColorFilters.greenTint()));
            canvas.drawBitmap(preview, new Matrix(), paint);
        }

        imageView.setImageBitmap(preview);
    }

    /**
     * Rebuilds the sub-options for the active pack tool. Type 6 reads the chosen pack item: if it
     * needs a newer app version the options are cleared and a toast shown; otherwise the previous
     * preview task is cancelled and a new one started. Type 9 draws the selected frame into a
     * fresh overlay the size of the layer.
     */
    public void refreshBottomOptions() {
        final LayerParams params = AppState.getParams();

        if(params.getType() == 6) {
            final Layer layer = AppState.document.getCurrentLayer();
            final PackItem pack = selectedPack.getSelectedPack();
            final int id = pack.indexOf(selectedPack.selectedRow, selectedPack.selectedCol);
            final String code = pack.getStringField(id, "code", "");

            pack.getIntField(id, "sdk17", 0);
            // An item with no addedInVersion field reads as 0, so it is never treated as needing
            // an update.
            boolean requiresUpdate = pack.getIntField(id, "addedInVersion", 0) > AppState.currentVersionCode;

            final LinearLayout container = findViewById(R.id.flFootMenu).findViewById(R.id.subOptions);

            if(requiresUpdate) {
                container.removeAllViews();
                showToast(getString(R.string.sorry_requires_update));
            } else {
                // -9999 is the value passed on when the item has no valueBarMin field.
                int valueBarMin = pack.getIntField(id, "valueBarMin", -9999);
                if(cancelableTask != null) { cancelableTask.cancel(true); cancelableTask = null; }

                setProgressBar(0);
                cancelableTask = new BrushPreviewTask(this, valueBarMin, container, params, layer, code);
                cancelableTask.run(context);
            }
        }

        if(params.getType() == 9) {
            final Layer layer = AppState.document.getCurrentLayer();
            photoView.overlayBitmap = BitmapUtils.createBitmapSafe(layer.thumbnail.getWidth(), layer.thumbnail.getHeight());

            FrameDecorator.applyOrQueueStyle(context, null, photoView.overlayBitmap, selectedPack);
            photoView.overlayMode = 1;
            photoView.invalidate();
        }
    }

    /**
     * Reloads the layer list from the document with single choice, then refreshes the selection
     * preview and the layer icons so they match the current layer.
     */
    public void refreshLayerList() {
        final LayerListView listView = findViewById(R.id.dlvLayers);
        listView.setAdapterAndList(this, AppState.document.getLayers());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        refreshSelectPreview();
        refreshLayerIcons();
    }

    /**
     * Only perspective_h and perspective_v move corners, each on one axis, and the other axis
     * keeps its earlier values. 50 is neutral. For a 400-pixel-wide layer and v = 70, side =
     * 20*400/200 = 40: the top corners move to x 40 and 360, the bottom ones to 440 and -40, which
     * the clamp pulls back to 400 and 0.
     */
    final void setPerspectiveParam(final String settingName, int value) {
        if(settingName.equals("perspective_h") ||
           settingName.equals("perspective_v")
        ) {
            final Bitmap shapeBitmap = AppState.document.getCurrentLayer().thumbnail;
            final float w = shapeBitmap.getWidth();
            final float h = shapeBitmap.getHeight();

            if(settingName.equals("perspective_v")) {
                float side = (value - 50) * w / 200f;
                perspectiveCorners[0]  = side + 0;
                perspectiveCorners[2]  = w - side;

                perspectiveCorners[4]  = w + side;
                perspectiveCorners[6]  = 0 - side;
            }

            if(settingName.equals("perspective_h")) {
                float side = (value - 50) * h / 200f;
                perspectiveCorners[1] = side + 0;
                perspectiveCorners[3] = 0 - side;

                perspectiveCorners[5] = h + side;
                perspectiveCorners[7] = h - side;
            }

            // Clamp every corner to the layer bounds
            for (int i = 0; i < perspectiveCorners.length / 2; i++) {
                float x = perspectiveCorners[i * 2];
                if (x < 0) x = 0;
                if (x > w) x = w;
                perspectiveCorners[i * 2] = x;

                float y = perspectiveCorners[i * 2 + 1];
                if (y < 0) y = 0;
                if (y > h) y = h;
                perspectiveCorners[i * 2 + 1] = y;
            }
        }
    }

    /**
     * Builds the shape panel: options and sliders from the current shape, free-shape mode reset to
     * move, tab listeners when the tab row exists, and one 128x128 preview for each preset, each
     * bound to its own shape.
     */
    public void setupShapeMenu() {
        updateShapeOptions();
        setupShapeSliders();
        setFreeShapeMode("move");

        final View footMenu = findViewById(R.id.flFootMenu);
        View llTabs = findViewById(R.id.llTabs);

        if(llTabs != null) {
            selectShapeSubTab(0);
            new ShapeTabClickListener(this, footMenu, R.id.ivTabShape);
            new FillTabClickListener(this, footMenu, R.id.ivTabFill);
            new ContourTabClickListener(this, footMenu, R.id.ivTabContour);
        }

        ArrayList<Shape> shapes = Shape.createPresets(128);
        final ViewGroup container = findViewById(R.id.llShapeList);

        for (Shape shape : shapes) {
            final View shapeView = ViewUtils.inflate(this, R.layout.menu_shape__list_item);
            ImageView shapeImage = shapeView.findViewById(R.id.loImage);

            final Bitmap shapeBitmap = BitmapUtils.createBitmapSafe(128, 128);
            shape.draw(new Canvas(shapeBitmap), new Matrix(), 0, PorterDuff.Mode.SRC_OVER, 128, 128, null);

            shapeImage.setImageBitmap(shapeBitmap);
            container.addView(shapeView);

            new ResetTransformClickListener(this, shapeView, shape);
        }
    }

    /**
     * Hides all three sub-panels and dims all tabs, then shows the chosen one and stores
     * current_subaction 1 (shape), 2 (fill) or 3 (contour). Any other index leaves all three
     * hidden.
     */
    void selectShapeSubTab(int index) {
        ViewUtils.setVisible(findViewById(R.id.llShape),   false);
        ViewUtils.setVisible(findViewById(R.id.llFill),    false);
        ViewUtils.setVisible(findViewById(R.id.llContour), false);
        findViewById(R.id.flTabShape).  setAlpha(0.33f);
        findViewById(R.id.flTabFill).   setAlpha(0.33f);
        findViewById(R.id.flTabContour).setAlpha(0.33f);

        switch(index) {
            case 0:
                AppState.getParams().putInt("current_subaction", 1);
                ViewUtils.setVisible(findViewById(R.id.llShape),   true);
                findViewById(R.id.flTabShape). setAlpha(1f);
                break;
            case 1:
                AppState.getParams().putInt("current_subaction", 2);
                ViewUtils.setVisible(findViewById(R.id.llFill),    true);
                findViewById(R.id.flTabFill).  setAlpha(1f);
                break;
            case 2:
                AppState.getParams().putInt("current_subaction", 3);
                ViewUtils.setVisible(findViewById(R.id.llContour), true);
                findViewById(R.id.flTabContour).setAlpha(1f);
                break;
        }

        photoView.invalidate();
    }

    /**
     * Premium users get no banner. The ready gate runs each time the options menu is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        final FrameLayout flBanner = findViewById(R.id.flBanner);
        if(AppState.isPremium) {
            flBanner.setVisibility(View.GONE);
        } else {
            AppState.showBanner(flBanner);
        }

        continueWhenReady();
        return true;
    }

    /**
     * Writes the free-shape editing mode into the current layer's shape JSON and refreshes its
     * buttons.
     */
    void setFreeShapeMode(String mode) {
        final Shape shape = new Shape(AppState.document.getCurrentLayer().data);
        shape.putString("free_shape_mode", mode);
        AppState.document.getCurrentLayer().data = shape.toJsonString();

        photoView.invalidate();
        updateFreeShapeButtons();
    }

    void toggleFreeShapeLineType() {
        final Shape shape = new Shape(AppState.document.getCurrentLayer().data);
        // Only the exact value "straight" becomes "curved"; every other stored value, including an
        // unset one, becomes "straight".
        shape.putString("free_shape_line_type", shape.getString("free_shape_line_type").equals("straight") ? "curved" : "straight");
        AppState.document.getCurrentLayer().data = shape.toJsonString();

        photoView.invalidate();
        updateFreeShapeButtons();
    }

    /**
     * Lights the move, delete and add-point buttons by free_shape_mode, and the curved button when
     * the line type is "curved".
     */
    void updateFreeShapeButtons() {
        final View footMenu = findViewById(R.id.flFootMenu);
        final JsonWrapper shape = new Shape(AppState.document.getCurrentLayer().data);
        String freeShapeMode = shape.getString("free_shape_mode");

        footMenu.findViewById(R.id.ivFreeShapeModeMove).   setAlpha(freeShapeMode.equals("move")      ? 1f : 0.33f);
        footMenu.findViewById(R.id.ivFreeShapeModeDelete). setAlpha(freeShapeMode.equals("delete")    ? 1f : 0.33f);
        footMenu.findViewById(R.id.ivFreeShapeModeAddPoint).setAlpha(freeShapeMode.equals("add_point") ? 1f : 0.33f);

        String freeShapeLineType = shape.getString("free_shape_line_type");
        footMenu.findViewById(R.id.ivFreeShapeCurved).     setAlpha(freeShapeLineType.equals("curved") ? 1f : 0.33f);
    }

    /**
     * Resumes work after a picture source returns, chosen by the mode stored before the picker or
     * screen opened. Text mode 8 resets and re-enters text editing, 11 imports a replacement
     * image, 103 and 104 run their tasks directly. The other listed modes only pick a label for
     * LoadImageFileTask, and an unlisted mode resets to the main view.
     */
    void startPictureSourceFlow() {
        final int mode = AppState.getMode();

        if(mode == 8) {
            resetToMain();
            switchMode(8);
            return;
        }

        if(mode == 11) {
            new ImportImageTask(this, this, getString(R.string.processing));
            return;
        }

        String actionLabel;
        switch (mode) {
            case 101: actionLabel = getString(R.string.select_picture); break;
            case 102: actionLabel = getString(R.string.take_picture); break;
            case 103: new AddStickerTask(this, this, getString(R.string.processing)); return;
            case 104: new OverlayApplyTask(this, this, getString(R.string.processing)); return;
            case 105: actionLabel = "File Manager"; break;
            case 106: actionLabel = "Free Pic Search"; break;
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
                actionLabel = getString(R.string.start);
                break;
            default:
                resetToMain();
                return;
        }

        // A restored screen does not start the load again.
        if(restored) { return; }
        new LoadImageFileTask(this, context, getString(R.string.processing), actionLabel);
    }

    /**
     * Builds the text panel from current params. Fill mode and gradient preview come first, then
     * colour buttons and listeners. Stored alignment and decoration codes are mapped back to their
     * icons; an unknown code leaves them as they are. Sliders are bound with the values already in
     * params.
     */
    public void setupTextMenu() {
        final LayerParams params = AppState.getParams();

        final View footMenu = findViewById(R.id.flFootMenu);
        setFillMode(params.getString("fill_mode"));

        setTextGradientBackground();
        bindColorButton(footMenu, R.id.flTextColor, "text_color");
        bindColorButton(footMenu, R.id.flTextContourColor, "text_contour_color");
        new LinearGradientClickListener(this, footMenu, R.id.flTextGradient, params);

        setupTextContourColor();
        new ContourModeToggle(this, footMenu, R.id.ivTextContour, params);

        new WriteTextButton(this, footMenu, R.id.ivWriteText);

        new SelectFontClickListener(this, footMenu, R.id.ivSelectFont);

        int textAlignment = AppState.getParams().getInt("text_alin");
        if(textAlignment == 808) { setTextAlignment(R.id.ivTextAliJ); }
        if(textAlignment == 805) { setTextAlignment(R.id.ivTextAliL); }
        if(textAlignment == 806) { setTextAlignment(R.id.ivTextAliC); }
        if(textAlignment == 807) { setTextAlignment(R.id.ivTextAliR); }

        new TextAlignJustifyClickListener(this, footMenu, R.id.ivTextAliJ);

        new TextAlignLeftClickListener(this, footMenu, R.id.ivTextAliL);
        new TextAlignCenterClickListener(this, footMenu, R.id.ivTextAliC);
        new TextAlignRightClickListener(this, footMenu, R.id.ivTextAliR);

        int textDecor = AppState.getParams().getInt("text_decor");
        if(textDecor == 800) { setTextDecoration(R.id.ivTextDecorN); }
        if(textDecor == 801) { setTextDecoration(R.id.ivTextDecorS); }
        if(textDecor == 802) { setTextDecoration(R.id.ivTextDecorG); }

        new TextDecorNoneClick(this, footMenu, R.id.ivTextDecorN);
        new TextDecorShadowClick(this, footMenu, R.id.ivTextDecorS);
        new TextDecorGlowClick(this, footMenu, R.id.ivTextDecorG);

        new CurvedTextToggleClick(this, footMenu, R.id.ivCurvedTextOptions);
        curvedTextOptionsOpen = false;
        ViewUtils.setVisible(findViewById(R.id.llCurvedTextOptions), curvedTextOptionsOpen);

        String curvedTextMode = AppState.getParams().getString("curved_text_mode");
        selectCurvedTextMode(curvedTextMode);

        new StraightTextButton(this, footMenu, R.id.ivCurvedTextNo);
        new ArcTextButton(this, footMenu, R.id.ivCurvedTextArc);
        new CircleShapeButton(this, footMenu, R.id.ivCurvedTextCircle);
        new FlagShapeButton(this, footMenu, R.id.ivCurvedTextFlag);

        bindSeekBarWithInitial(footMenu, R.id.sbCurvedTextV, "curved_text_v", footMenu.findViewById(R.id.tvV), params.getInt("curved_text_v"));
        bindSeekBarWithInitial(footMenu, R.id.sbCurvedTextH, "curved_text_h", footMenu.findViewById(R.id.tvH), params.getInt("curved_text_h"));

        new MoreOptionsToggle(this, footMenu, R.id.ivMoreOptions);
        moreOptionsOpen = false;
        ViewUtils.setVisible(findViewById(R.id.llMoreOptions), moreOptionsOpen);

        bindColorButton(footMenu, R.id.flShadowColor, "shadowColor");
        bindColorButton(footMenu, R.id.flGlowColor, "glowColor");

        bindSeekBarWithInitial(footMenu, R.id.sbWordWrapChars                 , "wordWrapChars"                 , footMenu.findViewById(R.id.tvWordWrapChars)                 , params.getInt("wordWrapChars"));
        bindSeekBarWithInitial(footMenu, R.id.sbShadowGlowTransparency        , "shadowGlowTransparency"        , footMenu.findViewById(R.id.tvShadowGlowTransparency)        , params.getInt("shadowGlowTransparency"));
        bindSeekBarWithInitial(footMenu, R.id.sbShadowOffsetX                 , "shadowOffsetX"                 , footMenu.findViewById(R.id.tvShadowOffsetX)                 , params.getInt("shadowOffsetX"));
        bindSeekBarWithInitial(footMenu, R.id.sbShadowOffsetY                 , "shadowOffsetY"                 , footMenu.findViewById(R.id.tvShadowOffsetY)                 , params.getInt("shadowOffsetY"));
        bindSeekBarWithInitial(footMenu, R.id.sbShadowGlowSize                , "shadowGlowSize"                , footMenu.findViewById(R.id.tvShadowGlowSize)                , params.getInt("shadowGlowSize"));
        bindSeekBarWithInitial(footMenu, R.id.sbLineSpacing                   , "lineSpacing"                   , footMenu.findViewById(R.id.tvLineSpacing)                   , params.getInt("lineSpacing"));
        bindSeekBarWithInitial(footMenu, R.id.sbContourStrokeWidth            , "contourStrokeWidth"            , footMenu.findViewById(R.id.tvContourStrokeWidth)            , params.getInt("contourStrokeWidth"));
    }

    /**
     * Highlights the chosen brush and clears the others. The loop reads as many children as the
     * brush library reports, so the list must hold at least that many views; setupBrushMenu adds
     * exactly that number.
     */
    void selectBrushType(int index) {
        AppState.getParams().putInt("brush_type", index);

        final ViewGroup container = findViewById(R.id.llBrushList);
        int count = photoView.overlayState.brushLibrary.getMaxPackItems();
        for (int i = 0; i < count; i++) {
            final View child = container.getChildAt(i);
            if (i == index) {
                child.setBackgroundColor(-2134851392);
            } else {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Entering clone-stamp mode 19 clears the clone origin, so a new source has to be picked.
     */
    void setModeAndRefresh(int mode) {
        AppState.setMode(mode);
        if (mode == 19) {
            photoView.overlayState.origin = null;
        }
        updateBrushModeIcons();
        photoView.invalidate();
    }

    void setupBrushMenu() {
        final ViewGroup container = findViewById(R.id.llBrushList);
        findViewById(R.id.ivModePaint).setOnClickListener(new PaintModeClickListener(this));
        findViewById(R.id.ivModeErase).setOnClickListener(new EraseModeClickListener(this));
        findViewById(R.id.ivModeRestore).setOnClickListener(new RestoreModeClickListener(this));
        findViewById(R.id.ivModeCloneStamp).setOnClickListener(new CloneStampModeClickListener(this));
        findViewById(R.id.ivCloneStampSource).setOnClickListener(new CloneSourceClickListener(this));
        // Mode 5 is set first, and setFillVariant(false) keeps it at 5, so the brush menu always
        // opens on plain paint.
        setModeAndRefresh(5);
        findViewById(R.id.ivFill).setOnClickListener(new BrushFillToggleClickListener(this));
        setFillVariant(false);

        int count = photoView.overlayState.brushLibrary.getMaxPackItems();
        for (int i = 0; i < count; i++) {
            final View child = ViewUtils.inflate(context, R.layout.brush_list_item);
            ((ImageView) child.findViewById(R.id.ivIcon)).setImageBitmap(BitmapUtils.tintBitmap(photoView.overlayState.brushLibrary.getPreviewBitmap(i, 2), Color.LTGRAY));
            container.addView(child);
            child.setOnClickListener(new BrushTypeClickListener(this, i));
        }
        // The first brush is highlighted after the list is filled, since selectBrushType reads the
        // children.
        selectBrushType(0);

        ArrayList<String> blendModes = new ArrayList<>();
        for (int i = 0; i < Layer.BLEND_MODES.length; i++) {
            blendModes.add(Layer.BLEND_MODE_NAMES[i]);
        }

        Spinner spinner = findViewById(R.id.spinBlendingMode);
        spinner.setAdapter(new BlendModeSpinnerAdapter(this, AppState.getContext(), R.layout.menu_edit__paint_blend_spinner, SuperImageViewML.blendModeNames,
                SuperImageViewML.blendModeIcons));
        spinner.setOnItemSelectedListener(new BlendModeSelectionListener(this));
        spinner.setSelection(0);
        findViewById(R.id.ivInSelection).setOnClickListener(new ToggleSelectionClickListener(this));
    }

    /**
     * Brush modes come in pairs, plain and fill variant: paint 5/12, erase 4/17, restore 18/20,
     * plus clone stamp 19 alone. The plain ones show the brush list, size and transparency; the
     * fill variants show the threshold controls instead.
     */
    void updateBrushModeIcons() {
        int mode = AppState.getMode();
        findViewById(R.id.ivModePaint).setAlpha(mode == 5  || mode == 12  ? 1f : 0.33f);
        findViewById(R.id.ivModeErase).setAlpha(mode == 4  || mode == 17  ? 1f : 0.33f);
        findViewById(R.id.ivModeRestore).setAlpha(mode == 18 || mode == 20 ? 1f : 0.33f);
        findViewById(R.id.ivModeCloneStamp).setAlpha(mode == 19 ? 1f : 0.33f);
        findViewById(R.id.ivCloneStampSource).setVisibility(mode == 19 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.ivCloneStampSource).setAlpha(photoView.draggingHandle ? 1f : 0.33f);

        findViewById(R.id.ivFill).setVisibility(mode != 19 ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.flBrushColorOut).setVisibility(mode == 5  || mode == 12  ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.llBrushList).setVisibility(mode == 5 || mode == 4 || mode == 18 || mode == 19 ? View.VISIBLE : View.INVISIBLE);

        boolean isBrushMode = (mode == 5 || mode == 4 || mode == 18 || mode == 19);

        findViewById(R.id.ivFill)     .setAlpha(mode == 12 || mode == 17 || mode == 20 ? 1f : 0.33f);
        findViewById(R.id.ivThreshold).setVisibility(isBrushMode ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.sbThreshold).setVisibility(isBrushMode ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.ivSize)     .setVisibility(isBrushMode ? View.VISIBLE    : View.INVISIBLE);
        findViewById(R.id.sbSize)     .setVisibility(isBrushMode ? View.VISIBLE    : View.INVISIBLE);
        findViewById(R.id.ivTransparency).setVisibility(isBrushMode ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.sbTransparency).setVisibility(isBrushMode ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.spinBlendingMode).setVisibility(mode == 5 || mode == 19 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.ivInSelection).setVisibility(mode == 5 || mode == 4 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.ivInSelection).setAlpha(AppState.getParams().getBoolean("in_selection") ? 1f : 0.33f);
    }

    /**
     * Moves the current mode to the plain or fill member of its pair. Modes outside the three
     * pairs, such as clone stamp 19, are left as they are, but the icons are still refreshed.
     */
    void setFillVariant(boolean enable) {
        int mode = AppState.getMode();
        if (mode == 5 || mode == 12) {
            AppState.setMode(enable ? 12 : 5);
        }
        if (mode == 4 || mode == 17) {
            AppState.setMode(enable ? 17 : 4);
        }
        if (mode == 18 || mode == 20) {
            AppState.setMode(enable ? 20 : 18);
        }
        updateBrushModeIcons();
    }

    void toggleFillVariant() {
        int mode = AppState.getMode();
        // Asks for the fill variant unless the mode is already one of 12, 17 or 20.
        setFillVariant(mode != 12 && mode != 17 && mode != 20);
    }

    /**
     * Wraps once, so inputs from -360 up to 720 land in 0..360, then truncates down to a multiple
     * of the step. With step 10, 37.5 gives 30, and -5 becomes 355, which gives 350.
     */
    double snapRotation(double deg) {
        int step = AppState.rotateStep;
        if (deg >= 360) deg -= 360;
        if (deg <  0)   deg += 360;
        return step * (int) (deg / step);
    }

    /**
     * 0 hides the bar. Otherwise its width is that percentage of photoView's width, and its height
     * is 3 density units: 50 percent of 1080 pixels gives 540, and density 2.75 gives 8.25, cast
     * to 8.
     */
    void setProgressBar(int percent) {
        final View progressBar = findViewById(R.id.flProgressBar);
        if(progressBar == null) return;

        if(percent == 0) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        if(progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        int pixelWidth     = percent * photoView.getWidth() / 100;
        int pixelHeight    = (int) (BitmapUtils.getDisplayDensity() * 3.0f);
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(pixelWidth, pixelHeight));
    }

    /**
     * Copies the document's clipping-template settings into params, lists one preview per preset
     * plus the plain grid, and binds the sliders to those values. Row and column sliders are shown
     * only for template 0, as the other templates come from presets.
     */
    void setupTemplateMenu() {
        final JsonWrapper params = AppState.getParams();
        params.putInt("template_id", AppState.document.getClippingTemplateId());
        params.putInt("border", AppState.document.getClippingTemplateBorder());
        params.putInt("spacing", AppState.document.getClippingTemplateSpacing());
        params.putInt("rows", AppState.document.getClippingGridRows());
        params.putInt("cols", AppState.document.getClippingGridCols());

        final ViewGroup container = findViewById(R.id.flFootMenu).findViewById(R.id.llTemplateList);

        int count = CollageLayout.presetIds().size() + 1;
        for (int i = 0; i < count; i++) {
            final View child = ViewUtils.inflate(context, R.layout.brush_list_item);

            ImageView iv = child.findViewById(R.id.ivIcon);
            // The first entry is the plain grid (template 0)
            int templateId = i == 0 ? 0 : (Integer) CollageLayout.presetIds().get(i - 1);
            iv.setImageBitmap(new CollageLayout(96, 96, templateId, 4, 4).renderPalette());

            container.addView(child);
            child.setOnClickListener(new TemplateClickListener(this, templateId));
        }

        final View footMenu = findViewById(R.id.flFootMenu);
        int templateId = params.getInt("template_id");

        ViewUtils.setVisible(findViewById(R.id.layoutRows), templateId == 0);
        ViewUtils.setVisible(findViewById(R.id.layoutCols), templateId == 0);

        bindSeekBarWithInitial(footMenu, R.id.sbBorder, "border", footMenu.findViewById(R.id.tvBorder), params.getInt("border"));
        bindSeekBarWithInitial(footMenu, R.id.sbSpacing, "spacing", footMenu.findViewById(R.id.tvSpacing), params.getInt("spacing"));
        bindSeekBarWithInitial(footMenu, R.id.sbRows, "rows", footMenu.findViewById(R.id.tvRows), params.getInt("rows"));
        bindSeekBarWithInitial(footMenu, R.id.sbCols, "cols", footMenu.findViewById(R.id.tvCols), params.getInt("cols"));
        photoView.invalidate();
    }

    void setupWarpModeList() {
        final ViewGroup container = findViewById(R.id.llWarpModeList);
        // The round button image is the vertex marker drawn on each mesh preview.
        Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.ic_button_round);

        int count = BitmapUtils.WARP_TYPES.length;
        for (int i = 0; i < count; i++) {
            final View child = ViewUtils.inflate(context, R.layout.brush_list_item);
            ImageView iv = child.findViewById(R.id.ivIcon);
            Bitmap preview = BitmapUtils.createFilledBitmap(96, 96, Color.BLACK);

            int warpType = BitmapUtils.WARP_TYPES[i];
            float[] warpGrid;
            int size = 16;
            switch (warpType) {
                case 4:   size = 4; warpGrid = BitmapUtils.buildGridMesh(96, 96, 4); break;
                case 8:   size = 8; warpGrid = BitmapUtils.buildGridMesh(96, 96, 8); break;
                case 16:  warpGrid = BitmapUtils.buildGridMesh(96, 96, 16); break;
                case 101: warpGrid = BitmapUtils.buildVerticalWaveMesh(96, 96, 16, 25); break;
                case 201: warpGrid = BitmapUtils.buildWaveMesh(96, 96, 16, 25, 25); break;
                case 301: warpGrid = BitmapUtils.buildEasedMesh(96, 96, 16, 25, 0); break;
                case 401: warpGrid = BitmapUtils.buildPingPongMesh(96, 96, 16, 25, 0); break;
                default:  size = 0; warpGrid = new float[0]; break;
            }

            // Marker radius shrinks as the grid gets finer: size 4 gives 2, 8 gives 1, 16 gives
            // 0.5. An unknown type gets size 0 and an empty mesh, and the float division then
            // yields infinity instead of throwing.
            float dotRadius = 8f / size;
            BitmapUtils.drawMeshGrid(new Canvas(preview), new Matrix(), new Matrix(), warpGrid, overlay, dotRadius);

            iv.setImageBitmap(preview);
            container.addView(child);
            child.setOnClickListener(new WarpModeClickListener(this, i));
        }
    }

    /**
     * Starts the threshold selection task, which reads toneRange.
     */
    public void runToneSelectionTask() {
        new SelectionThresholdTask(this, context, getString(R.string.processing));
    }

    public void runColorSelectionTask() {
        new ColorSelectionTask(this, context, getString(R.string.processing));
    }

    /**
     * Back handling, checked in order. A running preview task is cancelled first. Paint mode with
     * strokes asks to discard and stays. Selection tools go back to selection mode 201. Other tool
     * modes drop their overlays and pack, restore the shape or align snapshot, and go back to mode
     * 1. Only modes 1 and 201 leave the screen.
     */
    @Override
    public void exitScreen() {
        if(cancelableTask != null) {
            cancelableTask.cancel(true);
        }

        int mode = AppState.getMode();
        if(AppState.isPaintMode()) {
            OverlayState paintEngine = photoView.overlayState;
            if(paintEngine != null && paintEngine.strokeLayers.size() >= 1) {
                new ClearEditsConfirmation(this, context, R.layout.dialog, getString(R.string.are_you_sure), getString(R.string.gonna_discard_changes) + "...", getString(R.string.yes), getString(R.string.no));
                return;
            }
        }

        if(AppState.isSelectionMode() && mode != 201) {
            switchMode(201);
            return;
        }

        if(mode != 1 && mode != 201) {
            if(photoView.overlayBitmap != null) photoView.overlayBitmap = null;
            if(photoView.overlayState != null) photoView.releaseOverlayState();

            if(selectedPack != null) {
                selectedPack = null;
            }

            photoView.resetOverlayMode();

            // Shape and align modes restore the state saved when they were entered
            if (mode == 13 || mode == 15) {
                int groupId = AppState.document.getCurrentLayer().group;
                LayerDocument savedDocument = new LayerDocument();
                savedDocument.fromJson(AppState.getParams().getString("saved_status"));
                // Group restore copies layers by index from the snapshot, so the document must
                // keep the same layer order it had when mode 15 was entered.
                if (mode == 15 && groupId > 0) {
                    for (int i = 0; i < savedDocument.getLayerCount(); i++) {
                        Layer savedLayer = savedDocument.getLayer(i);
                        if (savedLayer.group == groupId) {
                            AppState.document.getLayer(i).fromJson(savedLayer.toJson());
                        }
                    }
                } else {
                    AppState.document.getCurrentLayer().fromJson(savedDocument.getCurrentLayer().toJson());
                }
            }
            switchMode(1);
            return;
        }

        openScreen(MainActivity.class);
    }

    /**
     * Resets the four corners to the full thumbnail rectangle and stores the sub-mode. Sub-mode 1
     * shows the horizontal and vertical sliders, both starting at the neutral 50. Any other
     * sub-mode hides them.
     */
    public void setPerspectiveMode(int subMode) {
        final View footMenu = findViewById(R.id.flFootMenu);
        AppState.getParams().putInt("current_subaction", subMode);

        final Bitmap shapeBitmap = AppState.document.getCurrentLayer().thumbnail;
        int w = shapeBitmap.getWidth();
        int h = shapeBitmap.getHeight();
        perspectiveCorners[0] = 0;
        perspectiveCorners[1] = 0;

        perspectiveCorners[2] = w;
        perspectiveCorners[3] = 0;
        perspectiveCorners[4] = w;

        perspectiveCorners[5] = h;
        perspectiveCorners[6] = 0;
        perspectiveCorners[7] = h;

        if(subMode == 1) {
            findViewById(R.id.tvHV).setAlpha(1f);
            findViewById(R.id.tvF). setAlpha(0.33f);

            findViewById(R.id.llHVoptions).setVisibility(View.VISIBLE);

            bindSeekBarWithInitial(footMenu, R.id.sbPerspectiveH, "perspective_h", footMenu.findViewById(R.id.tvPerspectiveH), 50);
            bindSeekBarWithInitial(footMenu, R.id.sbPerspectiveV, "perspective_v", footMenu.findViewById(R.id.tvPerspectiveV), 50);
            return;
        }

        findViewById(R.id.tvHV).setAlpha(0.33f);
        findViewById(R.id.tvF). setAlpha(1f);

        findViewById(R.id.llHVoptions).setVisibility(View.GONE);

        photoView.invalidate();
    }

    void setupShapeSliders() {
        final View footMenu = findViewById(R.id.flFootMenu);
        final Shape shape = new Shape(AppState.document.getCurrentLayer().data);

        final SeekBar sbRoundedCorners = footMenu.findViewById(R.id.sbRoundedCorners);
        sbRoundedCorners.setProgress(0);
        // The rounded-corner and stroke-width sliders reach a quarter of the shape size; stroke
        // spacing and the parameter slider reach a third.
        sbRoundedCorners.setMax((int) shape.getSize() / 4);
        sbRoundedCorners.setProgress((int) shape.getDouble("rounded_corners"));
        sbRoundedCorners.setOnSeekBarChangeListener(new RoundedCornersSeekListener(this));

        bindSeekBarClick(footMenu.findViewById(R.id.ivRoundedCorners), sbRoundedCorners);
        final SeekBar sbStrokeWidth = footMenu.findViewById(R.id.sbStrokeWidth);

        sbStrokeWidth.setProgress(0);
        sbStrokeWidth.setMax((int) shape.getSize() / 4);
        // Stroke width and spacing are shown one lower than stored, so a width of 1 sits at
        // progress 0.
        sbStrokeWidth.setProgress((int) shape.getDouble("stroke_width") - 1);
        sbStrokeWidth.setOnSeekBarChangeListener(new StrokeWidthSeekListener(this));
        bindSeekBarClick(footMenu.findViewById(R.id.ivStrokeWidth), sbStrokeWidth);

        final SeekBar sbStrokeSpacing = footMenu.findViewById(R.id.sbStrokeSpacing);
        sbStrokeSpacing.setMax((int) shape.getSize() / 3);
        sbStrokeSpacing.setProgress((int) shape.getDouble("stroke_spacing") - 1);
        sbStrokeSpacing.setOnSeekBarChangeListener(new StrokeSpacingListener(this));
        bindSeekBarClick(footMenu.findViewById(R.id.ivStrokeSpacing), sbStrokeSpacing);

        final SeekBar sbParam1 = footMenu.findViewById(R.id.sbParam1);

        sbParam1.setProgress(0);
        int maxValue = (int) shape.getSize() / 3;
        // Pie uses a 0..71 range in steps of 5, so a stored param1 of 180 shows as 36. Every other
        // type shows param1 as is, up to a third of the size.
        sbParam1.setMax(shape.getType().equals(Shape.pie) ? 71 : maxValue);
        sbParam1.setOnSeekBarChangeListener(new ParamSeekListener(this, shape));
        bindSeekBarClick(footMenu.findViewById(R.id.ivParam1), sbParam1);

        int v = (int) shape.getDouble("param1");
        sbParam1.setProgress(shape.getType().equals(Shape.pie) ? v / 5 : v);

        if(shape.getType().equals(Shape.star)) {
            final SeekBar sbRadio2 = footMenu.findViewById(R.id.sbRadio2);

            // The inner radius slider is capped one below the outer radius and shows radius2 minus
            // 1.
            sbRadio2.setMax((int) shape.getDouble("radius1") - 1);
            sbRadio2.setProgress((int) shape.getDouble("radius2") - 1);
            sbRadio2.setOnSeekBarChangeListener(new RadiusSeekListener(this, shape));

            bindSeekBarClick(footMenu.findViewById(R.id.ivRadio2), sbRadio2);
        }

        if(shape.getType().equals(Shape.freeShape)) {
            new MoveToolButton(this, footMenu, R.id.ivFreeShapeModeMove);
            new AddPointButton(this, footMenu, R.id.ivFreeShapeModeAddPoint);
            new DeleteButton(this, footMenu, R.id.ivFreeShapeModeDelete);
            new LineTypeToggleButton(this, footMenu, R.id.ivFreeShapeCurved);
        }
    }

    /**
     * Paints the contour swatch and sets the toggle's alpha from text_contour_mode: 0 gives 0.33,
     * 1 gives 0.66, any other value 1.0.
     */
    void setupTextContourColor() {
        final int color = AppState.getParams().getInt("text_contour_color");
        findViewById(R.id.flTextContourColor).setBackgroundColor(color);

        float alpha;
        final int mode = AppState.getParams().getInt("text_contour_mode");
        if(mode == 0) {
            alpha = 0.33f;
        } else if(mode == 1) {
            alpha = 0.66f;
        } else {
            alpha = 1.0f;
        }

        findViewById(R.id.ivTextContour).setAlpha(alpha);
    }

    public void setupHalfFlipButtons() {
        final View footMenu = findViewById(R.id.flFootMenu);
        final Layer layer = AppState.document.getBackgroundLayer();
        final int w = layer.thumbnail.getWidth();
        final int h = layer.thumbnail.getHeight();
        final LayerParams params = AppState.getParams();

        // Each tap flips its flag and selects the other half of the background. For a 1000x800
        // image the first tap gives (0, 0, 499, 799), the next (499, 0, 999, 799); both halves
        // include column 499.
        footMenu.findViewById(R.id.ivHalfLeft).setOnClickListener(view -> {
            halfLeftFlipped = halfLeftFlipped ? false : true;

            Rect newBounds = halfLeftFlipped ?
                    new Rect(0, 0, w / 2 - 1, h - 1) :
                    new Rect(w / 2 - 1, 0, w - 1, h - 1);

            params.setBounds(newBounds);
            updateCropInfo();
        });

        footMenu.findViewById(R.id.ivHalfTop).setOnClickListener(view -> {
            halfTopFlipped = halfTopFlipped ? false : true;

            Rect newBounds = halfTopFlipped ?
                    new Rect(0,          0, w - 1, h / 2 - 1) :
                    new Rect(0, h / 2 - 1, w - 1, h - 1);

            params.setBounds(newBounds);
            updateCropInfo();
        });

        footMenu.findViewById(R.id.ivL).setOnClickListener(view -> showSelectionEdgeDialog("L"));
        footMenu.findViewById(R.id.ivT).setOnClickListener(view -> showSelectionEdgeDialog("T"));
        footMenu.findViewById(R.id.ivR).setOnClickListener(view -> showSelectionEdgeDialog("R"));
        footMenu.findViewById(R.id.ivB).setOnClickListener(view -> showSelectionEdgeDialog("B"));

        updateCropInfo();
    }

    /**
     * Returns to layer mode and fits the image to the view.
     */
    void resetToMain() {
        switchMode(1);
        photoView.fitImage();
    }

    /**
     * Advances the gradient to the next of eight compass directions and sets its end on the
     * opposite one, (direction + 4) % 8. For a 200x100 bitmap, direction 1 runs from (199, 0) to
     * (0, 99). A stored -1 advances to 0. Mode 206 sizes the line from the background, other modes
     * from the current layer.
     */
    void rotateGradientDirection() {
        final Shape shape = new Shape(AppState.getParams().getString("gradient"));
        final Bitmap shapeBitmap = (AppState.getMode() == 206 ? AppState.document.getBackgroundLayer() : AppState.document.getCurrentLayer()).thumbnail;

        int direction = shape.getInt("gradient_direction");
        direction = (direction + 1) % 8;
        shape.putInt("gradient_direction", direction);

        int[] xs = new int[8];
        int w = shapeBitmap.getWidth();
        int h = shapeBitmap.getHeight();

        int w1 = w - 1;
        int h1 = h - 1;
        int w2 = w / 2;
        int h2 = h / 2;

        // Eight compass directions, clockwise from the top centre
        xs[0] = w2;  xs[1] = w1;  xs[2] = w1;  xs[3] = w1;  xs[4] = w2;  xs[5] = 0;   xs[6] = 0;   xs[7] = 0;
        int[] ys =   {0,  0, h2, h1,  h1, h1, h2,  0};

        shape.putInt("gradient_x1", xs[direction]);
        shape.putInt("gradient_y1", ys[direction]);

        int d2 = (direction + 4) % 8;
        shape.putInt("gradient_x2", xs[d2]);
        shape.putInt("gradient_y2", ys[d2]);

        AppState.getParams().putString("gradient", shape.toJsonString());
        photoView.invalidate();
    }

    void openFontPicker() {
        new FontPickerCallback(this, context);
    }

    /**
     * Handles action-bar items. Most return true once handled. The layer-move items and the
     * clipping-template item do not return, so they also fall through to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        final LayerParams params = AppState.getParams();

        if (id == R.id.action_finish) {
            openScreen(FinishScreen.class);
            return true;
        }

        if (id == R.id.action_ok) {
            // In selection mode OK just goes back to the main view without applying anything.
            if(AppState.getMode() == 201) {
                resetToMain();
                return true;
            }

            // Settings (type 3) and filters (type 6) applied to the selection or its inverse go
            // through SaveCompleteAction; every other case runs the plain apply task.
            if((params.getType() == 3 || params.getType() == 6) && (params.getInt("apply_to") == 1 || params.getInt("apply_to") == 2)) {
                new SaveCompleteAction(this);
                return true;
            }

            applyChanges();

            return true;
        }

        if(id == R.id.action_ok_paste || id == R.id.action_ok_layer) {
            runApplyTask(id);
            return true;
        }

        if (id == R.id.action_add_overlay) {
            logUserAction("user_action", "click", "add_overlay", 1);
            AppState.setMode(104);
            // -1 clears the pack selection before the pack manager opens for overlays or stickers.
            AppState.getParams().putInt("selectedPackId", -1);
            PackManagerScreen.setPackType("overlays");
            openScreen(PackManagerScreen.class);
            return true;
        }

        if (id == R.id.action_add_sticker) {
            logUserAction("user_action", "click", "add_sticker", 1);
            AppState.setMode(103);
            AppState.getParams().putInt("selectedPackId", -1);
            PackManagerScreen.setPackType("stickers");
            openScreen(PackManagerScreen.class);
            return true;
        }

        if (id == R.id.action_select_picture) {
            logUserAction("user_action", "click", "add_picture_select", 1);
            AppState.setMode(101);
            AppState.getParams().putString("filePath", "");
            pickImage();
            return true;
        }

        if (id == R.id.action_freepicsearch) {
            logUserAction("user_action", "click", "add_picture_freepicsearch", 1);
            AppState.setMode(106);
            AppState.getParams().putString("filePath", "");
            pickFromFreePicSearch();
            return true;
        }

        if (id == R.id.action_select_picture_filemanager) {
            logUserAction("user_action", "click", "add_picture_from_filemanager", 1);
            AppState.setMode(105);
            AppState.getParams().putString("filePath", "");
            openScreen(FileManagerScreen.class);
            return true;
        }

        if (id == R.id.action_take_picture) {
            requestCameraAndTake(1);
            return true;
        }

        if (id == R.id.action_add_text) {
            logUserAction("user_action", "click", "add_text", 1);
            LayerOps.addText();
            HistoryManager.push(getString(R.string.text), false);
            // The new text layer is made current, which also switches to mode 1 and refreshes the
            // layer list.
            setActiveLayer(AppState.document.getCurrentLayerId());
            refreshLayerList();
            // photoView is switched to a software layer and redrawn, then returned to the hardware
            // layer set in onCreate and redrawn again.
            photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            photoView.invalidate();
            photoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            photoView.invalidate();
            return true;
        }

        if (id == R.id.action_add_shape) {
            logUserAction("user_action", "click", "add_shape", 1);
            LayerOps.addShape();
            refreshLayerList();
            photoView.invalidate();
            switchMode(13);
            return true;
        }

        if (id == R.id.action_add_svg) {
            logUserAction("user_action", "click", "add_svg", 1);
            // Mode 107 marks the SVG import. The document picker is filtered to image/svg+xml, and
            // its result comes back to the callback registered in onCreate.
            AppState.setMode(107);
            final Intent svgIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
            svgIntent.addCategory("android.intent.category.OPENABLE");
            svgIntent.setType("image/svg+xml");
            svgPicker.launch(svgIntent);
            return true;
        }

        if (id == R.id.action_move_layer_to_top) {
            logUserAction("user_action", "click", "move_layer_to_top", 1);
            // Each reorder item redraws, refreshes the list, pushes a history entry and inflates
            // the main menu again so the move items are enabled or disabled for the new position.
            LayerOps.moveToTop();
            photoView.invalidate();
            refreshLayerList();
            HistoryManager.push(getString(R.string.move_to_top), true);
            AppState.markModified();
            inflateMenu(R.menu.menu_main);
        }

        if (id == R.id.action_move_layer_to_bottom) {
            logUserAction("user_action", "click", "move_layer_to_bottom", 1);
            LayerOps.moveToBottom();
            photoView.invalidate();
            refreshLayerList();
            HistoryManager.push(getString(R.string.move_to_bottom), true);
            AppState.markModified();
            inflateMenu(R.menu.menu_main);
        }

        if (id == R.id.action_move_layer_up) {
            logUserAction("user_action", "click", "move_layer_up", 1);
            LayerOps.moveBy(-1);
            photoView.invalidate();
            refreshLayerList();
            HistoryManager.push(getString(R.string.move_up), true);
            AppState.markModified();
            inflateMenu(R.menu.menu_main);
        }

        if (id == R.id.action_move_layer_down) {
            logUserAction("user_action", "click", "move_layer_down", 1);
            LayerOps.moveBy(+1);
            photoView.invalidate();
            refreshLayerList();
            HistoryManager.push(getString(R.string.move_down), true);
            AppState.markModified();
            inflateMenu(R.menu.menu_main);
        }

        if (id == R.id.action_merge_down) {
            logUserAction("user_action", "click", "merge_down", 1);
            new MergeDownTask(this, context, getString(R.string.processing));
            return true;
        }

        if (id == R.id.action_merge_all) {
            logUserAction("user_action", "click", "merge_all", 1);
            new MergeAllConfirmDialog(this, context, R.layout.dialog, getString(R.string.merge_all), getString(R.string.ok_as_new_layer) + "?", getString(R.string.yes), getString(R.string.no));
            return true;
        }

        if (id == R.id.action_duplicate_layer) {
            logUserAction("user_action", "click", "duplicate_layer", 1);
            new DuplicateLayerTask(this, context, getString(R.string.processing));
            return true;
        }

        if (id == R.id.action_shadow_layer) {
            logUserAction("user_action", "click", "shadow_layer", 1);
            new ShadowTask(this, context, getString(R.string.processing));
            return true;
        }

        if (id == R.id.action_duplicate_layer_in_selection) {
            logUserAction("user_action", "click", "duplicate_layer_in_selection", 1);
            new DuplicateSelectionAction(this);
            return true;
        }

        if (id == R.id.action_extract_selection) {
            logUserAction("user_action", "click", "extract_selection", 1);
            new ExtractSelectionOkAction(this);
            return true;
        }

        if(id == R.id.action_add_blank_layer) {
            logUserAction("user_action", "click", "add_blank_layer", 1);
            new AddBlankLayerTask(this, context, getString(R.string.processing));
            return true;
        }

        if(id == R.id.action_remove_layer) {
            logUserAction("user_action", "click", "remove_layer", 1);
            new RemoveLayerTask(this, context, getString(R.string.processing));
            return true;
        }

        if(id == R.id.action_history_undo) {
            logUserAction("user_action", "click", "history_undo", 1);
            new HistoryUndoTask(this, context, getString(R.string.processing));
            return true;
        }

        if(id == R.id.action_history_redo) {
            logUserAction("user_action", "click", "history_redo", 1);
            new RedoHistoryTask(this, context, getString(R.string.processing));
            return true;
        }

        if(id == R.id.action_history) {
            logUserAction("user_action", "click", "history", 1);
            new HistoryListCallback(this);
            return true;
        }

        if (id == R.id.action_undo) {
            // Each undo check is independent, so every branch whose mode matches runs its own
            // performUndo call.
            if(AppState.isPaintMode()) {
                logUserAction("user_action", "click", "undo_paint_erase", 1);
                performUndo();
            }

            if(AppState.getMode() == 202) {
                logUserAction("user_action", "click", "undo_selection_paint_erase", 1);
                performUndo();
            }

            if(AppState.getMode() == 207) {
                logUserAction("user_action", "click", "undo_selection_lasso", 1);
                performUndo();
            }

            if(AppState.getMode() == 204) {
                logUserAction("user_action", "click", "undo_magic_wand", 1);
                performUndo();
            }

            return true;
        }

        if (id == R.id.action_redo) {
            // Redo mirrors undo: each branch that matches the mode runs its own redo.
            if(AppState.isPaintMode()) {
                logUserAction("user_action", "click", "redo_paint_erase", 1);
                performRedo();
            }

            if(AppState.getMode() == 202) {
                logUserAction("user_action", "click", "redo_selection_paint_erase", 1);
                performRedo();
            }

            if(AppState.getMode() == 207) {
                logUserAction("user_action", "click", "redo_selection_lasso", 1);
                performRedo();
            }

            if(AppState.getMode() == 204) {
                logUserAction("user_action", "click", "redo_magic_wand", 1);
                performRedo();
            }

            return true;
        }

        if(id == R.id.action_clipping_template) {
            switchMode(22);
            logUserAction("user_action", "click", "clipping_template", 1);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the text dialog with the text currently stored in params["text_txt"].
     */
    void showTextInputDialog() {
        new WriteTextDialog(this, context, getString(R.string.text), "", getString(R.string.ok), getString(R.string.cancel), AppState.getParams().getString("text_txt"));
    }

    /**
     * Makes the given layer current and re-enters layer mode, which rebuilds the menu and the list
     * for it.
     */
    public void setActiveLayer(int layerId) {
        AppState.document.setCurrentLayerId(layerId);
        switchMode(1);
    }

    void applyChanges() {
        // 0 is the id for a plain OK, as opposed to the paste and new-layer menu ids passed by
        // runApplyTask.
        runApplyTask(0);
    }

    void runApplyTask(int id) {
        LayerParams params = AppState.getParams();
        Layer layer = AppState.document.getCurrentLayer();

        new ApplyEffectTask(this, context, getString(R.string.processing), params, layer, id);
    }

    /**
     * Copies the properties edited in the dialog onto the current layer. scaleY is set from
     * source.scaleX, so the layer ends up with equal scale on both axes. The change is pushed to
     * history and marked modified.
     */
    void applyLayerProperties(Layer source) {
        final Layer layer = AppState.document.getCurrentLayer();
        layer.name = source.name;
        layer.blendMode = source.blendMode;
        layer.posX = source.posX;
        layer.posY = source.posY;
        layer.scaleX = layer.scaleY = source.scaleX;
        layer.angle = source.angle;
        layer.clippingMask = source.clippingMask;
        layer.group = source.group;
        HistoryManager.push(getString(R.string.layer_properties), false);
        AppState.markModified();
        refreshLayerList();
        photoView.invalidate();
    }

    void showResizeDialog() {
        final Layer layer = AppState.document.getCurrentLayer();
        int width = layer.thumbnail.getWidth();
        int height = layer.thumbnail.getHeight();
        // Width and height are passed twice, as the original size and the starting value of the
        // new size.
        new LayerResizeDialog(this, context, width, height, width, height, layer.unit, layer.dpi, layer);
    }

    /**
     * Stores the selection tool's sub-mode and clears the overlay's last stroke. Codes come in
     * pairs that each light one of two icons: 0/1 paint and erase, 3/4 magic wand plus and minus,
     * 5/6 lasso plus and minus.
     */
    void setSelectPaintMode(int mode) {
        AppState.getParams().putInt("selection_paint_erase_mode", mode);
        photoView.overlayState.lastStroke = null;
        if(mode == 0) {
            findViewById(R.id.ivSelectPaintModePaint).setAlpha(1.0f);
            findViewById(R.id.ivSelectPaintModeErase).setAlpha(0.33f);
        }
        if(mode == 1) {
            findViewById(R.id.ivSelectPaintModePaint).setAlpha(0.33f);
            findViewById(R.id.ivSelectPaintModeErase).setAlpha(1.0f);
        }
        if(mode == 3) {
            findViewById(R.id.ivMagicWandPlus).setAlpha(1.0f);
            findViewById(R.id.ivMagicWandMinus).setAlpha(0.33f);
        }
        if(mode == 4) {
            findViewById(R.id.ivMagicWandPlus).setAlpha(0.33f);
            findViewById(R.id.ivMagicWandMinus).setAlpha(1.0f);
        }
        if(mode == 5) {
            findViewById(R.id.ivSelectLassoPlus).setAlpha(1.0f);
            findViewById(R.id.ivSelectLassoMinus).setAlpha(0.33f);
        }
        if(mode == 6) {
            findViewById(R.id.ivSelectLassoPlus).setAlpha(0.33f);
            findViewById(R.id.ivSelectLassoMinus).setAlpha(1.0f);
        }
    }

    public void buildApplyPreviewsDefault() {
        buildApplyPreviews(0);
    }

    /**
     * Renders three previews of the current layer over a canvas the size of the background: the
     * plain thumbnail, the layer limited to the selection, and the layer limited to the inverse
     * selection, each placed by the document matrix. Any exception or out-of-memory stops the work
     * silently, and the apply target is then not set.
     */
    public void buildApplyPreviews(final int initialSelectedTarget) {
        try {
            final Layer targetLayer  = AppState.document.getBackgroundLayer();
            final Layer sourceLayer = AppState.document.getCurrentLayer();
            final Paint paint = new Paint();
            paint.setFilterBitmap(true);

            final Matrix matrix = AppState.document.computeMatrix(sourceLayer);

            final Bitmap allPreview = BitmapUtils.createBitmapSafe(targetLayer.thumbnail.getWidth(), targetLayer.thumbnail.getHeight());
            new Canvas(allPreview).drawBitmap(sourceLayer.thumbnail, matrix, paint);
            ((ImageView) findViewById(R.id.ivAplyToAll)).setImageBitmap(allPreview);

            final Bitmap selectionPreview = BitmapUtils.createBitmapSafe(targetLayer.thumbnail.getWidth(), targetLayer.thumbnail.getHeight());
            new Canvas(selectionPreview).drawBitmap(LayerOps.renderLayer(sourceLayer, false), matrix, paint);
            ((ImageView) findViewById(R.id.ivAplyToSelection)).setImageBitmap(selectionPreview);

            final Bitmap inverseSelectionPreview = BitmapUtils.createBitmapSafe(targetLayer.thumbnail.getWidth(), targetLayer.thumbnail.getHeight());
            new Canvas(inverseSelectionPreview).drawBitmap(LayerOps.renderLayer(sourceLayer, true), matrix, paint);
            ((ImageView) findViewById(R.id.ivAplyToInvSelection)).setImageBitmap(inverseSelectionPreview);

            setApplyTarget(initialSelectedTarget);
        } catch(Exception | OutOfMemoryError e) {}
    }

    /**
     * Draws a 34x34 circle, green when the green tint is on and red when it is off, into the
     * toggle icon.
     */
    public void drawGreenSelectionIcon() {
        Bitmap bitmap = BitmapUtils.createBitmapSafe(34, 34);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(AppState.greenSelection ? Color.GREEN : Color.RED);
        canvas.drawCircle(17, 17, 17, paint);
        ((ImageView) findViewById(R.id.ivGreenSelection)).setImageBitmap(bitmap);
    }

    void setupZoomButton() {
        final View ivZoomPan = findViewById(R.id.ivZoomPan);
        ivZoomPan.setOnClickListener(new ZoomPanToggleClickListener(this));
    }

    /**
     * Starts LoadSvgTask on the copied file path.
     */
    public void runSvgImport(final String path) {
        new LoadSvgTask(this, context, getString(R.string.processing), path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenView("MainEditScreen");
        // AppState is initialised before the layout is inflated, since the views and the
        // controller created next read from it.
        AppState.init();

        setContentView(R.layout.screen_main_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        footMenus = new FootMenuController(this);

        photoView = findViewById(R.id.sivPhotoView);
        photoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        setupZoomButton();

        // Registering in onCreate fulfils the AndroidX rule that result launchers be registered
        // before the activity is started.
        svgPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A cancelled pick or a result without data is ignored.
            if(result.getResultCode() != RESULT_OK || result.getData() == null) return;

            final Uri selectedFile = result.getData().getData();

            try {
                // Every import copies to the same fixed name in the work directory, so each new
                // SVG replaces the previous copy. A file that cannot be opened shows the error
                // toast.
                final String destFilePath = FileUtils.getTempDir() + "/svg_file";
                FileUtils.copyStreamToFile(getContentResolver().openInputStream(selectedFile), destFilePath);
                runSvgImport(destFilePath);
            } catch (Exception e) {
                showToast(getString(R.string.generic_error));
            }
        });
    }

    /**
     * After the main menu is inflated, items are enabled by the current layer's position, where
     * index 0 is the top. With three layers at position 0, move up and move to top are off and
     * move down, move to bottom and merge down are on. Remove is off for the background layer, id
     * 0, and the selection items need a type-1 layer and a mask.
     */
    @Override
    public void inflateMenu(int menuId) {
        super.inflateMenu(menuId);
        if(menuId == R.menu.menu_main) {
            final int position = AppState.document.getCurrentLayerIndex();
            final int totalLayers = AppState.document.getLayerCount();

            menu.findItem(R.id.action_move_layer_to_top).setEnabled(position > 0);
            menu.findItem(R.id.action_move_layer_up).setEnabled(position > 0);
            menu.findItem(R.id.action_move_layer_down).setEnabled(position < totalLayers - 1);
            menu.findItem(R.id.action_move_layer_to_bottom).setEnabled(position < totalLayers - 1);
            menu.findItem(R.id.action_merge_all).setEnabled(totalLayers > 1);
            menu.findItem(R.id.action_merge_down).setEnabled(position < totalLayers - 1);
            menu.findItem(R.id.action_remove_layer).setEnabled(AppState.document.getCurrentLayerId() != 0);

            menu.findItem(R.id.action_duplicate_layer_in_selection).setEnabled(AppState.document.getCurrentLayer().type == 1 && AppState.selectionMask.bitmap != null);
            menu.findItem(R.id.action_extract_selection).setEnabled(AppState.document.getCurrentLayer().type == 1 && AppState.selectionMask.bitmap != null);
            menu.findItem(R.id.action_shadow_layer).setEnabled(AppState.document.getCurrentLayer().type == 1);

            updateUndoRedoMenu();
        }
    }

    /**
     * Redo of a paint or selection stroke runs in RedoStrokeTask behind the processing message.
     */
    void performRedo() {
        new RedoStrokeTask(this, context, getString(R.string.processing));
    }

    /**
     * Undo of a paint or selection stroke runs in StrokeUndoTask behind the processing message.
     */
    void performUndo() {
        new StrokeUndoTask(this, context, getString(R.string.processing));
    }
}
