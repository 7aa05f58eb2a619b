/*
 * Screen where a loaded picture is rotated, cropped and resized before it is saved as a temporary
 * image. onCreateOptionsMenu binds the ImageViewForPictureLoadRotateCrop and starts
 * LoadPictureTask, so methods that touch cropView or menu only work after the menu exists. Aspect
 * and resolution choices feed the view's updateBitmapSize along with the shared maxSize and
 * aspectRatio fields, and each change is followed by updateResolutionMenu. Confirming calls
 * startProcessing, which hands the view's output bitmap to SaveTempPictureTask. Leaving goes back
 * to MainActivity for modes 1000–1005 and to MainEditScreen otherwise.
 */
package com.oblazo.multilayerphoto.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.layers.AppState;
import app.packs.BitmapUtils;
import app.packs.FileUtils;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

public class PictureLoadRotateCropSaveScreen extends Screen {
	/**
	 * Static, so a caller can set it through setSourcePath before this screen is created. Every
	 * instance sees the same value.
	 */
	static String sourcePath = "";
	ImageViewForPictureLoadRotateCrop cropView;
	/**
	 * Null until selectAspect first runs. After that it holds the aspect menu item whose text is
	 * highlighted.
	 */
	View selectedAspectView = null;
	/**
	 * Width divided by height of the output. For example, 16:9 gives 1.777…, and a value below 1
	 * means a portrait output.
	 */
	float aspectRatio;
	/**
	 * Longest output edge in pixels. Each resolution menu item overwrites it, and the paper
	 * formats in selectAspect divide it to get their dpi.
	 */
	int maxSize = 1200;
	boolean scaleDragging = false;
	
	public static void setSourcePath(String path) {
		sourcePath = path;
	}

	/**
	 * The tip stays visible until the "resolution" flag in the app params is true, which hideTip
	 * sets.
	 */
	void updateResolutionTip() {
        if (AppState.getParams().getBoolean("resolution")) findViewById(R.id.rlTipAboutResolution).setVisibility(View.GONE);
        else findViewById(R.id.rlTipAboutResolution).setVisibility(View.VISIBLE);
    }

    /**
     * With no work bitmap there is nothing to save, so the screen just exits.
     */
    void startProcessing() {
        if (cropView.workBitmap == null) {
            exitScreen();
            return;
        }
		// Replaces the work bitmap with the rotated and cropped result before saving, so the save
		// task receives the final pixels.
		cropView.workBitmap = cropView.getOutputBitmap();
		// These are the same six modes for which exitScreen returns to MainActivity. Only then are
		// the temp directory and the project cleared before the save task is created.
		switch (AppState.getMode()) { // based on where we came from
			case 1000:
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
				FileUtils.clearTempDir();
				AppState.resetProject();
				break;
		}
		new SaveTempPictureTask(this, this, getString(R.string.processing));
	}

	/**
	 * Restores a size chosen earlier from the "w", "h", "unit" and "dpi" params. For example,
	 * w=3508 and h=2480 give maxSize 3508 and aspectRatio about 1.4145. If h is 0, the float
	 * division yields Infinity or NaN instead of throwing.
	 */
	public void initFromParams() {
		int w = AppState.getParams().getInt("w"),
			 h = AppState.getParams().getInt("h"),
			 unit = AppState.getParams().getInt("unit");
		double dpi = AppState.getParams().getDouble("dpi");

        maxSize = Math.max(w, h);
		aspectRatio = (float) w / h;
		cropView.updateBitmapSize(aspectRatio, maxSize);
		cropView.resolutionDpi = dpi;
        // The "unit" param is stored directly as the view's sampleSize.
        cropView.sampleSize = unit;
        cropView.setScale(0.01f);
		updateResolutionMenu();
	}

	/**
	 * Needs both sourceBitmap and workBitmap to be loaded, because their sizes are read without a
	 * null check. The dialog also receives the current sampleSize and dpi as its starting values.
	 */
	void openCustomAspectDialog() {
		int wSrc = cropView.sourceBitmap.getWidth(),
			 hSrc = cropView.sourceBitmap.getHeight(),
			 wWorkSource = cropView.workBitmap.getWidth(),
			 hWorkSource = cropView.workBitmap.getHeight();
		new CropResolutionDialog(this, context, wSrc, hSrc,
				wWorkSource, hWorkSource, cropView.sampleSize, cropView.resolutionDpi);
	}

    /**
     * Rebuilds the submenu titles from the view's zoom, used as a width/height ratio. The preset
     * number is always the longer edge. For example, zoom 1.5 shows "1200x800" for M, and zoom
     * 0.75 shows "900x1200".
     */
    public void updateResolutionMenu() {
		MenuItem menuResolution = menu.findItem(R.id.action_resolution);
			MenuItem menuS  = menu.findItem(R.id.action_resolution_s);
			MenuItem menuM  = menu.findItem(R.id.action_resolution_m);
			MenuItem menuL  = menu.findItem(R.id.action_resolution_l);
			MenuItem menuXL  = menu.findItem(R.id.action_resolution_xl);
			MenuItem menu2XL  = menu.findItem(R.id.action_resolution_2xl);
			MenuItem menuCustom  = menu.findItem(R.id.action_resolution_custom);

            float zoom = cropView.zoom;
            if (zoom >= 1f) {
				menuS.setTitle("800x" + (int) (800f / zoom));
				menuM.setTitle("1200x" + (int) (1200f / zoom));
				menuL.setTitle("1920x" + (int) (1920f / zoom));
				menuXL.setTitle("2560x" + (int) (2560f / zoom));
				menu2XL.setTitle("3840x" + (int) (3840f / zoom));
			} else {
				menuS.setTitle((int) (800f * zoom) + "x800");
				menuM.setTitle((int) (1200f * zoom) + "x1200");
				menuL.setTitle((int) (1920f * zoom) + "x1920");
				menuXL.setTitle((int) (2560f * zoom) + "x2560");
				menu2XL.setTitle((int) (3840f * zoom) + "x3840");
			}
			menuCustom.setTitle(getString(R.string.aspect_custom));

		// The text beside the button shows the exact output size, and the icon shows which preset
		// matches.
		ImageView iv = findViewById(R.id.ivResolution);
		TextView tv = findViewById(R.id.tvResolution);
		tv.setText(cropView.getOutputWidth() + "x" + cropView.getOutputHeight());
		// In crop mode the output no longer matches a preset, so the custom icon is shown whatever
		// maxSize is.
		if (cropView.isCropMode()) {
			iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_resolution_custom));
			return;
		}
		// Only an exact match with a preset edge picks its icon. Any other maxSize, such as one
		// set from a custom dialog, falls back to the custom icon.
		switch (cropView.maxSize) {
			case 800: iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_resolution_s)); break;
			case 1200: iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_resolution_m)); break;
			case 1920: iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_resolution_l)); break;
			case 2560: iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_resolution_xl)); break;
			case 3840: iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_resolution_2xl)); break;
			default: iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_resolution_custom)); break;
		}
    }

	/**
	 * Converts a scale factor to the slider position by subtracting the 5% floor. For example, 1.0
	 * gives 95, 0.05 gives 0 and 16.0 gives 1595.
	 */
	public void updateScaleProgress(float progress) {
		SeekBar sb = findViewById(R.id.sbScale);
		sb.setProgress((int) (progress * 100) - 5);
	}

    void bindRotateSeekBar() {
		SeekBar sb = findViewById(R.id.sbRotate);
		// The rotate slider may be absent from the layout, so binding is skipped when it is not
		// found.
		if (sb != null) sb.setOnSeekBarChangeListener(new RotateSeekBarListener(this));
	}

	void bindScaleSeekBar() {
		SeekBar sb = findViewById(R.id.sbScale);
		// Progress 0 stands for 5%, so the top value is 1600 − 5.
		sb.setMax(1595); // 5% to 1600%
		sb.setOnSeekBarChangeListener(new ScaleSeekBarListener(this));
	}

	/**
	 * Switches between the two crop states depending on the current one.
	 */
	void toggleCropMode() {
        if (cropView.isCropMode()) cropView.setCropModeOff();
        else cropView.setCropModeOn();
    }

	public void hideTip(View view) {
		AppState.getParams().putBoolean("resolution", true);
		updateResolutionTip();
	}

	@Override
	public void exitScreen() {
		// Uses the same mode set as startProcessing, so a picture opened from one of the
		// main-activity sources returns there.
		int mode = AppState.getMode();
		// source screens 1000-1005 return to the main activity
		if (mode == 1002
			|| mode == 1000
			|| mode == 1005
			|| mode == 1004
			|| mode == 1001
			|| mode == 1003) openScreen(MainActivity.class);
		else openScreen(MainEditScreen.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logScreenView("PictureLoadRotateCropSaveScreen");
		setContentView(R.layout.screen_picture_load_rotate_crop);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		updateResolutionTip();
	}

	/**
	 * The crop view and the picture load are set up here instead of in onCreate, so the menu that
	 * updateResolutionMenu edits already exists when loading finishes.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		inflateMenu(R.menu.menu_resolutions_and_ok);
		cropView = findViewById(R.id.ivRotateCrop);
		// Back-reference that lets the view call methods of this screen, such as
		// updateScaleProgress and updateResolutionMenu.
		cropView.saveScreen = this;
		new LoadPictureTask(this, context, getString(R.string.processing));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_resolution_s:
				logUserAction("user_action", "click", "resolution_S", 1L);
				maxSize = 800;
				// The resolution presets pass the view's current zoom as the ratio, so only the
				// longest edge changes and the shape stays as it is.
				cropView.updateBitmapSize(cropView.zoom, maxSize);
				updateResolutionMenu();
				return true;

			case R.id.action_resolution_m:
				logUserAction("user_action", "click", "resolution_M", 1L);
				maxSize = 1200;
				cropView.updateBitmapSize(cropView.zoom, maxSize);
				updateResolutionMenu();
				return true;

			case R.id.action_resolution_l:
				logUserAction("user_action", "click", "resolution_L", 1L);
				maxSize = 1920;
				cropView.updateBitmapSize(cropView.zoom, maxSize);
				updateResolutionMenu();
				return true;

			case R.id.action_resolution_xl:
				logUserAction("user_action", "click", "resolution_XL", 1L);
				maxSize = 2560;
				cropView.updateBitmapSize(cropView.zoom, maxSize);
				updateResolutionMenu();
				return true;

			case R.id.action_resolution_2xl:
				logUserAction("user_action", "click", "resolution_2XL", 1L);
				maxSize = 3840;
				cropView.updateBitmapSize(cropView.zoom, maxSize);
				updateResolutionMenu();
				return true;

			case R.id.action_resolution_custom:
				logUserAction("user_action", "click", "resolution_custom", 1L);
				// Goes through selectAspect so the custom item is highlighted before the dialog
				// opens.
				selectAspect(findViewById(R.id.mItemAspectCustom));
				return true;

			case R.id.action_rotate_90l:
				// Unlike the rotate buttons, this rotates the source pixels themselves. A null
				// result leaves everything unchanged.
				Bitmap sourceRotated = BitmapUtils.rotateCounterClockwise(cropView.sourceBitmap);
				if (sourceRotated != null) {
					cropView.sourceBitmap = sourceRotated;
					// Reselecting proportional recomputes aspectRatio from the rotated source. The
					// free rotation is then cleared because the new source already carries the
					// turn.
					selectAspect(findViewById(R.id.mItemAspectProportional));
                    cropView.rotation = 0;
                    cropView.extraRotation = 0.0f;
					cropView.setScale(0.01f);
				}
				return true;

			case R.id.action_crop:
				toggleCropMode();
				return true;

			case R.id.action_ok:
				startProcessing();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Lets a view in the layout open the same resolution submenu as the toolbar item.
	 */
	public void openResolutionMenu(View view) {
		logUserAction("user_action", "click", "open_resolution_menu", 1L);
		menu.performIdentifierAction(R.id.action_resolution, 0);
	}

	/**
	 * Turns off crop mode first so a crop frame is not kept across a change of orientation.
	 */
	public void rotateLeft(View view) {
        cropView.setCropModeOff();
		logUserAction("user_action", "click", "rotateL", 1L);
		// Steps the quarter-turn angle back by 90 and wraps 0 to 270. Any angle not in this cycle
		// is left unchanged.
		switch (cropView.rotation) {
			case 0: cropView.rotation = 270; break;
			case 90: cropView.rotation = 0; break;
			case 180: cropView.rotation = 90; break;
			case 270: cropView.rotation = 180; break;
		}
		SeekBar sbRotate = findViewById(R.id.sbRotate);
		// Resets the fine-rotation slider to 450 after each quarter turn.
		sbRotate.setProgress(450);
        cropView.setScale(0.01f);
	}

	public void rotateRight(View view) {
        cropView.setCropModeOff();
		logUserAction("user_action", "click", "rotateR", 1L);
		// Steps the quarter-turn angle forward by 90 and wraps 270 to 0.
		switch (cropView.rotation) {
			case 0: cropView.rotation = 90; break;
			case 90: cropView.rotation = 180; break;
			case 180: cropView.rotation = 270; break;
			case 270: cropView.rotation = 0; break;
		}
		SeekBar sbRotate = findViewById(R.id.sbRotate);
		sbRotate.setProgress(450);
        cropView.setScale(0.01f);
	}

	/**
	 * Expects every child of llAspectMenu to be a LinearLayout whose second child is a TextView.
	 * Any other layout throws a ClassCastException here.
	 */
	public void selectAspect(View view) {
        selectedAspectView = view;

        LinearLayout ll = findViewById(R.id.llAspectMenu);
        for (int i = 0; i < ll.getChildCount(); i++) {
			LinearLayout mItem = (LinearLayout) ll.getChildAt(i);
			TextView mItemText = (TextView) mItem.getChildAt(1);
			mItemText.setTextColor((mItem.getId() == selectedAspectView.getId()) ? 0xFF80E0FF : 0xFFC0C0C0);
        }

        // The custom item returns before the defaults below, so the dialog opens with the current
        // sampleSize and dpi.
        if (selectedAspectView.getId() == R.id.mItemAspectCustom) {
			openCustomAspectDialog();
			return;
		}

        // Plain ratios keep these defaults of sampleSize 1 and 72 dpi. Paper formats override both
        // after calling updateBitmapSize.
        cropView.sampleSize = 1;
		cropView.resolutionDpi = 72;
        switch (selectedAspectView.getId()) {

			// Proportional takes its ratio from the view, which follows the source picture's
			// shape.
			case R.id.mItemAspectProportional:
                aspectRatio = cropView.getAspectRatio();
				cropView.updateBitmapSize(aspectRatio, maxSize);
				break;
            
            case R.id.mItemAspect16_9:
				aspectRatio = 16f / 9;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				break;

			case R.id.mItemAspect9_16:
                aspectRatio = 9f / 16;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				break;
				
            case R.id.mItemAspect1_1:
                aspectRatio = 1f / 1;
                cropView.updateBitmapSize(aspectRatio, maxSize);
                break;

            case R.id.mItemAspect3_2:
                aspectRatio = 3f / 2;
                cropView.updateBitmapSize(aspectRatio, maxSize);
                break;

            case R.id.mItemAspect2_3:
                aspectRatio = 2f / 3;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				break;
				
            case R.id.mItemAspect4_3:
                aspectRatio = 4f / 3;
                cropView.updateBitmapSize(aspectRatio, maxSize);
                break;

            case R.id.mItemAspect3_4:
                aspectRatio = 3f / 4;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				break;
				
            case R.id.mItemAspect4_5:
                aspectRatio = 4f / 5;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				break;

            case R.id.mItemAspect5_4:
                aspectRatio = 5f / 4;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				break;

			// Each paper dpi is the pixel edge divided by the sheet's long side in inches, taken
			// as millimetres divided by 25.4. For A sizes the ratio is about √2, or its inverse
			// for portrait.
			case R.id.mItemAspectA1H:
				aspectRatio = 1.4142f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 33.11023622047244; // 841mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA1V:
				aspectRatio = 0.70711356f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 33.11023622047244; // 841mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA2H:
				aspectRatio = 1.4142f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 23.38582677165354; // 594mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA2V:
				aspectRatio = 0.70711356f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 23.38582677165354; // 594mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA3H:
				aspectRatio = 1.4142f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 16.53543307086614; // 420mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA3V:
				aspectRatio = 0.70711356f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 16.53543307086614; // 420mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA4H:
                aspectRatio = 1.4142f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				// Worked example: with maxSize 1200, A4 gives 1200 / 11.6929 ≈ 102.6 dpi, so the
				// 297 mm side fills the 1200-pixel edge.
				cropView.resolutionDpi = maxSize / 11.69291338582677; // 297mm
				cropView.sampleSize = 3;
				break;
				
            case R.id.mItemAspectA4V:
				aspectRatio = 0.70711356f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 11.69291338582677; // 297mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA5H:
				aspectRatio = 1.4142f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 8.26771653543307; // 210mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA5V:
				aspectRatio = 0.70711356f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 8.26771653543307; // 210mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA6H:
				aspectRatio = 1.4142f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 5.826771653543307; // 148mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA6V:
				aspectRatio = 0.70711356f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 5.826771653543307; // 148mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA7H:
				aspectRatio = 1.4142f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 4.133858267716535; // 105mm
				cropView.sampleSize = 3;
				break;

			case R.id.mItemAspectA7V:
				aspectRatio = 0.70711356f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 4.133858267716535; // 105mm
				cropView.sampleSize = 3;
				break;

			// The US formats use sampleSize 2, while the A series uses 3. The divisors are the
			// long side in inches: 11, 14 and 17.
			case R.id.mItemAspectLetterH:
				aspectRatio = 1.294f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 10.984251968503937; // 279mm
				cropView.sampleSize = 2;
				break;

			case R.id.mItemAspectLetterV:
				aspectRatio = 0.7727975f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 10.984251968503937; // 279mm
				cropView.sampleSize = 2;
				break;

			case R.id.mItemAspectLegalH:
				aspectRatio = 1.6471f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 14.0; // 356mm
				cropView.sampleSize = 2;
				break;

			case R.id.mItemAspectLegalV:
				aspectRatio = 0.60712767f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 14.0; // 356mm
				cropView.sampleSize = 2;
				break;

			case R.id.mItemAspectTabloidH:
				aspectRatio = 1.5454f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 17.0; // 432mm
				cropView.sampleSize = 2;
				break;

			case R.id.mItemAspectTabloidV:
				aspectRatio = 0.6470817f;
				cropView.updateBitmapSize(aspectRatio, maxSize);
				cropView.resolutionDpi = maxSize / 17.0; // 432mm
				cropView.sampleSize = 2;
				break;
        }

        // Every non-custom choice ends by resetting the scale and refreshing the resolution menu,
        // so the displayed size matches the new ratio.
        cropView.setScale(0.01f);
		updateResolutionMenu();
    }
}
