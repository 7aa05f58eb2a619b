/*
 * Implements the editor's image filters as static functions that take a Bitmap and return a new
 * one. applyNamedFilter maps a filter name and an optional integer to one of these routines, or to
 * a ColorMatrix that is applied in one final draw. The routines work in three ways. Some loop over
 * pixels with getPixel/setPixel. Some run RenderScript intrinsics: a lookup table, a blur or a 3x3
 * convolution. Others chain Paint draws that combine color matrices and Porter-Duff modes through
 * BitmapUtils. The pixel loops ask the current MainEditScreen for its cancelable task, publish
 * progress every PROGRESS_INTERVAL rows and return null once it is cancelled. Many routines catch
 * memory and other errors and return null or a partly built bitmap, and a NoClassDefFoundError
 * gives the placeholder from getSdkRequiredImage.
 */
package app.packs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.renderscript.ScriptIntrinsicLUT;

import com.oblazo.multilayerphoto.R;
import com.oblazo.multilayerphoto.view.MainEditScreen;

import java.util.Random;

import app.layers.AppState;

/**
 * Holds only static members and no instance state.
 */
public abstract class BitmapEffects
{
/**
 * With 16 the mask is 15, so progress is published on rows 0, 16, 32 and so on; a value that is
 * not a power of two would give an irregular pattern.
 */
static int PROGRESS_INTERVAL = 16; //must be a power of 2, it is used as a bit mask less 1

//fixed pseudo-random table for the glitch offsets
static float NOISE_TABLE[] = 
    {0.428f, 0.765f, 0.138f, 0.927f, 0.589f, 0.305f, 0.731f, 0.824f, 0.267f, 0.674f, 0.936f, 0.478f, 0.206f, 0.542f, 0.699f, 0.123f,
     0.815f, 0.389f, 0.952f, 0.617f, 0.274f, 0.832f, 0.556f, 0.078f, 0.356f, 0.685f, 0.946f, 0.234f, 0.872f, 0.519f, 0.171f, 0.793f,
     0.631f, 0.409f, 0.987f, 0.045f, 0.298f, 0.769f, 0.613f, 0.522f, 0.161f, 0.817f, 0.724f, 0.385f, 0.543f, 0.902f, 0.729f, 0.276f, 0.678f, 0.448f};

/**
 * Nine equal weights of 1/9 that add up to 1, so a 3x3 convolution with them averages each
 * neighbourhood without changing the overall brightness.
 */
private static float BOX_BLUR_KERNEL[] = {
    1/9f,1/9f,1/9f,
    1/9f,1/9f,1/9f,
    1/9f,1/9f,1/9f};

/**
 * The centre weight of 5 minus four neighbours adds up to 1, so flat areas stay as they are while
 * local contrast grows; e.g. a centre of 100 with neighbours of 90 gives 5*100-4*90 = 140.
 */
private static float SHARPEN_KERNEL[] = {
     0f, -1f,  0f, 
    -1f,  5f, -1f, 
     0f, -1f,  0f};

/**
 * Decodes a new radial selection mask on every call. applyNamedFilter picks the large one when
 * either image side is over 128 pixels, and applyDualLayerEffect scales the mask to the image
 * size.
 */
private static Bitmap loadRadialMask(boolean large) {
    return BitmapFactory.decodeResource(AppState.getContext().getResources(), 
    large? R.drawable.sel_radial_b:R.drawable.sel_radial_m); 
}



/* ----------------------------------------------------------------- *
	
		 COMPLEX EFFECTS

 * ----------------------------------------------------------------- */

public static Bitmap applyGradientMap(Context context,
                                                Bitmap sourceImage,
                                                Bitmap gradientImage,
                                                int rowIdx) {
	// The result has the source size and is returned even when the RenderScript work fails, in
	// which case the lookup has not filled it.
	Bitmap result=Bitmap.createBitmap(
			sourceImage.getWidth(), 
            sourceImage.getHeight(),
            Bitmap.Config.ARGB_8888);
	RenderScript rs = null;
	try {		
		// A RenderScript context is made for each call and destroyed in the finally block, so none
		// outlives this method.
		rs = RenderScript.create(context);
		Allocation allocIn = Allocation.createFromBitmap(rs, sourceImage);
		Allocation allocOut = Allocation.createFromBitmap(rs, result);
			
		// The LUT intrinsic maps each channel through its own 256-entry table; U8_4 matches the
		// four 8-bit channels of ARGB_8888 bitmaps.
		ScriptIntrinsicLUT scriptLUT = ScriptIntrinsicLUT.create(rs, Element.U8_4(rs));
		int pix;
		//the gradient row gives the new color for each grey level
		for (int i = 0; i <= 255; i++)
		  {			
		  // Reads column i of the chosen row, so gradientImage must be at least 256 pixels wide
		  // and rowIdx must lie inside its height; otherwise getPixel throws and the generic catch
		  // returns the unfilled result. On a grey input pixel all three channels share the level
		  // i, so the pixel takes the gradient color at i. On a colored input each channel is
		  // looked up on its own.
		  pix = gradientImage.getPixel(i, rowIdx);
		  scriptLUT.setRed(i, Color.red(pix));
		  scriptLUT.setGreen(i, Color.green(pix));
		  scriptLUT.setBlue(i, Color.blue(pix));			
		  }
		// Only the red, green and blue tables are set here; the alpha table is left as the
		// intrinsic created it.
		scriptLUT.forEach(allocIn, allocOut);
			  
		//-------------------------------------------------------	
		allocOut.copyTo(result);
		}
	catch (OutOfMemoryError e){}
	catch (NoClassDefFoundError e) {result=BitmapEffects.getSdkRequiredImage();}
	catch (Exception e){}
	finally {if (rs != null) rs.destroy();}
	
	// Holds the mapped image, the unfilled bitmap after an error, or the placeholder.
	return result;
	} //end


/* ----------------------------------------------------------------- *

	 SIMPLE EFFECTS

 * ----------------------------------------------------------------- */
	
public static Bitmap pixelate(Bitmap image, int level){
	// Shrinks the image by level with filtering, then enlarges it back without filtering, so each
	// small pixel becomes a level-by-level block; e.g. level 4 turns 400x300 into 100x75 and back.
	// Level 0 throws ArithmeticException. A level larger than a side gives a zero size that
	// createScaledBitmap rejects. Both cases end in the catch and return null.
	try {
	Bitmap smallBitmap = Bitmap.createScaledBitmap(image, 
		image.getWidth()/level, image.getHeight()/level, true);
	
	Bitmap result=Bitmap.createScaledBitmap(smallBitmap, 
			image.getWidth(), image.getHeight(), false);
	
    return result;}
	catch (OutOfMemoryError e) {return null;}
	catch (Exception e) {return null;} 
	}	

/**
 * Leaves red, green and blue unchanged and maps alpha a to scale*a + offset, clamped to 0..255 by
 * the color filter. Callers chain two such draws to cut away and then stretch the alpha of blurred
 * shapes.
 */
private static ColorMatrix createOffsetMatrix(float scale, int offset) {
	return new ColorMatrix(new float[] {
	        1, 0, 0, 0, 0,
	        0, 1, 0, 0, 0,
	        0, 0, 1, 0, 0,
	        0, 0, 0, scale, offset}
	);
}

//-----------------------------------------------------------	
	
public static Bitmap addNoise(Bitmap image, int level){
    int w = image.getWidth();
    int h = image.getHeight();
    
    // The output is always a new ARGB_8888 bitmap of the source size; the source is only read.
    Bitmap noisyImage=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	//for the task progress bar asynchronous dialog
	DialogTask spinTask = null;
	// Any failure here, such as the current activity not being a MainEditScreen, is swallowed and
	// leaves spinTask null, so the loop then runs without progress or cancellation.
	try {spinTask=((MainEditScreen)AppState.getActivity()).cancelableTask;}
	catch (Exception e) {};
	
    // A new unseeded Random for each call, so the noise differs on every run.
    Random r = new Random();

    for (int y = 0; y < h; y++)
    	{
    	// A cancelled task makes the method return null at the start of the next row, and the
    	// partly built bitmap is dropped.
    	if (spinTask!=null && spinTask.isCancelled()) return null;
    	// Progress is the share of rows done; e.g. row 48 of 200 publishes "24".
    	if (spinTask!=null && (y&(PROGRESS_INTERVAL-1))==0)
    		spinTask.publish("updateProgress", new Integer((int)(100.0f*y/h)).toString());
    		
    for (int x = 0; x < w; x++)
      {
      //get pixel value
      int p = image.getPixel(x, y);
      // The unsigned shift keeps alpha within 0..255 even when its top bit is set.
      int a = p>>>24;
      int R = (p >> 16) & 0xFF;
      int G = (p >> 8) & 0xFF;
      int B = p & 0xFF;

      // get a random integer between -level/2 and +level/2
      int randomNum = r.nextInt(level) - level/2;

      // add noise to colors
      R += randomNum;
      // The same random offset, nextInt(level) - level/2, is added to all three channels, so the
      // noise shifts brightness rather than the color balance, except where a channel is clamped.
      // With level 40 the offset lies in -20..19. level must be positive, because Random.nextInt
      // rejects a bound of zero or less. Each channel is clamped to 0..255 on its own.
      if(R > 255) {
    	R = 255;
      } else if(R < 0) {
        R = 0;
      }

      G += randomNum;
      if(G > 255) {
        G = 255;
      } else if(G < 0) {
        G = 0;
      }

      B += randomNum;
      if(B > 255) {
        B = 255;
      } else if(B < 0) {
        B = 0;
      }

      // set modified color, keep alpha as before
      noisyImage.setPixel(x, y, Color.argb(a, R, G, B));
    	}
      } //end for y
    return noisyImage;
	}//end function apply noise

//-----------------------------------------------------------	

//keeps the saturation of the colors near the given hue, greys out the others
public static Bitmap isolateHue(Bitmap sourceBitmap, float _hue, 
		int _coverage
		) {
	
	int width = sourceBitmap.getWidth();
    int height = sourceBitmap.getHeight();
	// A new bitmap of the source size; pixels are written one by one below.
	Bitmap result=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	//for the task progress bar asynchronous dialog
	DialogTask spinTask = null;
	try {spinTask=((MainEditScreen)AppState.getActivity()).cancelableTask;}
	catch (Exception e) {};
	
	// One HSV buffer is reused for every pixel: hue 0..360, saturation and value 0..1.
	float hsv[] = new float[3];
	
	for (int y = 0; y < height; y++)
	 	{
    	// Same cancellation and progress handling as addNoise, paced by rows.
    	if (spinTask!=null && spinTask.isCancelled()) return null;
    	if (spinTask!=null && (y&(PROGRESS_INTERVAL-1))==0)
    		spinTask.publish("updateProgress", new Integer((int)(100.0f*y/height)).toString());
    		
	 	for (int x = 0; x < width; x++)
		  {
		  int c = sourceBitmap.getPixel(x, y);
		  
		  Color.colorToHSV(c, hsv);		  
		  float h = hsv[0];
		  float s = hsv[1];
		  float v = hsv[2];

		  // Hue is circular, so these two lines move h by 360 to the side nearest _hue before the
		  // distance is taken; e.g. _hue 0 and h 350 give h -10 and a distance of 10, not 350.
		  if (h>_hue && h-_hue > 180f) h -= 360f;  	
		  if (h<_hue && _hue-h > 180f) h += 360f;  	
		  		  
		  // Worked case with _coverage 30 and delta 10: saturation drops to two thirds (s -
		  // s*10/30), and value drops by a third of the removed part, that is s/9. Past the
		  // coverage, saturation goes to 0 and value drops by s/3.
		  float delta = (h>_hue)? (h-_hue):(_hue-h);
		  //darken by a third of the removed saturation
		  if (delta>_coverage) {v-=s/3; s=0;}
		  else {float newS = s-s*(delta)/(float)_coverage; v-=(s-newS)/3; s=newS;}
		  // Only the lower bound needs a clamp, because value is only ever reduced.
		  if (v<0) v=0;
		  	  
		  hsv[1]=s;
		  hsv[2]=v;
		  	  
		  // The source alpha is kept by masking it out of c and joining it with the RGB bits of
		  // the new color, since HSVToColor gives an opaque color.
		  result.setPixel(x, y, (c&0xFF000000)|
				  (Color.HSVToColor(hsv)&0x00FFFFFF));
		   } //for x
	 	 } //for y
	return result;
	} //end

/*-------------------------------------------------------------------------------------------------
 * 
 *	APPLY QUANTIZATION (Color Palette Reduction)
 * 
-------------------------------------------------------------------------------------------------*/	
	
public static Bitmap quantize(Bitmap sourceBitmap, int colors) {
	int width = sourceBitmap.getWidth();
    int height = sourceBitmap.getHeight();
	// The output bitmap; if palette building fails it is returned as allocated, with nothing
	// copied into it.
	Bitmap result=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	//build the reduced palette
	PaletteReducer pr = new PaletteReducer();
	try {
	// buildPalette prepares pr for the mapPixel calls below and must run before them.
	pr.buildPalette(sourceBitmap, colors, true);
	}
	catch (Exception e) {return result;} //end

	//for the task progress bar asynchronous dialog
	DialogTask spinTask = null;
	try {spinTask=((MainEditScreen)AppState.getActivity()).cancelableTask;}
	catch (Exception e) {};

	for (int y = 0; y < height; y++)
	 	{
    	// Same cancellation and progress handling as addNoise.
    	if (spinTask!=null && spinTask.isCancelled()) return null;
    	if (spinTask!=null && (y&(PROGRESS_INTERVAL-1))==0) 
    		spinTask.publish("updateProgress", new Integer((int)(100.0f*y/height)).toString());
    		
	 	for (int x = 0; x < width; x++)
		  {
		  // mapPixel reads the source pixel at x,y itself and gives the color written to the
		  // result.
		  int c = pr.mapPixel(sourceBitmap, x, y);		  
		  result.setPixel(x, y, c);   
		  } //for x
	 	}//fory
	
	return result;
	} //end  
	
/*-------------------------------------------------------------------------------------------------
 * 
 *	REDUCE IMAGE 
 * 
-------------------------------------------------------------------------------------------------*/	
	
	public static Bitmap reduceImage(final Bitmap image, int h_intens){
		// Makes a solid silhouette of the image, blurs it, keeps only the part whose blurred alpha
		// stays above about half, then paints the original colors inside that shape.
		try{	
			Paint sourcePaint = new Paint();
			Bitmap silhouette = BitmapUtils.copyBitmap(image);
			// alphaFillMatrix makes every pixel pure red at its own alpha, so the silhouette
			// carries only shape.
			sourcePaint.setColorFilter(new ColorMatrixColorFilter(alphaFillMatrix()));
			// The Xfermode is still the default, so the red copy is drawn over silhouette rather
			// than replacing it. Fully transparent pixels stay transparent.
			BitmapUtils.drawScaledWithPaint(BitmapUtils.copyBitmap(silhouette), silhouette, sourcePaint);
					
			// Zero or negative intensity becomes a radius of 1.
			h_intens = h_intens>0? h_intens:1;
			Bitmap blurimg = blurBitmap(AppState.getContext(), silhouette, h_intens);
		   	
		   	// SRC replaces the destination pixels instead of blending with them, which matters
		   	// because blurimg is overwritten by a filtered copy of itself.
		   	sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		   	// Alpha a becomes a/128 - 1, which is 0 or less for any a up to 128, so only pixels
		   	// whose blurred alpha is above half keep any; e.g. 255 gives about 0.99.
		   	sourcePaint.setColorFilter(new ColorMatrixColorFilter(createOffsetMatrix(0.0078125f, -1))); //shrink alpha
		   	BitmapUtils.drawScaledWithPaint(BitmapUtils.copyBitmap(blurimg), blurimg, sourcePaint);

		   	// Multiplying by 255 lifts that small leftover alpha, at most about 1, to near full
		   	// opacity, which gives a hard-edged shape.
		   	sourcePaint.setColorFilter(new ColorMatrixColorFilter(createOffsetMatrix(255f, 0))); //amplify alpha
		   	BitmapUtils.drawScaledWithPaint(BitmapUtils.copyBitmap(blurimg), blurimg, sourcePaint);

		   	//shade with the original image
		    sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			// SRC_ATOP keeps blurimg's alpha and paints the original colors inside it. The x255
			// alpha filter set above is still on the paint, so any nonzero image alpha is drawn as
			// full here.
			BitmapUtils.drawScaledWithPaint(image, blurimg, sourcePaint);
		   	
		   	return blurimg;
		   }
		catch (OutOfMemoryError e) {return null;}
		catch (NoClassDefFoundError e) {return BitmapEffects.getSdkRequiredImage();}
		catch (Exception e) {return null;}
		} //end
	
/* ----------------------------------------------------------------- *

		 RGB SPLIT

* ----------------------------------------------------------------- */	
	
public static Bitmap rgbSplit(final Bitmap image, int x_R, int x_G, int x_B) {

    int width = image.getWidth();
    int height = image.getHeight();
    
	//convert displacement from percent to absolute	
	x_R=x_R*width/100;
	// Offsets arrive as a percentage of the width and become pixels, e.g. 10 on a 400-pixel row
	// gives 40; integer division truncates toward zero.
	x_G=x_G*width/100;
	x_B=x_B*width/100;

	//alloc the resulting image
	Bitmap result = BitmapUtils.createBitmapSafe(width, height);
	//for the task progress bar asynchronous dialog
	DialogTask spinTask = null;
	try {spinTask=((MainEditScreen)AppState.getActivity()).cancelableTask;}
	catch (Exception e) {};

	//create a drawing context on the bitmap
	Canvas canvas = new Canvas(result);

	//set our own custom paint
	Paint paint = new Paint();
	paint.setFilterBitmap(AppState.filterBitmap);
	paint.setAntiAlias(AppState.filterBitmap);
	
	//displace RGB planes, wrapping around horizontally

	for(int y=0; y<height; y++)
	   	 	{
	    	// Same cancellation and progress handling as addNoise.
	    	if (spinTask!=null && spinTask.isCancelled()) return null;
	    	if (spinTask!=null && (y&(PROGRESS_INTERVAL-1))==0)
	    		spinTask.publish("updateProgress", new Integer((int)(100.0f*y/height)).toString());

	    	for(int x=0; x<width; x++)
		    {	
		    // Alpha comes from the unshifted pixel, so the outline stays in place while the color
		    // planes move.
		    int alpha=image.getPixel(x, y)>>>24;
		    		
		    // Each channel reads from x plus its own offset, wrapped once around the row. One wrap
		    // is enough for percentages within -100..100, as the sum then stays within one width
		    // of the row.
		    int x_R1=x+x_R;
			if (x_R1<0) x_R1+=width;
			else if(x_R1>=width) x_R1-=width;
		    int r=(image.getPixel(x_R1, y)>>16)&0x000000FF;

		    int x_G1=x+x_G;
			if (x_G1<0) x_G1+=width;
			else if(x_G1>=width) x_G1-=width;
		    int g=(image.getPixel(x_G1, y)>>8)&0x000000FF;
		    
		    int x_B1=x+x_B;
			if (x_B1<0) x_B1+=width;
			else if(x_B1>=width) x_B1-=width;
		    int b=(image.getPixel(x_B1, y))&0x000000FF;
		    
		        
			result.setPixel(x, y, Color.argb(alpha, r, g, b));
			}
		} //end
	 	
	return result;
	} //end split function 	
	
       
/* ----------------------------------------------------------------- *
	
		 MATRIX
		  
 * ----------------------------------------------------------------- */
	
private static ColorMatrix saturationMatrix(float _saturation) {
	// setSaturation(0) gives pure grey and 1 leaves colors unchanged.
	ColorMatrix cm = new ColorMatrix();
	cm.setSaturation(_saturation);
	return cm;
	} //end
	
private static ColorMatrix sepiaMatrix(float _R_Mult, float _G_Mult, float _B_Mult)
    { 
	// Makes the image grey first, then postConcat scales each channel; e.g. sepia1 (1, 0.90, 0.80)
	// turns grey 200 into 200, 180, 160.
	ColorMatrix cm = new ColorMatrix();
	cm.setSaturation(0);
	ColorMatrix cr = new ColorMatrix();
	cr.setScale(_R_Mult, _G_Mult, _B_Mult, 1);
	cm.postConcat(cr);
	return cm;
	} //end

	

/**
 * Renders img through alphaRampMatrix into a new bitmap of the same size. SRC replaces instead of
 * blending, and filtering is off so the mask values are not smoothed. A null from createBitmapSafe
 * is passed back as it is.
 */
private static Bitmap applyAlphaMask(Bitmap img, boolean interpolation){
	Bitmap b=BitmapUtils.createBitmapSafe(img.getWidth(),img.getHeight());
	if (b!=null){
	Paint sourceP = new Paint();
	sourceP.setFilterBitmap(false);
	sourceP.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	sourceP.setColorFilter(new ColorMatrixColorFilter(alphaRampMatrix(interpolation)));
	BitmapUtils.drawScaledWithPaint(img, b, sourceP);		
	} //end if
	return b;
	}

/**
 * Works like applyAlphaMask, but the alpha comes from img's red channel through
 * luminanceAlphaMatrix.
 */
private static Bitmap applyBrightnessMask(Bitmap img, boolean interpolation){
	Bitmap b=BitmapUtils.createBitmapSafe(img.getWidth(),img.getHeight());
	if (b!=null){
	Paint sourceP = new Paint();
	sourceP.setFilterBitmap(false);
	sourceP.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	sourceP.setColorFilter(new ColorMatrixColorFilter(luminanceAlphaMatrix(interpolation)));
	BitmapUtils.drawScaledWithPaint(img, b, sourceP);		
	} //end if
	return b;
	}

/**
 * Builds a two-color gradient chosen by opt and blends it over the image through blendGradient.
 * opt 1 lowers the default opacity from 128 to 64, opt 2 keeps the defaults, opts 3 to 5 change
 * the colors, and any other value uses 0 for both ends.
 */
public static Bitmap applyVintage(int opt, Bitmap image) {
    int alpha = 128;   
    int leftTopCol = 0xff900000;
    int rightBottomCol = 0xffFFFF00;
    
    switch (opt) {
	    case 1:
	    	alpha = 64;
	        break;
	    case 2:
	        break;
	    case 3:
	    	leftTopCol = 0xff000090;
	        break;
	    case 4:
	    	leftTopCol = 0xff303030;
	        break;
	    case 5:
	    	leftTopCol = 0xff804000;          
	    	rightBottomCol = 0xffFFC080;
	        break;
	    default:
	    	leftTopCol = 0;
	    	rightBottomCol = 0;
	        break;
    } //end switch
    
    // 256 columns, one for each grey level the lookup in blendGradient reads, and row 0 is the row
    // it uses.
    Bitmap tmpImage = BitmapUtils.createGradientBitmap(256, 1, leftTopCol, rightBottomCol, false);
    return blendGradient(image, tmpImage, 0, alpha);
	} //end
 
/**
 * Uses row gRow of the wizard_gradients drawable as the tone map; the named wizard filters call it
 * with full opacity 255.
 */
public static Bitmap applyGradientOverlay(Bitmap image, 
		int gRow, int opacity) {
	
	Bitmap image_mask=BitmapFactory.decodeResource(AppState.getContext().getResources(),
			R.drawable.wizard_gradients);
	return blendGradient(image, image_mask, gRow, opacity);
	}	
	
/**
 * Makes the source grey so every channel holds the same level, maps that level through the
 * gradient row, and draws the mapped image over a copy of the source. SRC_ATOP at paint alpha
 * opacity keeps transparent areas transparent, and opacity 128 mixes about half gradient and half
 * original.
 */
public static Bitmap blendGradient(Bitmap source, Bitmap map, int gRow, int opacity) {
	//need a pure grey map to use as alpha mask
	Bitmap grey=applyFilter(source, "grey");	
	// map now holds the mapped image; after an error applyGradientMap gives back an unfilled
	// bitmap or the placeholder, and that is drawn instead.
	map=applyGradientMap(AppState.getContext(), grey, map, gRow);
	Bitmap destination=BitmapUtils.copyBitmap(source);
	Paint paint = new Paint();
	paint.setAlpha(opacity);
	paint.setFilterBitmap(false);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    BitmapUtils.drawScaledWithPaint(map, destination, paint);
	return destination;
	} //end

/**
 * Output red is the constant 255, green and blue are 0, and alpha is unchanged.
 */
private static ColorMatrix alphaFillMatrix() {
	return new  ColorMatrix(new float[] { 
			 0,  0f,   0f,  0f, 255, //R
			0f,   0, 0f,  0f,   0f,  //G
			0f,  0f,  0,  0f,  0f,   //B
			 0f,  0f,   0f,  1f,   0f}   //Alpha
			);
	}	

/**
 * Applies cm to filterBitmap only where the mask built from colorMap allows it, then places the
 * result onto destBitmap. interpolation picks the inverted ramp. destBitmap can be the same bitmap
 * as filterBitmap, as in the second pass of applyDualLayerEffect.
 */
private static void applyMaskedFilter(
		ColorMatrix cm, Bitmap filterBitmap, Bitmap colorMap, 
		boolean interpolation, Bitmap destBitmap
		) {		
		Paint sourcePaint;
		Bitmap mask = applyAlphaMask(colorMap, interpolation);
		
		//crop to mask;
		sourcePaint = new Paint();
		sourcePaint.setFilterBitmap(false);	
		// DST_IN first scales the mask's alpha by filterBitmap's alpha, so transparent parts of
		// the image drop out of the mask.
		sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		BitmapUtils.drawScaledWithPaint(filterBitmap, mask, sourcePaint);
		
		sourcePaint = new Paint();
		sourcePaint.setFilterBitmap(false);	
		// SRC_IN then fills what remains with filterBitmap's colors, so the mask now holds the
		// image pixels weighted by the mask.
		sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		BitmapUtils.drawScaledWithPaint(filterBitmap, mask, sourcePaint);
		
		//apply filter
		sourcePaint = new Paint();
		sourcePaint.setFilterBitmap(false);
		sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		// The color matrix is run on the masked pixels in place.
		sourcePaint.setColorFilter(new ColorMatrixColorFilter(cm));
		BitmapUtils.drawScaledWithPaint(mask, mask, sourcePaint);
		
		//draw the filtered part onto the destination
		sourcePaint = new Paint();
		sourcePaint.setFilterBitmap(false);
		// SRC_ATOP keeps destBitmap's alpha, so the filtered part blends in by the mask alpha and
		// never spreads onto transparent destination pixels.
		sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		BitmapUtils.drawScaledWithPaint(mask, destBitmap, sourcePaint);
		//--------------------------------------------------------------------				
	}

//same as applyMaskedFilter, but the mask alpha comes from the brightness mask
private static void applyInvertedMaskedFilter(
		ColorMatrix cm, Bitmap filterBitmap, Bitmap colorMap, 
		boolean interpolation, Bitmap destBitmap
		) {		
		Paint sourcePaint;
		// The mask alpha is colorMap's red value, or 255 minus it when interpolation is true.
		Bitmap mask = applyBrightnessMask(colorMap, interpolation);
		
		//crop to mask;
		sourcePaint = new Paint();
		sourcePaint.setFilterBitmap(false);	
		sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		BitmapUtils.drawScaledWithPaint(filterBitmap, mask, sourcePaint);
		
		sourcePaint = new Paint();
		sourcePaint.setFilterBitmap(false);	
		sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		BitmapUtils.drawScaledWithPaint(filterBitmap, mask, sourcePaint);
		
		//apply filter
		sourcePaint = new Paint();
		sourcePaint.setFilterBitmap(false);
		sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		sourcePaint.setColorFilter(new ColorMatrixColorFilter(cm));
		BitmapUtils.drawScaledWithPaint(mask, mask, sourcePaint);
		
		//draw the filtered part onto the destination
		sourcePaint = new Paint();
		sourcePaint.setFilterBitmap(false);
		sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		BitmapUtils.drawScaledWithPaint(mask, destBitmap, sourcePaint);
		//--------------------------------------------------------------------				
	}
	


//turns the mask alpha into a ramp, inverted when requested
private static ColorMatrix alphaRampMatrix(boolean interpolation) { 
	// Alpha a maps to 2a, or to 255 - 2a with interpolation, clamped; e.g. a of 64 gives 128 or
	// 127, and any a of 128 or more gives 255 or 0. The two masks are near complements, which lets
	// applyDualLayerEffect split an image between two filters. Red is fixed at 255 and green and
	// blue at 0.
	return  (interpolation)? 
		new ColorMatrix(new float[] { 
		 0,   0,   0f,   0f,  255, //R
		 0f,   0,   0f,   0f, 0f,  //G
		 0f,   0f,  0,   0f, 0f,   //B
		 0f,   0f,   0f, -2f, 255f}  //Alpha
		):
		new ColorMatrix(new float[] { 
		 0,   0,   0f,    0f,  255, //R
		 0f,   0,   0f,    0f,  0f,  //G
		 0f,   0f,  0,    0f,     0f,   //B
		 0f,   0f,   0f, 2f, 0f}   //Alpha
		);
	}	

//uses the red channel of the mask as alpha, inverted when requested
private static ColorMatrix luminanceAlphaMatrix(boolean interpolation) {
	// Alpha becomes the input red value R, or 255 - R when interpolation is true; e.g. a mask red
	// of 200 gives 200 or 55. The color is fixed at pure red.
	return  (interpolation)? 
		new ColorMatrix(new float[] { 
		 0,    0,    0,  0,  255, //R
		 0,    0,    0,  0,  0,  //G
		 0,    0,    0,  0,  0,   //B
		-1,    0,    0,  0,  255}  //Alpha
		):
		new ColorMatrix(new float[] { 
			 0,   0f,   0f,  0f, 255, //R
			 0f,   0f,   0f, 0f,  0f,  //G
			 0f,   0f,   0f, 0f,  0f,   //B
			 1f,   0f,   0f, 0f,   0f}   //Alpha
			);
	}

/*-------------------------------------------------------------------------------------------------
 * 
 *	HIGHLIGHT 
 * 
-------------------------------------------------------------------------------------------------*/	
	
public static Bitmap applyHighlight(final Bitmap image, int h_intens){
	// Blurs a copy, then keeps only the pixels whose blurred alpha is near full and makes them
	// opaque, with the blurred colors.
	try{	
		Paint sourcePaint = new Paint();
		Bitmap copy = BitmapUtils.copyBitmap(image);
				
		// Zero or negative intensity becomes a radius of 1.
		h_intens = h_intens>0? h_intens:1;
		Bitmap blurimg = blurBitmap(AppState.getContext(), copy, h_intens);
	    
	   	sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	   	// With scale 1 and offset -251, only alpha 252..255 survives, as 1..4.
	   	sourcePaint.setColorFilter(new ColorMatrixColorFilter(createOffsetMatrix(1, -251))); //keep only the most opaque part
	   	BitmapUtils.drawScaledWithPaint(BitmapUtils.copyBitmap(blurimg), blurimg, sourcePaint);

	   	// Multiplying by 64 turns 1..4 into 64, 128, 192 and 256, the last clamped to 255.
	   	sourcePaint.setColorFilter(new ColorMatrixColorFilter(createOffsetMatrix(64f, 0))); //amplify alpha
	   	BitmapUtils.drawScaledWithPaint(BitmapUtils.copyBitmap(blurimg), blurimg, sourcePaint);
	   	
	   	return blurimg;
	   }
	catch (OutOfMemoryError e) {return null;}
	catch (NoClassDefFoundError e) {return BitmapEffects.getSdkRequiredImage();}
	catch (Exception e) {return null;}
	} //end
	
	
/* ----------------------------------------------------------------- *

	 API 17 EFFECTS

* ----------------------------------------------------------------- */	

public static Bitmap convolve3x3(Context context, 
		final Bitmap image, float[] kernel) {
	Bitmap result = null;
	RenderScript rs = null;
	try {
	result=Bitmap.createBitmap(
			image.getWidth(), 
            image.getHeight(),
            Bitmap.Config.ARGB_8888
);
	
	// One RenderScript context per call, destroyed in the finally block.
	rs = RenderScript.create(context);
	Allocation allocIn = Allocation.createFromBitmap(rs, image);
	Allocation allocOut = Allocation.createFromBitmap(rs, result);

	ScriptIntrinsicConvolve3x3 scriptC
	  = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
	scriptC.setInput(allocIn);
	// The nine coefficients are read row by row as a 3x3 kernel; applyNamedFilter passes
	// SHARPEN_KERNEL.
	scriptC.setCoefficients(kernel);
	scriptC.forEach(allocOut);

	//-------------------------------------------------------	
	allocOut.copyTo(result);	
	}
	catch (OutOfMemoryError e){}
	catch (NoClassDefFoundError e) {result=BitmapEffects.getSdkRequiredImage();}
	catch (Exception e){}
	finally {if (rs != null) rs.destroy();}
    // After OutOfMemoryError or another exception this may be null or unfilled;
    // NoClassDefFoundError gives the placeholder instead.
    return result;
	} //end
	



	
/* ----------------------------------------------------------------- *

		 BLUR EFFECTS

* ----------------------------------------------------------------- */	
	
public static Bitmap getSdkRequiredImage() {		
	// Placeholder image that the RenderScript-based effects return after catching
	// NoClassDefFoundError.
	return BitmapFactory.decodeResource(AppState.getContext().getResources(),
			R.drawable.sdk17required);		
	}	
	
public static Bitmap blurBitmap(Context context, Bitmap source, float radius) {
    //the blur intrinsic cannot manage a radius > 25
	if (radius<1) radius=1;
	int ir = (int)radius; //truncate 
	// The blur intrinsic takes radii up to 25, so larger radii blur a copy shrunk by iter with
	// radius/iter and then scale it back. E.g. radius 60 gives iter 3, a one-third-size image and
	// radius 20. Radius 24.9 stays at iter 1, while radius 25 gives iter 2 and 12.5.
	int iter = ir/25+1; //downscale factor that keeps the radius within 25
	radius = radius/iter;
	Bitmap b;
	Bitmap blurredBitmap=null; 
	RenderScript rs = null;
	try {
	
	//use a reduced image for large radii, 
	//restore it to original size after blur
	b = (iter>1)? 
			BitmapUtils.scaleBitmap(source, source.getWidth()/iter, source.getHeight()/iter)
							:source;
	// The blur output has the size of b, the possibly shrunk image.
	blurredBitmap=Bitmap.createBitmap(
			b.getWidth(), 
			b.getHeight(),
            Bitmap.Config.ARGB_8888);
	
	// One RenderScript context per call, destroyed in the finally block.
	rs = RenderScript.create(context);
	Allocation allocIn = Allocation.createFromBitmap(rs, b);
	Allocation allocOut = Allocation.createFromBitmap(rs, blurredBitmap);  
	
	ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
	theIntrinsic.setInput(allocIn);
	theIntrinsic.setRadius(radius);
	theIntrinsic.forEach(allocOut);
    
	//-------------------------------------------------------
	allocOut.copyTo(blurredBitmap);
	
	// Scales back to the source size only when the image was shrunk. After an error, blurredBitmap
	// is returned as it stands, which is null if the failure came before it was allocated.
	return (iter>1)? BitmapUtils.scaleBitmap(blurredBitmap, source.getWidth(), source.getHeight()):blurredBitmap;}
	catch (OutOfMemoryError e){return blurredBitmap;}
	//For backward compatibility
	catch (NoClassDefFoundError e) {return BitmapEffects.getSdkRequiredImage();}
	catch (Exception e){return blurredBitmap;}
	finally {if (rs != null) rs.destroy();}
	} //end

public static Bitmap smoothBitmap(final Bitmap image){
	// Intensity 1 becomes a factor of 2 in downscaleAndRestore: half size and back, with filtering
	// both ways.
	return downscaleAndRestore(image, 1);	
	} //end

/* ----------------------------------------------------------------- *
	
 	BLUR EDGES  
 
* ----------------------------------------------------------------- */	

public static Bitmap blurEdges(Context c, final Bitmap image, float srad){
	Bitmap blurredBitmap=null; 
	try {
	
	// applyNamedFilter passes fParam as the radius; blurBitmap raises values below 1 to 1.
	blurredBitmap = blurBitmap(c, image, srad);
	//redraw the original over the blurred copy, where the copy is opaque
	Paint paint = new Paint();
	// SRC_ATOP paints the original over the blurred copy but keeps the blurred alpha, so the
	// inside shows the original pixels while the outline takes the soft blurred alpha.
	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
	BitmapUtils.drawScaledWithPaint(image, blurredBitmap, paint);}
	
	catch (OutOfMemoryError e){}
	catch (NoClassDefFoundError e) {blurredBitmap=BitmapEffects.getSdkRequiredImage();}
	catch (Exception e){}

   // On failure this is null, a partly processed bitmap, or the placeholder.
   return blurredBitmap;
	} //end

/* ---------------------------------------------------------------- *
	
	IMAGE FILTERS
      
*  ---------------------------------------------------------------- */	

private static ColorMatrix channelMatrix(
    int r, int g, int b) {

// Keeps only the chosen channels and zeroes the others. The alpha row adds the kept channels to
// alpha, so opaque pixels stay opaque while a translucent one gains opacity; e.g. channel_r with
// red 100 and alpha 50 ends at alpha 150.
float[] mat = new float[]
  {
		 r, 0, 0, 0, 0,
		 0, g, 0, 0, 0,
		 0, 0, b, 0, 0,
		 r, g, b, 1, 0,
  };
return new ColorMatrix(mat);
	} //end
	
/* ----------------------------------------------------------------- *
    
	APPLY DUAL LAYER EFFECT
    
* ----------------------------------------------------------------- */	
	
public static Bitmap applyDualLayerEffect(
		Context context, 
		//cancelable task
		DialogTask spinTask,
		String spinMessage,
		Bitmap sourceImage
		//settings for the first and the second filter
	  , int firstBrightness, int secondBrightness
	  , int firstContrast, int secondContrast
	  , int firstSaturation, int secondSaturation
	  , int firstRed, int secondRed
	  , int firstGreen, int secondGreen
	  , int firstBlue, int secondBlue
		//selection mask	  
		,Bitmap image_mask
	  ){
	// showSpinner is published before the work and closeDialog after it. Both are skipped when
	// spinTask is null, as in every call from applyNamedFilter.
	if (spinTask!=null) spinTask.publish("showSpinner",spinMessage);

	//get resulting bitmap
	Bitmap result=BitmapUtils.copyBitmap(sourceImage);
	try{
		// Brightness and the red, green and blue values are scaled by 128/50 with integer
		// truncation before they reach adjustmentMatrix; e.g. 5 gives 12, 10 gives 25 and -15
		// gives -38. Contrast and saturation pass unchanged. The first filter works on sourceImage
		// through the doubled-alpha mask. The second works on the already filtered result through
		// the inverted mask. Both write into result.
		int width = sourceImage.getWidth();
		int height = sourceImage.getHeight();
		// The selection mask is scaled to the source size only when the sizes differ, so the ramp
		// masks line up pixel for pixel.
		Bitmap mask = (image_mask.getWidth()==width && 
				image_mask.getHeight()==height)? 
						image_mask:
						BitmapUtils.scaleBitmap(
								image_mask, 
							width, 
							height);

		//FILTER 1
		applyMaskedFilter(ColorFilters.adjustmentMatrix(
		    firstBrightness*128/50
		  , firstContrast
		  , firstSaturation
		  , firstRed*128/50
		  , firstGreen*128/50
		  , firstBlue*128/50
		), sourceImage, mask, false, result);
		
		//FILTER 2, on the inverted mask
		applyMaskedFilter(ColorFilters.adjustmentMatrix(
		    secondBrightness*128/50
		  , secondContrast
		  , secondSaturation
		  , secondRed*128/50
		  , secondGreen*128/50
		  , secondBlue*128/50
		), result, mask, true, result);
		
		// On an exception or out-of-memory error the catch returns result as far as it got,
		// without publishing closeDialog.
		if (spinTask!=null) spinTask.publish("closeDialog","");	
	    }
    catch (Exception | OutOfMemoryError e) {}

   return result;
	} //end

/* ----------------------------------------------------------------- *
    
	SIMPLE GLOW    
    
* ----------------------------------------------------------------- */	
	
public static Bitmap applyGlow(final Bitmap image, int h_intens){
	// Blurs a copy and multiplies its alpha by 255, so every pixel the blur reached with alpha of
	// 1 or more becomes fully opaque. The result is a hard glow shape, spread past the image's own
	// outline, with the blurred colors.
	try{	
		Paint sourcePaint = new Paint();
		Bitmap copy = BitmapUtils.copyBitmap(image);
				
		// Zero or negative intensity becomes a radius of 1.
		h_intens = h_intens>0? h_intens:1;
		Bitmap blurimg = blurBitmap(AppState.getContext(), copy, h_intens);
   	
		sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		sourcePaint.setColorFilter(new ColorMatrixColorFilter(createOffsetMatrix(255f, 0))); //enhance
		BitmapUtils.drawScaledWithPaint(BitmapUtils.copyBitmap(blurimg), blurimg, sourcePaint);
	
	   		       	
	   	return blurimg;
	   }
	catch (OutOfMemoryError e) {return null;}
	catch (NoClassDefFoundError e) {return BitmapEffects.getSdkRequiredImage();}
	catch (Exception e) {return null;}
}

/* ----------------------------------------------------------------- *
    
REDUCED DETAIL SMOOTHING    
    
* ----------------------------------------------------------------- */	
	
public static Bitmap downscaleAndRestore(final Bitmap image, int h_intens){
	
	try {
	// E.g. 0 gives factor 1, a filtered rescale at the same size, and 3 gives a quarter-size copy
	// scaled back. A factor larger than either side gives a zero size that createScaledBitmap
	// rejects, which ends in null.
	h_intens++; //from 0 we have no intensity, it is like off
	Bitmap b=Bitmap.createScaledBitmap(image, 
		image.getWidth()/h_intens, 
		image.getHeight()/h_intens, 
		true);
	
	b=Bitmap.createScaledBitmap(b, 
			image.getWidth(), image.getHeight(), 
			true
			);
		
	
    return b;}
	catch (OutOfMemoryError e) {return null;} 
	catch (Exception e) {return null;}
	} //end
	

//-----------------------------------------------------------------	
//-----------------------------------------------------------------
//==================================================================
//                     APPLY SELECTED FILTER
//==================================================================
//-----------------------------------------------------------------
//-----------------------------------------------------------------
	
//this is the plain filter, without parameter
public static Bitmap applyFilter(Bitmap image, String _newFilter) {
	// Parameter 0 makes the branches that check it use their defaults, e.g. blur radius 4, mosaic
	// 4, 16 quantize colors, noise 40 and halftone size 10.
	return applyNamedFilter(image, _newFilter, 0);
	} //end

/**
 * Each special name returns from its own routine. Names that only choose a ColorMatrix fall
 * through to one SRC draw at the end, and an empty or unknown name leaves cm as the identity, so
 * the result is a plain copy. The rb names run applyDualLayerEffect with the radial mask. The 2
 * suffix raises first brightness and contrast from 5 to 10 and lowers the second brightness from
 * -15 to -20, and the +/- color names add matching red, green or blue shifts of 10 or 20.
 */
public static Bitmap applyNamedFilter(Bitmap image, String _newFilter, int fParam) {

	int w=image.getWidth(); int h=image.getHeight();
	//some masks come in two sizes
	boolean large = (w>128 || h>128);
		
	//filter
	ColorMatrix cm = new ColorMatrix();
	// Holds the scaled texture for the PAL border, vignette, paper, scratch and noisy branches.
	Bitmap mask;

	// The empty name does nothing here and reaches the final identity draw.
	if (_newFilter.equals("")) ;
	//specials schemes
	else if (_newFilter.equals("red_only")) return isolateHue(image, 0f, fParam);	
	else if (_newFilter.equals("green_only")) return isolateHue(image, 110f, fParam);	
	else if (_newFilter.equals("blue_only")) return isolateHue(image, 225f, fParam);	
	else if (_newFilter.equals("orange_only")) return isolateHue(image, 30f, fParam);	
	else if (_newFilter.equals("yellow_only")) return isolateHue(image, 60f, fParam);	
	else if (_newFilter.equals("cyan_only")) return isolateHue(image, 180f, fParam);	
	else if (_newFilter.equals("purple_only")) return isolateHue(image, 275f, fParam);	
	else if (_newFilter.equals("magenta_only")) return isolateHue(image, 300f, fParam);	
	else if (_newFilter.startsWith("PAL")) { //pop art gradient color remapping
		// PAL names end in a row index of wizard_gradients, e.g. PAL12 maps through row 12. Rows
		// 53 and 66 map a grey copy. The others map the colors directly, which maps each channel
		// on its own.
		int idx = Integer.parseInt(_newFilter.substring(3));
		Bitmap encoded = (idx==53 || idx==66)? 
				applyFilter(image, "grey"):BitmapUtils.copyBitmap(image);
		Bitmap palette = BitmapFactory.decodeResource(AppState.getContext().getResources(), R.drawable.wizard_gradients);								
		Bitmap result = applyGradientMap(AppState.getContext(), encoded, palette, idx);
		//some palettes also get a darkened round border
		if (idx==60 || idx==64 || idx==67) {
			// Rows 60, 64 and 67 also darken the border through the round mask, used inverted so
			// its low-red areas get the most effect. k of 0.77, 0.88 or 0.99 scales the shift;
			// e.g. k 0.77 gives -154 for red and (int)(-7.7) = -7 for green and blue.
			mask = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(AppState.getContext().getResources(), 
	   		large?R.drawable.filter_round_b:R.drawable.filter_round_m), 
	   			result.getWidth(), result.getHeight());
	   		float k = 0.77f;
	   		if (idx==64) k = 0.88f;
	   		if (idx==67) k = 0.99f;
	   		int newR=(int)(k*-10);
	   		int newG=newR;
	   		int newB=newR;
			applyInvertedMaskedFilter(ColorFilters.colorShiftMatrix(
	    			(int)(-200*k)
	    		  , newG    
	    		  , newB    
	    		), 
	    		result, mask, true, result);
		}
		return result;
		}	
	else if (_newFilter.equals("vignette")) {
   		Bitmap destBitmap = BitmapUtils.copyBitmap(image);
   		//---------------------------------------------------------------
   		//add "phantom mask" vignette effect
   		mask = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(AppState.getContext().getResources(), 
   			large?R.drawable.filter_radial_b:R.drawable.filter_radial_m), 
   			destBitmap.getWidth(), destBitmap.getHeight());
   		// k = fParam/255, so fParam 255 gives k = 1: a shift of 2 on the mask's bright areas, then
   		// -100, -10, -10 on its dark areas. fParam 0 makes both shifts zero.
   		float k = (float)(fParam)/0xff;    				
   		int newR=(int)(2*k);
   		int newG=newR;
   		int newB=newR;    				
   		applyInvertedMaskedFilter
   		    (ColorFilters.colorShiftMatrix(
	    		  newR    
	    		, newG    
	    		, newB    
	    		), 
   		    image, mask, false, destBitmap);
   		newR=(int)(-10*k);
   		newG=newR;
   		newB=newR;
   		applyInvertedMaskedFilter
		    (ColorFilters.colorShiftMatrix(
	    			(int)(-100*k)
	    		  , newG    
	    		  , newB    
	    		), 
		    image, mask, true, destBitmap);
   		return destBitmap;
     	}
	else if (_newFilter.equals("paper")) {
   		Bitmap destBitmap = BitmapUtils.copyBitmap(image);
   		//---------------------------------------------------------------
   		mask = BitmapUtils.scaleBitmap(
   				BitmapFactory.decodeResource(AppState.getContext().getResources(), 
   			large?R.drawable.filter_paper_b:R.drawable.filter_paper_m), 
   			destBitmap.getWidth(), destBitmap.getHeight());
   		// Same two-pass scheme as vignette with the paper texture: at fParam 255 the mask's bright
   		// parts shift by 50, -10, -5 and its dark parts by -100, -50, -25.
   		float k = (float)(fParam)/0xff;    				
   		int newR=(int)(50*k);
   		int newG=(int)(-10*k);
   		int newB=(int)(-5*k);
   		applyInvertedMaskedFilter
   				(ColorFilters.colorShiftMatrix(
	    			newR    
	    		  , newG    
	    		  , newB    
	    		), 
   		    image, mask, false, destBitmap);
   		newR=(int)(-100*k);
   		newG=(int)(-50*k);
   		newB=(int)(-25*k);
   		applyInvertedMaskedFilter
		    (ColorFilters.colorShiftMatrix(
	    			newR
	    		  , newG
	    		  , newB
	    		), 
		    image, mask, true, destBitmap);
   		return destBitmap;
     	} 
	else if (_newFilter.equals("scratch")) {
   		Bitmap destBitmap = BitmapUtils.copyBitmap(image);
   		//---------------------------------------------------------------
   		mask = BitmapUtils.scaleBitmap(
   				BitmapFactory.decodeResource(AppState.getContext().getResources(), 
   			large?R.drawable.filter_scratch_b:R.drawable.filter_scratch_m), 
   			destBitmap.getWidth(), destBitmap.getHeight());
   		// At fParam 255 the bright parts of the scratch texture shift by 100, 10, 10 and the dark
   		// parts by -100, -10, -10.
   		float k = (float)(fParam)/0xff;    				
   		int newR=(int)(100*k);
   		int newG=(int)(10*k);
   		int newB=(int)(10*k);    				
   		applyInvertedMaskedFilter
   				(ColorFilters.colorShiftMatrix(
	    			newR    
	    		  , newG    
	    		  , newB    
	    		), 
   		    image, mask, false, destBitmap);
   		newR=(int)(-100*k);
   		newG=(int)(-10*k);
   		newB=(int)(-10*k);
   		applyInvertedMaskedFilter
		    (ColorFilters.colorShiftMatrix(
	    			newR
	    		  , newG
	    		  , newB
	    		), 
		    image, mask, true, destBitmap);
   		return destBitmap;
     	} 
	else if (_newFilter.equals("noisy")) {
   		Bitmap destBitmap = BitmapUtils.copyBitmap(image);
   		//---------------------------------------------------------------
   		mask = BitmapUtils.scaleBitmap(
   				BitmapFactory.decodeResource(AppState.getContext().getResources(), 
   			large?R.drawable.filter_noisy_b:R.drawable.filter_noisy_m), 
   			destBitmap.getWidth(), destBitmap.getHeight());
   		// Only one pass, on the inverted mask: at fParam 255 the dark parts of the noise texture
   		// shift by -250, 0, -50.
   		float k = (float)(fParam)/0xff;    				
   		int newR=(int)(-250*k);
   		int newG=(int)(0*k);
   		int newB=(int)(-50*k);    				
   		applyInvertedMaskedFilter
   			(ColorFilters.colorShiftMatrix(
	    			newR    
	    		  , newG    
	    		  , newB    
	    		), 
		    image, mask, true, destBitmap);    				
   		return destBitmap;
     	} 
	else if (_newFilter.equals("rb"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 5, -15
		  , 5, 5
		  , 0, 0
		  , 0, 0
		  , 0, 0
		  , 0, 0
		  , loadRadialMask(large) /*selection mask*/
		);
	else if (_newFilter.equals("rb2"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 10, -20
		  , 10, 10
		  , 0, 0
		  , 0, 0
		  , 0, 0
		  , 0, 0
		  , loadRadialMask(large) /*selection mask*/
		);
	else if (_newFilter.equals("+redrb"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 5, -15
		  , 5, 5
		  , 0, 0
		  , 10, 10
		  , 0, 0
		  , 0, 0
		  , loadRadialMask(large) /*selection mask*/
		);
	else if (_newFilter.equals("+redrb2"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 10, -20
		  , 10, 10
		  , 0, 0
		  , 20, 20
		  , 0, 0
		  , 0, 0
		  , loadRadialMask(large) /*selection mask*/
		);
	else if (_newFilter.equals("-redrb"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 5, -15
		  , 5, 5
		  , 0, 0
		  , -10, -10
		  , 0, 0
		  , 0, 0
		  , loadRadialMask(large) /*selection mask*/
		);
	else if (_newFilter.equals("-redrb2"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 10, -20
		  , 10, 10
		  , 0, 0
		  , -20, -20
		  , 0, 0
		  , 0, 0
		  , loadRadialMask(large) /*selection mask*/
		);
	//------------------------------------------------------------
	else if (_newFilter.equals("+greenrb"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 5, -15
		  , 5, 5
		  , 0, 0
		  , 0, 0
		  , 10, 10
		  , 0, 0
		  , loadRadialMask(large) /*selection mask*/
		);
	else if (_newFilter.equals("+greenrb2"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 10, -20
		  , 10, 10
		  , 0, 0
		  , 0, 0
		  , 20, 20
		  , 0, 0
		  , loadRadialMask(large) /*selection mask*/
		);
	else if (_newFilter.equals("-greenrb"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 5, -15
		  , 5, 5
		  , 0, 0
		  , 0, 0
		  , -10, -10
		  , 0, 0
		  , loadRadialMask(large) /*selection mask*/
		);
	else if (_newFilter.equals("-greenrb2"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 10, -20
		  , 10, 10
		  , 0, 0
		  , 0, 0
		  , -20, -20
		  , 0, 0
		  , loadRadialMask(large) /*selection mask*/
		);
	//------------------------------------------------------------
	else if (_newFilter.equals("+bluerb"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 5, -15
		  , 5, 5
		  , 0, 0
		  , 0, 0
		  , 0, 0
		  , 10, 10
		  , loadRadialMask(large) /*selection mask*/
		);
	else if (_newFilter.equals("+bluerb2"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 10, -20
		  , 10, 10
		  , 0, 0
		  , 0, 0
		  , 0, 0
		  , 20, 20
		  , loadRadialMask(large) /*selection mask*/
		);
	else if (_newFilter.equals("-bluerb"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 5, -15
		  , 5, 5
		  , 0, 0
		  , 0, 0
		  , 0, 0
		  , -10, -10
		  , loadRadialMask(large) /*selection mask*/
		);
	else if (_newFilter.equals("-bluerb2"))
		return BitmapEffects.applyDualLayerEffect(
			AppState.getContext(), null /*cancelable task*/, "", image
		  , 10, -20
		  , 10, 10
		  , 0, 0
		  , 0, 0
		  , 0, 0
		  , -20, -20
		  , loadRadialMask(large) /*selection mask*/
		);
	
	else if (_newFilter.equals("grey"))
		cm = saturationMatrix(0);
	
	else if (_newFilter.equals("sepia1"))
	   cm = sepiaMatrix(1, 0.90f, 0.80f);
	else if (_newFilter.equals("sepia2"))
		   cm = sepiaMatrix(1, 0.85f, 0.70f);
	else if (_newFilter.equals("sepia3"))
	   cm = sepiaMatrix(1, 0.80f, 0.60f);
	else if (_newFilter.equals("sepia4"))
		   cm = sepiaMatrix(1, 0.75f, 0.50f);
	else if (_newFilter.equals("greyrb"))
		return applyFilter(applyFilter(image, "grey"), "rb");
	else if (_newFilter.equals("greyrb2"))
		return applyFilter(applyFilter(image, "grey"), "rb2");
  	else if (_newFilter.equals("blur_1"))
  	    return smoothBitmap(image);
  	else if (_newFilter.equals("blur_x"))
  		return blurBitmap(AppState.getContext(), image, fParam==0?4f:fParam);
   	else if (_newFilter.equals("sharpen"))
   		return convolve3x3(AppState.getContext(), image, SHARPEN_KERNEL);
   	else if (_newFilter.equals("mosaic"))
  		return BitmapEffects.pixelate(image, fParam==0?4:fParam);

	else if (_newFilter.equals("invert"))
		   cm = invertMatrix();
	else if (_newFilter.equals("invert_bw"))
	{cm = invertMatrix();cm.postConcat(saturationMatrix(0));}
	else if (_newFilter.equals("binary"))
		   cm = thresholdMatrix();
	else if (_newFilter.equals("quantize"))
   		return BitmapEffects.quantize(image, fParam==0?16:fParam);
	else if (_newFilter.equals("noise"))
   		return addNoise(image, fParam==0?40:fParam);
	
	else if (_newFilter.equals("channel_r"))
	   cm = channelMatrix(1, 0, 0);
	else if (_newFilter.equals("channel_g"))
	   cm = channelMatrix(0, 1, 0);
	else if (_newFilter.equals("channel_b"))
	   cm = channelMatrix(0, 0, 1);
	else if (_newFilter.equals("channel_rg"))
		   cm = channelMatrix(1, 1, 0);
	else if (_newFilter.equals("channel_rb"))
		   cm = channelMatrix(1, 0, 1);
	else if (_newFilter.equals("channel_gb"))
		   cm = channelMatrix(0, 1, 1);

	else if (_newFilter.equals("glitch_rgb_split_r"))
		   return rgbSplit(image, fParam, 0, 0);
	else if (_newFilter.equals("glitch_rgb_split_g"))
		   return rgbSplit(image, 0, fParam, 0);
	else if (_newFilter.equals("glitch_rgb_split_b"))
		   return rgbSplit(image, 0, 0, fParam);
	else if (_newFilter.equals("glitch_lines_h"))
		   return glitchRows(image, 1, fParam);
	else if (_newFilter.equals("glitch_lines_hi"))
		   return glitchRows(image, 2, fParam);
	else if (_newFilter.equals("glitch_lines_v"))
		   return glitchColumns(image, 1, fParam);
	else if (_newFilter.equals("glitch_lines_vi"))
		   return glitchColumns(image, 2, fParam);	

	else if (_newFilter.equals("dithering_bw"))
		   return DitherUtils.ditherBitmap(applyFilter(image, "grey"), 
				   DitherUtils.blackWhitePalette, false);
	else if (_newFilter.equals("dithering_grey3"))
		return DitherUtils.ditherBitmap(applyFilter(image, "grey"), 
				DitherUtils.grayPalette3, false);
	else if (_newFilter.equals("dithering_grey5"))
		   return DitherUtils.ditherBitmap(applyFilter(image, "grey"), 
				   DitherUtils.grayPalette5, false);
	else if (_newFilter.equals("dithering_grey9"))
		   return DitherUtils.ditherBitmap(applyFilter(image, "grey"), 
				   DitherUtils.grayPalette9, false);
	
	else if (_newFilter.equals("dithering_col8"))
	{
		// The color palettes dither the image as it is, while the black-white and grey palettes
		// and ibm51 dither a grey copy. The last argument is true only for palettes passed through
		// toRgbColors.
		return DitherUtils.ditherBitmap((image), 
				DitherUtils.cubeCorners, false);
	}
	else if (_newFilter.equals("dithering_col24"))
	{
		return DitherUtils.ditherBitmap((image), 
				DitherUtils.colors27, false);
	}
	
	else if (_newFilter.equals("dithering_ibm51"))
		return DitherUtils.ditherBitmap((applyFilter(image, "grey")), 
				DitherUtils.toRgbColors(DitherUtils.ibm51Colors), true);
	else if (_newFilter.equals("dithering_zxspectrum"))
		   return DitherUtils.ditherBitmap((image), 
				   DitherUtils.toRgbColors(DitherUtils.zxSpectrumColors), true);
	else if (_newFilter.equals("dithering_commodore64"))
		   return DitherUtils.ditherBitmap((image), 
				   DitherUtils.toRgbColors(DitherUtils.commodore64Colors), true);
	else if (_newFilter.equals("dithering_end16"))
		   return DitherUtils.ditherBitmap((image), 
				   DitherUtils.toRgbColors(DitherUtils.end16Colors), true);
	else if (_newFilter.equals("dithering_sls8"))
		   return DitherUtils.ditherBitmap((image), 
				   DitherUtils.toRgbColors(DitherUtils.sls8Colors), true);
	
	else if (_newFilter.startsWith("halftone"))
		   return applyHalftone(_newFilter, image, fParam==0?10:fParam);
	//color mixer	
	else if (_newFilter.equals("ired"))
		   cm = tintMatrix(Color.RED);
	else if (_newFilter.equals("igreen"))
		   cm = tintMatrix(Color.GREEN);
	else if (_newFilter.equals("iblue"))
		   cm = tintMatrix(Color.BLUE);
	else if (_newFilter.equals("icyan"))
		   cm = tintMatrix(Color.CYAN);
	else if (_newFilter.equals("igrey3"))
		   cm = tintMatrix(0xff444444);
	else if (_newFilter.equals("igrey2"))
		   cm = tintMatrix(Color.GRAY);
	else if (_newFilter.equals("igrey1"))
		   cm = tintMatrix(0xffCCCCCC);
	else if (_newFilter.equals("imagenta"))
		   cm = tintMatrix(Color.MAGENTA);
	else if (_newFilter.equals("iyellow"))
		   cm = tintMatrix(Color.YELLOW);
	
	else if (_newFilter.equals("iorange"))
		   cm = tintMatrix(0xFFA500);
	else if (_newFilter.equals("ipink"))
		   cm = tintMatrix(0xFFC0CB);
	else if (_newFilter.equals("ipurple"))
		   cm = tintMatrix(0xff9B30FF);
	else if (_newFilter.equals("ibrown"))
		   cm = tintMatrix(0xffA52A2A);
	else if (_newFilter.equals("iskyblue"))
		   cm = tintMatrix(0xff87CEFF);
	else if (_newFilter.equals("ispringgreen"))
		   cm = tintMatrix(0xff00FF7F);
	else if (_newFilter.equals("igreenyellow"))
		   cm = tintMatrix(0xffADFF2F);
	
	//wizard filters
	else if (_newFilter.equals("vintage1"))
  		return applyVintage(1, image);
	else if (_newFilter.equals("vintage2"))
  		return applyVintage(2, image);
	else if (_newFilter.equals("vintage3"))
  		return applyVintage(3, image);
	else if (_newFilter.equals("vintage4"))
  		return applyVintage(4, image);
	else if (_newFilter.equals("vintage5"))
  		return applyVintage(5, image);
	
	else if (_newFilter.equals("fashion1"))
  		return applyGradientOverlay(image, 42, 255);
	else if (_newFilter.equals("fashion2"))
  		return applyGradientOverlay(image, 43, 255);
	else if (_newFilter.equals("fashion3"))
  		return applyGradientOverlay(image, 44, 255);	
	else if (_newFilter.equals("stylish1"))
  		return applyGradientOverlay(image, 45, 255);
	else if (_newFilter.equals("stylish2"))
  		return applyGradientOverlay(image, 46, 255);
	else if (_newFilter.equals("stylish3"))
  		return applyGradientOverlay(image, 47, 255);
	else if (_newFilter.equals("stylish4"))
  		return applyGradientOverlay(image, 48, 255);
	else if (_newFilter.equals("stylish5"))
  		return applyGradientOverlay(image, 49, 255);
	else if (_newFilter.equals("stylish6"))
  		return applyGradientOverlay(image, 50, 255);
	
	else if (_newFilter.equals("gradMallow"))
		return applyGradientOverlay(image, 34, 255);
	else if (_newFilter.equals("gradPurple"))
		return applyGradientOverlay(image, 35, 255);
	else if (_newFilter.equals("gradCyan"))
  		return applyGradientOverlay(image, 36, 255);
	else if (_newFilter.equals("gradPink_Brown"))
  		return applyGradientOverlay(image, 37, 255);
	else if (_newFilter.equals("gradPink"))
  		return applyGradientOverlay(image, 39, 255);
	else if (_newFilter.equals("gradCream_Brown"))
  		return applyGradientOverlay(image, 38, 255);
	else if (_newFilter.equals("gradCream_Blue"))
  		return applyGradientOverlay(image, 40, 255);
	else if (_newFilter.equals("gradFire"))
  		return applyGradientOverlay(image, 41, 255);	
	
	else if (_newFilter.equals("gradSpectrum"))
  		return applyGradientOverlay(image, 0, 255);	
	else if (_newFilter.equals("BW_Half"))
  		return applyGradientOverlay(image, 32, 255);
	else if (_newFilter.equals("BW_25_75"))
  		return applyGradientOverlay(image, 33, 255);
	else if (_newFilter.equals("GreyNoise1"))
  		return applyGradientOverlay(image, 3, 255);
	else if (_newFilter.equals("GreyNoise2"))
  		return applyGradientOverlay(image, 4, 255);
	
	else if (_newFilter.equals("GreyIdx8"))
  		return applyGradientOverlay(image, 9, 255);
	else if (_newFilter.equals("GreyIdx16"))
  		return applyGradientOverlay(image, 10, 255);
	
	else if (_newFilter.equals("GreyIdx4B"))
  		return applyGradientOverlay(image, 12, 255);
	
	
	else if (_newFilter.equals("Warhol1"))
  		return applyGradientOverlay(image, 14, 255);
	else if (_newFilter.equals("Warhol1b"))
  		return applyGradientOverlay(image, 15, 255);
	else if (_newFilter.equals("Warhol2"))
  		return applyGradientOverlay(image, 16, 255);
	else if (_newFilter.equals("Warhol2b"))
  		return applyGradientOverlay(image, 17, 255);
	else if (_newFilter.equals("Warhol3"))
  		return applyGradientOverlay(image, 18, 255);
	else if (_newFilter.equals("Warhol3b"))
  		return applyGradientOverlay(image, 19, 255);
	else if (_newFilter.equals("Warhol4"))
  		return applyGradientOverlay(image, 20, 255);
	else if (_newFilter.equals("Warhol4b"))
  		return applyGradientOverlay(image, 21, 255);
	else if (_newFilter.equals("Warhol5"))
  		return applyGradientOverlay(image, 22, 255);
	else if (_newFilter.equals("Warhol5b"))
  		return applyGradientOverlay(image, 23, 255);
	else if (_newFilter.equals("Warhol6"))
  		return applyGradientOverlay(image, 24, 255);
	else if (_newFilter.equals("Warhol6b"))
  		return applyGradientOverlay(image, 25, 255);
	else if (_newFilter.equals("Warhol7"))
  		return applyGradientOverlay(image, 26, 255);
	else if (_newFilter.equals("Warhol7b"))
  		return applyGradientOverlay(image, 27, 255);
	else if (_newFilter.equals("Warhol8"))
  		return applyGradientOverlay(image, 28, 255);
	else if (_newFilter.equals("Warhol8b"))
  		return applyGradientOverlay(image, 29, 255);
	else if (_newFilter.equals("Warhol9"))
  		return applyGradientOverlay(image, 30, 255);
	else if (_newFilter.equals("Warhol9b"))
  		return applyGradientOverlay(image, 31, 255);
	else if (_newFilter.equals("reduce_image"))
   		return BitmapEffects.reduceImage(image, fParam);
	else if (_newFilter.equals("blur_edges"))
  		return blurEdges(AppState.getContext(), image, fParam);
	
	//apply the selected color matrix
	Bitmap result=BitmapUtils.createBitmapSafe(image.getWidth(),image.getHeight());		
	// A null from createBitmapSafe skips the draw and is returned as the result.
	if (result!=null){
		Paint sourcePaint = new Paint();
		sourcePaint.setFilterBitmap(false);
		// SRC with filtering off writes each pixel through cm alone, with no blending against the
		// empty result.
		sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		sourcePaint.setColorFilter(new ColorMatrixColorFilter(cm));
		
		// filter to bitmap
        BitmapUtils.drawScaledWithPaint(image, result, sourcePaint);
		} //end if
	
	return result;
	} //end

//----------------------------------------------------------
//----------------------------------------------------------
//              GLITCH
//----------------------------------------------------------
//----------------------------------------------------------

public static Bitmap glitchRows(Bitmap image, int factor, int range) {
    int w = image.getWidth();
    int h = image.getHeight();

	//alloc the resulting image
    Bitmap result=BitmapUtils.copyBitmap(image);
    
    Bitmap bmp;
	// range is a percentage of the width turned into pixels, e.g. 10 on 400 pixels gives 40.
	range = range*w/100;
	int offs;
	//for the task progress bar asynchronous dialog
	DialogTask spinTask = null;
	// Any failure is swallowed and leaves spinTask null, so the loop runs without progress or
	// cancellation.
	try {spinTask=((MainEditScreen)AppState.getActivity()).cancelableTask;}
	catch (Exception e) {};
  	
  	for (int y=0; y<h; y++)
  		{
    	if (spinTask!=null && spinTask.isCancelled()) return null;
    	if (spinTask!=null && (y&(PROGRESS_INTERVAL-1))==0)
    		spinTask.publish("updateProgress", new Integer((int)(100.0f*y/h)).toString());
    		
    	// factor 1 moves every row and factor 2 every other row; rows that are not moved keep the
    	// copied original.
    	if (y%factor==0) {
    	bmp=BitmapUtils.createBitmapSafe(w,1);
  		// The row is first copied into a strip one pixel high, so it is read from the untouched
  		// image and then drawn back shifted.
  		BitmapUtils.drawRegion(image, new Rect(0,y,w,y+1), bmp, new Rect(0,0,w,1));
  		
  		//pseudo-random horizontal offset within the range
  		offs=(int)(NOISE_TABLE[y%49]*2*range)-range;
  		
  		// The offset is the table value times 2*range, minus range, so it falls in -range..range.
  		// E.g. range 40 and table value 0.428 give (int)34.24 - 40 = -6, which draws the row 6
  		// pixels to the left.
  		BitmapUtils.drawRegion(bmp, new Rect(0,0,w,1), result, new Rect(offs,y,w+offs,y+1));
  		} //end if y every step
  		} //end for y
  	
  	return result;
	} //end

public static Bitmap glitchColumns(Bitmap image, int factor, int range) {
    int w = image.getWidth();
    int h = image.getHeight();
    
	//alloc the resulting image
    Bitmap result=BitmapUtils.copyBitmap(image);
    
    Bitmap bmp;
	// The percentage is turned into pixels with the image width, as in glitchRows.
	range = range*w/100;
	int offs;
	//for the task progress bar asynchronous dialog
	DialogTask spinTask = null;
	try {spinTask=((MainEditScreen)AppState.getActivity()).cancelableTask;}
	catch (Exception e) {};
  	
  	for (int x=0; x<w; x++)
  		{
    	if (spinTask!=null && spinTask.isCancelled()) return null;
    	if (spinTask!=null && (x&(PROGRESS_INTERVAL-1))==0)
    		spinTask.publish("updateProgress", new Integer((int)(100.0f*x/w)).toString());
    		
    	// Columns are handled like the rows of glitchRows: a strip one pixel wide is copied from
    	// the original and drawn back shifted vertically by -range..range.
    	if (x%factor==0) {
    	bmp=BitmapUtils.createBitmapSafe(1,h);
  		BitmapUtils.drawRegion(image, new Rect(x,0,x+1,h), bmp, new Rect(0,0,1,h));
  		
  		//pseudo-random vertical offset within the range
  		offs=(int)(NOISE_TABLE[x%49]*2*range)-range;
  		
  		BitmapUtils.drawRegion(bmp, new Rect(0,0,1,h), result, new Rect(x,offs,x+1,h+offs));
  		} //end if x every step
		} //end for x
  	return result;
	} //end
	
//----------------------------------------------------------
//----------------------------------------------------------
//              HALFTONE
//----------------------------------------------------------
//----------------------------------------------------------
	
public static Bitmap applyHalftone(String mode, Bitmap image, int size) {
		    int w = image.getWidth();
		    int h = image.getHeight();

		    // The cell size scales with the longer side, so a given size always gives 1200/size
		    // cells along it; e.g. size 10 on a 2400-pixel side gives 20-pixel cells, 120 across.
		    float scl = (float)size * Math.max(w,h) / 1200f;
		    
		    // A 0 anywhere in the mode shifts every row by the same half cell, which gives an
		    // aligned grid instead of the staggered one.
		    boolean force_pattern = mode.contains("0");
		    
		    //defaults for halftone mode, black ink on white paper
		    int ink_col = Color.BLACK;
		    int paper_col = Color.WHITE;
		    // The suffixes choose ink and paper: none is black on white, i is white on black, t is
		    // black on transparent, ti is white on transparent. Black ink inverts brightness so
		    // that dark areas get big dots. Any other halftone name keeps these defaults.
		    boolean invert = true;
		    
		    if (mode.equals("halftone") || mode.equals("halftone0"))
		    	{ink_col = Color.BLACK;paper_col = Color.WHITE;invert = true;}
		    else if (mode.equals("halftonei")|| mode.equals("halftone0i"))
		    	{ink_col = Color.WHITE;paper_col =Color.BLACK;invert = false;}
		    else if (mode.equals("halftonet")|| mode.equals("halftone0t"))
		    	{ink_col = Color.BLACK;paper_col =Color.TRANSPARENT;invert = true;}
		    else if (mode.equals("halftoneti")|| mode.equals("halftone0ti"))
		    	{ink_col = Color.WHITE;paper_col =Color.TRANSPARENT;invert = false;}

		    //alloc the resulting image
		    Bitmap result=BitmapUtils.createFilledBitmap(w, h, paper_col);
		    
			//scale down image to one pixel per dot
			int ww = (int)(w/scl);
			int wh = (int)(h/scl);
		    // Shrinks the image to one pixel per cell; each dot's brightness is read from there.
		    Bitmap tiny=BitmapUtils.scaleBitmap(image, ww, wh);
		    
			//for the task progress bar asynchronous dialog
			DialogTask spinTask = null;
			try {spinTask=((MainEditScreen)AppState.getActivity()).cancelableTask;}
			catch (Exception e) {};
		    
			Canvas canvas = new Canvas(result);			
			//set our own custom paint
			Paint paint = new Paint();
			paint.setFilterBitmap(AppState.filterBitmap);
			paint.setAntiAlias(AppState.filterBitmap);
			// Every dot is painted in the ink color over the paper fill of result.
			paint.setColor(ink_col);
			
		    // A fixed half-cell shift that centres the dots vertically in their rows.
		    float dw = -scl/2f;
		    float dh = -scl/2f;    
		    int xi, yi;
		    int bright;
		    
			double gr, gg, gb;
			//this luminance calculation uses ntsc weightings
		    gr=0.299;
		    gg=0.587;
		    gb=0.114;    
		    
			// Dots reach at most 85% of the cell width, e.g. a radius of 8.5 for 20-pixel cells.
			float maxRadius = (float)scl*0.85f/2.0f;
			float ir;

		    // Loops one cell beyond each edge, with lookups clamped to the small image, so the
		    // staggered rows still cover the borders.
		    for (int y=-1; y<=wh+1; y++)
		    	{
				// Cancellation and progress as in addNoise, checked once per row of cells.
				if (spinTask!=null && spinTask.isCancelled()) return null;
				if (spinTask!=null && (y&(PROGRESS_INTERVAL-1))==0)
					spinTask.publish("updateProgress", new Integer((int)(100.0f*y/h)).toString());
					
		    	//shift every other row by half a dot, or all rows when forced
		    	dh = -(scl/2f)*(y%2);
		    	// Rows with odd y shift by half a cell. Java's % keeps the sign, so row -1 shifts
		    	// left while row 1 shifts right.
		    	if (force_pattern) dh = -(scl/2f);
		    	for (int x=-1; x<=ww+1; x++) {    
		    		xi=Math.max(0, x);
		    		xi=Math.min(xi, ww-1);
		    		yi=Math.max(0, y);
		    		yi=Math.min(yi, wh-1);
		    		
		    		// Luminance uses the weights set above. In the default mode a pixel of
		    		// luminance 51 becomes 204 after inversion and, with 20-pixel cells, a dot of
		    		// radius 8.5*204/255 = 6.8.
		    		int c = tiny.getPixel(xi, yi);
		    		//grayscale this pixel
		    		bright=(int)
		    				(gr*((c>>16)&0xFF)+ 
		    				 gg*((c>>8)&0xFF)+ 
		    				 gb*(c&0xFF));		    	
		    		//invert gray between modes
		    		bright=invert? 255-bright:bright;
		    		//make gray affect circle radius
		    		ir = maxRadius*bright/255f;
		    		// Circle centres sit at x*scl - dh and y*scl + scl/2.
		    		canvas.drawCircle(-dh+x*scl, -dw+y*scl, ir, paint);
		    		} //end for x    		    		
		    	} //end for y
		    
		    return result;
		    } //end
	
//------------------------------------------------------------------------
//                  CREATE COLOR MATRIX 
//------------------------------------------------------------------------
	
private static ColorMatrix tintMatrix(int newColor) {
float r, g, b;
// Each output channel is the grey level times the tint's fraction for that channel, plus 1 minus
// that fraction; e.g. Color.RED on grey 200 gives red 200 and green and blue of about 1.
r=Color.red(newColor)/255.0f;
g=Color.green(newColor)/255.0f;
b=Color.blue(newColor)/255.0f;

 //the input is grey, so every row reads the first channel
 float mat[] =
    {
		r, 0f, 0f, 0f, 1-r,
		g, 0f, 0f, 0f, 1-g,
		b, 0f, 0f, 0f, 1-b,
		0f, 0f, 0f, 1f, 0,
    };

 ColorMatrix cm = new ColorMatrix();
 cm.setSaturation(0);
 cm.postConcat(new ColorMatrix(mat));
 return cm;
} //end

private static ColorMatrix invertMatrix() {
	// Each channel becomes 255 minus itself and alpha is kept; e.g. 40 becomes 215.
	return new ColorMatrix(new float[] {
			-1,   0f,   0f,   0f, 255, //Red
			 0f, -1,   0f,   0f, 255, //Green
			 0f,   0f, -1,   0f, 255, //Blue
			 0f,   0f,   0f, 1,   0f}); //Alpha
} //end
	
//grey, then amplify each channel around the mid level
private static ColorMatrix thresholdMatrix() {
	ColorMatrix cm = new ColorMatrix();
	cm.setSaturation(0);

	float k=255f;
	// With k = 255 and -32640 = -128*255, an opaque pixel's grey level g becomes 255*(g - 127). So
	// 127 or less clamps to 0 and 128 or more to 255, a hard black and white cut. The alpha column
	// adds alpha, so translucent pixels need a higher grey level to turn white.
	float mat[] =
	   {
	  k, 0f, 0f, 1f, -32640f, //Red
	 0f,  k, 0f, 1f, -32640f, //Green
	 0f, 0f,  k, 1f, -32640f, //Blue
	 0f, 0f, 0f, 1f,      0f, //Alpha
	   };
	 cm.postConcat(new ColorMatrix(mat));
	 return cm;
	} //end   	
  	

	
	} //end class
