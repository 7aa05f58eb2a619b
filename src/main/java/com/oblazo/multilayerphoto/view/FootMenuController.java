/*
 * Builds the editor's bottom menu inside the flFootMenu container. switchFootMenu either clears
 * the container and builds the menu at once, or slides the container down by half the screen
 * height and hands the new id to SlideOutAnimatorListener. buildFootMenu picks a layout by numeric
 * menu id, adds it to the container, and wires its seek bars, buttons and modes through
 * MainEditScreen helpers. Those helpers work on the shared AppState parameters and the current
 * layer. buildFootMenu only appends views, so whoever calls it must empty the container first.
 */
package com.oblazo.multilayerphoto.view;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.LayerParams;
import app.packs.PackManager;
import app.packs.ViewUtils;

/**
 * Keeps no record of which menu is showing; the visible menu is whatever sits in flFootMenu, and
 * each switch rebuilds it from scratch.
 */
public class FootMenuController
{
    Screen screen;
    /**
     * Refers to the same object as screen, cast once so edit-only helpers can be called; the
     * constructor therefore needs a MainEditScreen and throws ClassCastException for any other
     * Screen.
     */
    MainEditScreen editScreen;
    /**
     * Length, in milliseconds, of the slide-out animation started by switchFootMenu.
     */
    int animDuration = 150;

    /**
     * Package-private, so only code in this package creates the controller.
     */
    FootMenuController(Screen screen)
    {
        this.screen = screen;
        this.editScreen = (MainEditScreen)screen;
    }

    /**
     * With animate false, the swap finishes before this returns. With animate true, this returns
     * at once and the new menu appears only after the slide ends, through the listener.
     */
    public void switchFootMenu(final int menuId, boolean animate)
    {
        FrameLayout flContainer = screen.findViewById(R.id.flFootMenu);
        // Created only for its effect on the container; the reference is not kept.
        new NoOpClickListener(this, flContainer);
        if(!animate)
        {
            // removeAllViews must run before buildFootMenu, which only appends; without it the old
            // and new menus would stack in the same FrameLayout.
            flContainer.removeAllViews(); buildFootMenu(menuId); return;
        }

        // Slide the current menu down; the listener swaps in the new one.
        ObjectAnimator anim = ObjectAnimator.ofFloat(flContainer, View.TRANSLATION_Y, ViewUtils.getScreenHeight(screen) / 2);
        // The listener receives both the container and menuId, because the target menu is built
        // only once the slide has finished.
        anim.setDuration(animDuration); anim.addListener(new SlideOutAnimatorListener(this, flContainer, menuId)); anim.start();
    }

    /**
     * Shortcut that always animates.
     */
    public void showFootMenu(int menuId)
    {
        this.switchFootMenu(menuId, true);
    }

    // Menu ids: 0-14 edit menus, 101-102 text, 201-210 selection, 301-302 shape, 401 svg.
    final void buildFootMenu(int menuId)
    {
        View menuView;
        // The whole build runs inside one try. An exception from any inflate or helper ends the
        // build silently and leaves whatever views were already added. An id outside the listed
        // ones adds nothing, so the container stays empty.
        try
        {
        FrameLayout flContainer = screen.findViewById(R.id.flFootMenu);
        // Only the pack branch below reads parameters; the other branches call
        // AppState.getParams() again.
        LayerParams parameters = AppState.getParams();

            // A plain if, not part of the chain below: id 0 inflates the empty menu and then
            // passes every else-if without a match.
            if(menuId==0)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__none);
                flContainer.addView(menuView);
            }

            if(menuId==1)
            {
                // This method only ever makes the layer-state icon row visible, for ids 1, 8, 9,
                // 11, 14, 101, 102, 301, 302 and 401; other ids leave the row as it was.
                editScreen.findViewById(R.id.llLayerStateIcons).setVisibility(View.VISIBLE);
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__main);
                flContainer.addView(menuView);

                // The layer with layerId 0 gets only the 90-degree left rotation, and every other
                // layer gets the step rotations, reset-to-0 and align items instead. For example,
                // layerId 0 enables mItemRotate90Left and disables the other four items.
                boolean isBG = AppState.document.getCurrentLayer().layerId == 0;
                ViewUtils.setEnabled(menuView.findViewById(R.id.mItemRotate90Left), isBG);
                ViewUtils.setEnabled(menuView.findViewById(R.id.mItemRotateStepL), !isBG); ViewUtils.setEnabled(menuView.findViewById(R.id.mItemRotateStepR), !isBG);
                ViewUtils.setEnabled(menuView.findViewById(R.id.mItemRotate0), !isBG); ViewUtils.setEnabled(menuView.findViewById(R.id.mItemAlignEtc), !isBG);
            }
            else if(menuId==2)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__transparency);
                flContainer.addView(menuView);
                // The bar starts at the value already stored under "transparency", so reopening
                // the menu shows the last setting.
                editScreen.bindSeekBarWithInitial(menuView, R.id.sbTransparency, "transparency", menuView.findViewById(R.id.tvTransparency), AppState.getParams().getInt("transparency"));
            }
            else if(menuId==3)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__settings);
                flContainer.addView(menuView);

                // Each of the eight bars is tied to the parameter of the same name and to its text
                // view; bindSeekBar takes no initial value, unlike the transparency menu.
                editScreen.bindSeekBar(menuView, R.id.sbBrightness, "brightness", menuView.findViewById(R.id.tvBrightness));
                editScreen.bindSeekBar(menuView, R.id.sbContrast, "contrast", menuView.findViewById(R.id.tvContrast));
                editScreen.bindSeekBar(menuView, R.id.sbRed, "red", menuView.findViewById(R.id.tvRed));
                editScreen.bindSeekBar(menuView, R.id.sbGreen, "green", menuView.findViewById(R.id.tvGreen));
                editScreen.bindSeekBar(menuView, R.id.sbBlue, "blue", menuView.findViewById(R.id.tvBlue));
                editScreen.bindSeekBar(menuView, R.id.sbHue, "hue", menuView.findViewById(R.id.tvHue));
                editScreen.bindSeekBar(menuView, R.id.sbSaturation, "saturation", menuView.findViewById(R.id.tvSaturation));
                editScreen.bindSeekBar(menuView, R.id.sbTemperature, "temperature", menuView.findViewById(R.id.tvTemperature));

                // Runs only after all eight bars are bound.
                editScreen.buildApplyPreviewsDefault();

                // With tabs on, the last AppState.settingsTab is restored. With tabs off, the tab
                // icon is removed from the layout and the tab is set to -1.
                if(AppState.tabsEnabled)
                {
                    menuView.findViewById(R.id.ivTabs).setVisibility(View.VISIBLE); editScreen.setSettingsTab(AppState.settingsTab);
                }
                else
                {
                    menuView.findViewById(R.id.ivTabs).setVisibility(View.GONE); editScreen.setSettingsTab(-1);
                }
            }
            else if(menuId==4)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__paint_erase);
                flContainer.addView(menuView);

                // The brush menu binds image views, not text views, as the value displays.
                editScreen.bindSeekBar(menuView, R.id.sbSize, "brush_size", menuView.findViewById(R.id.ivSize));
                editScreen.bindSeekBar(menuView, R.id.sbTransparency, "brush_transparency", menuView.findViewById(R.id.ivTransparency));
                editScreen.bindSeekBar(menuView, R.id.sbThreshold, "threshold", menuView.findViewById(R.id.ivThreshold));
                editScreen.bindColorButton(menuView, R.id.flBrushColorIn, "brush_color");
                // Called last, once the size, transparency, threshold and color controls exist.
                editScreen.setupBrushMenu();
            }
            else if(menuId==5 || menuId==6)
            {
                // Ids 5 and 6 share one layout; which pack fills it depends on
                // parameters.getType(), not on the id.
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__horizontal_selector_from_pack);
                flContainer.addView(menuView);

                // selectedPack is replaced only for type 9 ("borders") or type 6 ("filters"); for
                // any other type, the pack the edit screen already holds is used.
                if(parameters.getType() == 9) editScreen.selectedPack = new PackManager(screen, "borders", -1, 0, 0);
                if(parameters.getType() == 6) editScreen.selectedPack = new PackManager(screen, "filters", -1, 0,  0);
                ((LinearLayout)menuView.findViewById(R.id.containerForPackHorizontalSelector)).addView(editScreen.selectedPack.createSelectorView());
            }
            else if(menuId==7)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__xy_aspect);
                flContainer.addView(menuView);
                // Starts at 50 every time, not at the stored value.
                editScreen.bindSeekBarWithInitial(menuView, R.id.sbXYaspect, "xy_aspect", menuView.findViewById(R.id.tvXYaspect), 50);
            }
            else if(menuId==8)
            {
                editScreen.findViewById(R.id.llLayerStateIcons).setVisibility(View.VISIBLE);
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit_gradient);
                flContainer.addView(menuView);
                editScreen.setupDefaultGradient();
            }
            else if(menuId==9)
            {
                editScreen.findViewById(R.id.llLayerStateIcons).setVisibility(View.VISIBLE);
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit_align_etc);
                flContainer.addView(menuView);
                editScreen.setupRotateSliders();
            }
            else if(menuId==10)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__perspective);
                flContainer.addView(menuView);
                // The listeners for tvF and tvHV are built for their side effects, and then
                // perspective mode 1 is set, whatever mode was used last.
                new PerspectiveCornersClickListener(this, menuView, R.id.tvF);
                new PerspectiveSlidersClickListener(this, menuView, R.id.tvHV);

                editScreen.setPerspectiveMode(1);
            }
            else if(menuId==11)
            {
                editScreen.findViewById(R.id.llLayerStateIcons).setVisibility(View.VISIBLE);
                menuView = ViewUtils.inflate(screen, R.layout.menu_crop);
                flContainer.addView(menuView);
                editScreen.setupSquareAndCropButtons();
            }
            else if(menuId==12)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__warp);
                flContainer.addView(menuView);
                editScreen.setupWarpModeList();
                // The warp mode is reset to 0 on every open, while the elasticity is restored from
                // the edit screen's elasticScale.
                editScreen.setWarpMode(0);
                editScreen.setElasticity(editScreen.elasticScale);
            }
            else if(menuId==13)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__clipping_template);
                flContainer.addView(menuView);
                editScreen.setupTemplateMenu();
            }
            else if(menuId==14)
            {
                editScreen.findViewById(R.id.llLayerStateIcons).setVisibility(View.VISIBLE);
                menuView = ViewUtils.inflate(screen, R.layout.menu_transform); flContainer.addView(menuView);
                editScreen.setupFromRectEditor();
            }
            else if(menuId==101)
            {
                editScreen.findViewById(R.id.llLayerStateIcons).setVisibility(View.VISIBLE);
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__main_text); flContainer.addView(menuView);
            }
            else if(menuId==102)
            {
                editScreen.findViewById(R.id.llLayerStateIcons).setVisibility(View.VISIBLE);
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__text_settings); flContainer.addView(menuView);
                editScreen.setupTextMenu();
            }
            else if(menuId==301)
            {
                editScreen.findViewById(R.id.llLayerStateIcons).setVisibility(View.VISIBLE);
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__main_shape); flContainer.addView(menuView);
            }
            else if(menuId==302)
            {
                editScreen.findViewById(R.id.llLayerStateIcons).setVisibility(View.VISIBLE);

                menuView = ViewUtils.inflate(screen, R.layout.menu_shape); flContainer.addView(menuView);
                editScreen.setupShapeMenu();
            }
            else if(menuId==401)
            {
                editScreen.findViewById(R.id.llLayerStateIcons).setVisibility(View.VISIBLE);
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit__main_svg); flContainer.addView(menuView);
            }

            else if(menuId==201)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_selection); flContainer.addView(menuView);
            }
            else if(menuId==202)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_selection_paint_erase); flContainer.addView(menuView);
                editScreen.bindSeekBar(menuView, R.id.sbSelectionBrushSize, "selection_brush_size", menuView.findViewById(R.id.tvSelectionBrushSize));
                // Selection painting starts in mode 0; the magic wand and lasso menus use modes 3
                // and 5.
                editScreen.setSelectPaintMode(0);
            }
            else if(menuId==203)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_selection_blur); flContainer.addView(menuView);
                // The blur bar always starts at 0.
                editScreen.bindSeekBarWithInitial(menuView, R.id.sbSelectionBlur, "selection_blur_size", menuView.findViewById(R.id.tvSelectionBlur), 0);
            }
            else if(menuId==204)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_selection_magic_wand); flContainer.addView(menuView);
                editScreen.bindSeekBar(menuView, R.id.sbSelectionThreshold, "selection_threshold", menuView.findViewById(R.id.tvSelectionThreshold));
                editScreen.setSelectPaintMode(3);
            }
            else if(menuId==205)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_selection_expand_contract); flContainer.addView(menuView);
                editScreen.bindSeekBar(menuView, R.id.sbSelectionExpandContract, "selection_expand_contract", menuView.findViewById(R.id.tvPlus));
            }
            else if(menuId==206)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_edit_gradient_sel); flContainer.addView(menuView);
                editScreen.setupMirrorGradient();
            }
            else if(menuId==207)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_selection_lasso); flContainer.addView(menuView);
                editScreen.setSelectPaintMode(5);
            }
            else if(menuId==208)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_selection_color); flContainer.addView(menuView);
                // The selection is reset before the threshold is read, so the bar starts from the
                // value left after the reset.
                AppState.getParams().resetSelection();
                editScreen.bindSeekBarWithInitial(menuView, R.id.sbThreshold, "selection_threshold", menuView.findViewById(R.id.ivThreshold), AppState.getParams().getInt("selection_threshold"));
                editScreen.bindColorButton(menuView, R.id.flColorIn, "selection_color");
            }
            else if(menuId==209)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_selection_s_m_h); flContainer.addView(menuView);
                // As with id 208, the reset comes first, and then shadow/mid/highlight choice 0 is
                // set.
                AppState.getParams().resetSelection();
                editScreen.bindSeekBarWithInitial(menuView, R.id.sbThreshold, "selection_threshold", menuView.findViewById(R.id.ivThreshold), AppState.getParams().getInt("selection_threshold"));
                editScreen.setShadowMidHighlight(0);
            }
            else if(menuId==210)
            {
                menuView = ViewUtils.inflate(screen, R.layout.menu_selection_rectangle); flContainer.addView(menuView);
                editScreen.setupHalfFlipButtons();
            }
        }
        catch (Exception exception){}
    }
}
