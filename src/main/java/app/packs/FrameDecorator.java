/*
 * Draws decorative frames straight onto a Bitmap, picked by an integer style code from 601 to 638.
 * applyFrameStyle turns each code into a fixed sequence of calls to three kinds of primitive:
 * strokeRoundRectOffset for square or rounded rectangle strokes, drawPolygonOutline for tilted
 * quadrilaterals, and drawTabFrame or drawVerticalTabFrame for a filled border with rounded tabs.
 * Sizes come from the bitmap's shorter side, so a frame keeps its proportions at any resolution.
 * Colours are either built-in defaults or the color1–color3 fields of the screen's selected
 * PackManager, which loadStyleColors fills with those same defaults. applyOrQueueStyle chooses
 * between this path and PackManager.drawBorder, and both paths wrap the drawing in spinner
 * messages on an optional DialogTask.
 */
package app.packs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.oblazo.multilayerphoto.R;
import com.oblazo.multilayerphoto.view.MainEditScreen;

/**
 * Holds only static helpers. Each drawing method wraps the passed bitmap in a new Canvas and
 * paints into it in place, so the bitmap must be mutable, as Canvas requires.
 */
public abstract class FrameDecorator {
    /**
     * Codes that applyFrameStyle draws with rectangle strokes. 601–608 draw a solid band over a
     * blurred shadow, and 609–612 draw only a blurred glow pushed outside the edges.
     */
    static int rectStyleIds[]={601,602,603,604,605,606,607,608,609,610,611,612};
    /**
     * Codes for two-colour rectangle frames: a wide band in color2 (white by default) with a
     * narrower color1 band at the very edge.
     */
    static int colorStyleIds[]={613,614,615,616,617,618,619,620,621,622};
    /**
     * Codes for a single tilted quadrilateral outline. 623/625 and 624/626 lean in opposite
     * directions, in white and black by default.
     */
    static int lineStyleIds[]={623,624,625,626};
    static int tripleStyleIds[]={627,628,629,630,631,632};
    static int pastelStyleIds[]={633,634,635,636};
    /**
     * Codes for the tab frames: 637 puts the tabs along the top and bottom, and 638 puts them
     * along the left and right.
     */
    static int textStyleIds[]={637,638};

	/**
	 * The rectangle lies exactly on the bitmap bounds, and the stroke is centred on that edge, so
	 * only half of its width lands inside the picture. A cornerRatio of 0 gives square corners.
	 */
	static public void strokeRoundRect(Bitmap b,float stroke,float cornerRatio,int bgColor,boolean useBlur) {
		// stroke and cornerRatio are percentages of the shorter side
		strokeRoundRectOffset(b,stroke,cornerRatio,bgColor,useBlur,0);
	}

	/**
	 * Example on an 800x600 bitmap: t=600, so stroke 5 gives a 30 px stroke (15 px visible
	 * inside), cornerRatio 6 gives a 36 px radius, and offset 4 moves each side 24 px outward.
	 */
	static public void strokeRoundRectOffset(Bitmap b,float stroke,float cornerRatio,int bgColor,boolean useBlur,int offset) {
		// stroke, cornerRatio and offset are percentages of the shorter side
		int w=b.getWidth();
		int h=b.getHeight();
		// All three percentages scale by the shorter side, so a band has the same width on every
		// edge of a non-square bitmap.
		float t=Math.min(w,h);
		float strokeW=stroke*t/100;
		float offsetW=offset*t/100;
		float cornerRadius=cornerRatio*t/100;
		Canvas c=new Canvas(b);
		Paint pnt=new Paint();
		pnt.setAntiAlias(true);
		pnt.setColor(bgColor);
		pnt.setStrokeWidth(strokeW);
		pnt.setStyle(Paint.Style.STROKE);
		if (useBlur) {
		    // The blur radius equals the stroke width, so the soft edge spreads about as far as
		    // the band is wide. That lets it reach into the picture even when the band itself lies
		    // off-canvas.
		    BlurMaskFilter blurMaskFilter = new BlurMaskFilter(strokeW, BlurMaskFilter.Blur.NORMAL);
		    pnt.setMaskFilter(blurMaskFilter);
		}
		// A positive offset grows the rectangle past the bitmap edges and a negative one shrinks
		// it inward. With offset 4, stroke 4 and t=600, the 24 px band spans −36..−12 px, so only
		// its blur shows inside.
		RectF rf=new RectF(-offsetW,-offsetW,w+offsetW,h+offsetW);
		c.drawRoundRect(rf,cornerRadius,cornerRadius,pnt);
	}

	/**
	 * Uses the built-in default colours for each style instead of the PackManager colours.
	 */
	static public void applyStyle(Context ctx,DialogTask spinTask,Bitmap bitmap,int style) {
		applyFrameStyle(ctx,spinTask,bitmap,style,false);
	}

	/**
	 * ctx must be a MainEditScreen, or the cast below throws ClassCastException. With frameStyle
	 * true, colours come from that screen's selectedPack. Later strokes paint over earlier ones,
	 * so each branch draws its shadows first.
	 */
	static public void applyFrameStyle(Context ctx,DialogTask spinTask,Bitmap bitmap,int style,boolean frameStyle) { // for filter style,use frameStyle=true
		// A zero style returns before the spinner, so no dialog messages are published at all.
		if (style==0) return;
		if (spinTask!=null) {
	        Resources res=ctx.getResources();
	        String actionTitle=res.getString(R.string.processing);
			// The spinner opens before any drawing and closes at the end. An unmatched code still
			// opens and closes it but leaves the bitmap unchanged.
			spinTask.publish("showSpinner",actionTitle);
		}
      	// The cast runs for every non-zero style, even when frameStyle is false and packManager is
      	// never read.
      	PackManager packManager=((MainEditScreen)ctx).selectedPack;
      	if(style==601){
	        int destColor1=frameStyle?packManager.color1:Color.WHITE;  // inner
	        // Only this branch replaces a zero pack colour with white. Elsewhere a zero colour is
	        // fully transparent ARGB and leaves pixels unchanged under the default paint mode.
	        if(destColor1==0) destColor1=Color.WHITE;
		    // The blurred shadow (0x40 alpha black) goes down first so the solid band covers its
		    // inner part. At t=600 the shadow is an 18 px stroke (9 px inside), and the white band
		    // covers 15 px, so only the blur spreading past 15 px shows.
		    FrameDecorator.strokeRoundRect(bitmap,3f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,5f,0,destColor1,false);        // inline
		}else if(style==602){
	        int destColor1=frameStyle?packManager.color1:Color.WHITE;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,6f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor1,false);       // inline
		}else if(style==603){
	        int destColor1=frameStyle?packManager.color1:Color.WHITE;  // inner
		    // A square band and a rounded band of equal width are combined. The square band keeps
		    // the bitmap corners filled, while the 6% rounded band adds a curved inner edge at
		    // each corner.
		    FrameDecorator.strokeRoundRectOffset(bitmap,3f,6f,0x40000000,true,0);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,5f,0,destColor1,false);                 // inline
		    FrameDecorator.strokeRoundRectOffset(bitmap,5f,6f,destColor1,false,0);        // outline
		}else if(style==604){
	        int destColor1=frameStyle?packManager.color1:Color.WHITE;  // inner
		    FrameDecorator.strokeRoundRectOffset(bitmap,6f,12f,0x40000000,true,0);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,8f,0,destColor1,false);                   // inline
		    FrameDecorator.strokeRoundRectOffset(bitmap,8f,12f,destColor1,false,0);         // outline
		}else if(style==605){
	        int destColor1=frameStyle?packManager.color1:Color.BLACK;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,3f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,5f,0,destColor1,false);        // inline
		}else if(style==606){
	        int destColor1=frameStyle?packManager.color1:Color.BLACK;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,6f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor1,false);       // inline
		}else if(style==607){
	        int destColor1=frameStyle?packManager.color1:Color.BLACK;  // inner
		    FrameDecorator.strokeRoundRectOffset(bitmap,3f,6f,0x40000000,true,0);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,5f,0,destColor1,false);                 // inline
		    FrameDecorator.strokeRoundRectOffset(bitmap,5f,6f,destColor1,false,0);        // outline
		}else if(style==608){
	        int destColor1=frameStyle?packManager.color1:Color.BLACK;  // inner
		    FrameDecorator.strokeRoundRectOffset(bitmap,6f,12f,0x40000000,true,0);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,8f,0,destColor1,false);                   // inline
		    FrameDecorator.strokeRoundRectOffset(bitmap,8f,12f,destColor1,false,0);         // outline
		}else if(style==609){
	        int destColor1=frameStyle?packManager.color1:Color.WHITE;  // outline shadow
		    // Blurred glow only, with no solid band. The rectangle sits outside the picture by the
		    // same percentage as the stroke, so only the soft inner fringe of the blur falls on
		    // the bitmap.
		    FrameDecorator.strokeRoundRectOffset(bitmap,4f,4f,destColor1,true,4);
		}else if(style==610){
	        int destColor1=frameStyle?packManager.color1:Color.WHITE;  // outline shadow
		    FrameDecorator.strokeRoundRectOffset(bitmap,8f,8f,destColor1,true,8);
		}else if(style==611){
	        int destColor1=frameStyle?packManager.color1:Color.BLACK;  // outline shadow
		    FrameDecorator.strokeRoundRectOffset(bitmap,4f,4f,destColor1,true,4);
		}else if(style==612){
	        int destColor1=frameStyle?packManager.color1:Color.BLACK;  // outline shadow
		    FrameDecorator.strokeRoundRectOffset(bitmap,8f,8f,destColor1,true,8);
		}else if(style==613){
	        int destColor1=frameStyle?packManager.color1:Color.BLACK;  // outer
	        int destColor2=frameStyle?packManager.color2:Color.WHITE;  // inner
		    // Layering at t=600: the color2 band covers 30 px inside. The inline shadow rectangle
		    // is inset 6 px with a 6 px stroke (3..9 px). The color1 band then covers 12 px, so
		    // only the shadow's blur past 12 px shows between the two colours.
		    FrameDecorator.strokeRoundRect(bitmap,7f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor2,false);       // outline
		    FrameDecorator.strokeRoundRectOffset(bitmap,1f,1f,0x40000000,true,-1);  // inline shadow
		    FrameDecorator.strokeRoundRect(bitmap,4f,0,destColor1,false);        // inline
		}else if(style==614){
	        // Styles 614–622 repeat the 613 layering exactly; only the default outer colour
	        // changes.
	        int destColor1=frameStyle?packManager.color1:0xff7f3f00;  // outer
	        int destColor2=frameStyle?packManager.color2:Color.WHITE;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,7f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor2,false);       // outline
		    FrameDecorator.strokeRoundRectOffset(bitmap,1f,1f,0x40000000,true,-1);  // inline shadow
		    FrameDecorator.strokeRoundRect(bitmap,4f,0,destColor1,false);        // inline
		}else if(style==615){
	        int destColor1=frameStyle?packManager.color1:0xffff0000;  // outer
	        int destColor2=frameStyle?packManager.color2:Color.WHITE;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,7f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor2,false);       // outline
		    FrameDecorator.strokeRoundRectOffset(bitmap,1f,1f,0x40000000,true,-1);  // inline shadow
		    FrameDecorator.strokeRoundRect(bitmap,4f,0,destColor1,false);        // inline
		}else if(style==616){
	        int destColor1=frameStyle?packManager.color1:0xffff7f00;  // outer
	        int destColor2=frameStyle?packManager.color2:Color.WHITE;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,7f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor2,false);       // outline
		    FrameDecorator.strokeRoundRectOffset(bitmap,1f,1f,0x40000000,true,-1);  // inline shadow
		    FrameDecorator.strokeRoundRect(bitmap,4f,0,destColor1,false);        // inline
		}else if(style==617){
	        int destColor1=frameStyle?packManager.color1:0xffffff00;  // outer
	        int destColor2=frameStyle?packManager.color2:Color.WHITE;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,7f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor2,false);       // outline
		    FrameDecorator.strokeRoundRectOffset(bitmap,1f,1f,0x40000000,true,-1);  // inline shadow
		    FrameDecorator.strokeRoundRect(bitmap,4f,0,destColor1,false);        // inline
		}else if(style==618){
	        int destColor1=frameStyle?packManager.color1:0xff00ff00;  // outer
	        int destColor2=frameStyle?packManager.color2:Color.WHITE;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,7f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor2,false);       // outline
		    FrameDecorator.strokeRoundRectOffset(bitmap,1f,1f,0x40000000,true,-1);  // inline shadow
		    FrameDecorator.strokeRoundRect(bitmap,4f,0,destColor1,false);        // inline
		}else if(style==619){
	        int destColor1=frameStyle?packManager.color1:0xff00ffff;  // outer
	        int destColor2=frameStyle?packManager.color2:Color.WHITE;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,7f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor2,false);       // outline
		    FrameDecorator.strokeRoundRectOffset(bitmap,1f,1f,0x40000000,true,-1);  // inline shadow
		    FrameDecorator.strokeRoundRect(bitmap,4f,0,destColor1,false);        // inline
		}else if(style==620){
	        int destColor1=frameStyle?packManager.color1:0xff0000ff;  // outer
	        int destColor2=frameStyle?packManager.color2:Color.WHITE;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,7f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor2,false);       // outline
		    FrameDecorator.strokeRoundRectOffset(bitmap,1f,1f,0x40000000,true,-1);  // inline shadow
		    FrameDecorator.strokeRoundRect(bitmap,4f,0,destColor1,false);        // inline
		}else if(style==621){
	        int destColor1=frameStyle?packManager.color1:0xffff00ff;  // outer
	        int destColor2=frameStyle?packManager.color2:Color.WHITE;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,7f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor2,false);       // outline
		    FrameDecorator.strokeRoundRectOffset(bitmap,1f,1f,0x40000000,true,-1);  // inline shadow
		    FrameDecorator.strokeRoundRect(bitmap,4f,0,destColor1,false);        // inline
		}else if(style==622){
	        int destColor1=frameStyle?packManager.color1:0xff888888;  // outer
	        int destColor2=frameStyle?packManager.color2:Color.WHITE;  // inner
		    FrameDecorator.strokeRoundRect(bitmap,7f,0,0x40000000,true);  // outline shadow
		    FrameDecorator.strokeRoundRect(bitmap,10f,0,destColor2,false);       // outline
		    FrameDecorator.strokeRoundRectOffset(bitmap,1f,1f,0x40000000,true,-1);  // inline shadow
		    FrameDecorator.strokeRoundRect(bitmap,4f,0,destColor1,false);        // inline
		}else if(style==623){
	        int destColor1=frameStyle?packManager.color1:Color.WHITE;
		    // Corners are inset by percentages along one edge each. On 800x600 (t=6) the points
		    // are (0,12), (788,0), (800,588), (12,600), which gives a frame tilted slightly
		    // clockwise. The blurred 4% copy underneath acts as its shadow.
		    FrameDecorator.drawPolygonOutline(bitmap,0,2,2,0,0,2,2,0,0x40000000,4,true);
		    FrameDecorator.drawPolygonOutline(bitmap,0,2,2,0,0,2,2,0,destColor1,5,false);
		}else if(style==624){
	        int destColor1=frameStyle?packManager.color1:Color.WHITE;
		    // The mirrored insets give (12,0), (800,12), (788,600), (0,588), which tilts the frame
		    // the other way.
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,0x40000000,4,true);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor1,5,false);
		}else if(style==625){
	        int destColor1=frameStyle?packManager.color1:Color.BLACK;
		    FrameDecorator.drawPolygonOutline(bitmap,0,2,2,0,0,2,2,0,0x40000000,4,true);
		    FrameDecorator.drawPolygonOutline(bitmap,0,2,2,0,0,2,2,0,destColor1,5,false);
		}else if(style==626){
	        int destColor1=frameStyle?packManager.color1:Color.BLACK;
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,0x40000000,4,true);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor1,5,false);
		}else if(style==627){
	        int destColor1=frameStyle?packManager.color1:0xffff0000;  // inner
	        int destColor2=frameStyle?packManager.color2:Color.WHITE; // middle
	        int destColor3=frameStyle?packManager.color3:0xff0000ff;  // outer
		    // Three nested outlines are drawn inner, then middle, then outer. Each later one
		    // paints over the overlap of the earlier ones, so the outer colour stays on top where
		    // the bands cross.
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,0x40000000,5,true);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,destColor1,8,false);
		    FrameDecorator.drawPolygonOutline(bitmap,4,3,3,4,4,3,3,4,destColor2,4,false);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor3,4,false);
		}else if(style==628){
	        int destColor1=frameStyle?packManager.color1:0xffffff00;  // inner
	        int destColor2=frameStyle?packManager.color2:0xff00ff00; // middle
	        int destColor3=frameStyle?packManager.color3:0xff0000ff;  // outer
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,0x40000000,5,true);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,destColor1,8,false);
		    FrameDecorator.drawPolygonOutline(bitmap,4,3,3,4,4,3,3,4,destColor2,4,false);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor3,4,false);
		}else if(style==629){
	        int destColor1=frameStyle?packManager.color1:0xffffff00;  // inner
	        int destColor2=frameStyle?packManager.color2:0xff00ff00; // middle
	        int destColor3=frameStyle?packManager.color3:0xffff0000;  // outer
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,0x40000000,5,true);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,destColor1,8,false);
		    FrameDecorator.drawPolygonOutline(bitmap,4,3,3,4,4,3,3,4,destColor2,4,false);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor3,4,false);
		}else if(style==630){
	        int destColor1=frameStyle?packManager.color1:0xffff0000;  // inner
	        int destColor2=frameStyle?packManager.color2:0xffffff00; // middle
	        int destColor3=frameStyle?packManager.color3:Color.BLACK;  // outer
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,0x40000000,5,true);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,destColor1,8,false);
		    FrameDecorator.drawPolygonOutline(bitmap,4,3,3,4,4,3,3,4,destColor2,4,false);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor3,4,false);
		}else if(style==631){
	        int destColor1=frameStyle?packManager.color1:0xffff0000;  // inner
	        int destColor2=frameStyle?packManager.color2:Color.WHITE; // middle
	        int destColor3=frameStyle?packManager.color3:0xff00c000;  // outer
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,0x40000000,5,true);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,destColor1,8,false);
		    FrameDecorator.drawPolygonOutline(bitmap,4,3,3,4,4,3,3,4,destColor2,4,false);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor3,4,false);
		}else if(style==632){
	        int destColor1=frameStyle?packManager.color1:0xffff0000;  // inner
	        int destColor2=frameStyle?packManager.color2:0xffffff00; // middle
	        int destColor3=frameStyle?packManager.color3:0xff0000ff;  // outer
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,0x40000000,5,true);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,destColor1,8,false);
		    FrameDecorator.drawPolygonOutline(bitmap,4,3,3,4,4,3,3,4,destColor2,4,false);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor3,4,false);
		}else if(style==633){
	        int destColor1=frameStyle?packManager.color1:0xffc0c0c0;  // inner
	        int destColor2=frameStyle?packManager.color2:0xff909090; // middle
	        int destColor3=frameStyle?packManager.color3:0xff606060;  // outer
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,0x40000000,5,true);
		    // A white 8% band sits under the 6% inner colour on the same polygon. Because both
		    // strokes are centred on the same lines, a 1% white edge stays visible on each side of
		    // the inner colour.
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,Color.WHITE,8,false);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,destColor1,6,false);
		    FrameDecorator.drawPolygonOutline(bitmap,4,3,3,4,4,3,3,4,destColor2,5,false);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor3,4,false);
		}else if(style==634){
	        int destColor1=frameStyle?packManager.color1:0xffffd0c0;   // inner
	        int destColor2=frameStyle?packManager.color2:0xffffa090;  // middle
	        int destColor3=frameStyle?packManager.color3:0xffff7060;  // outer
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,0x40000000,5,true);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,Color.WHITE,8,false);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,destColor1,6,false);
		    FrameDecorator.drawPolygonOutline(bitmap,4,3,3,4,4,3,3,4,destColor2,5,false);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor3,4,false);
		}else if(style==635){
	        int destColor1=frameStyle?packManager.color1:0xffc0ffd0;  // inner
	        int destColor2=frameStyle?packManager.color2:0xff80ef80; // middle
	        int destColor3=frameStyle?packManager.color3:0xff30cf30;  // outer
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,0x40000000,5,true);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,Color.WHITE,8,false);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,destColor1,6,false);
		    FrameDecorator.drawPolygonOutline(bitmap,4,3,3,4,4,3,3,4,destColor2,5,false);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor3,4,false);
		}else if(style==636){
	        int destColor1=frameStyle?packManager.color1:0xffc0d0ff;  // inner
	        int destColor2=frameStyle?packManager.color2:0xff90a0ff; // middle
	        int destColor3=frameStyle?packManager.color3:0xff6070ff;  // outer
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,0x40000000,5,true);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,Color.WHITE,8,false);
		    FrameDecorator.drawPolygonOutline(bitmap,3,5,5,3,3,5,5,3,destColor1,6,false);
		    FrameDecorator.drawPolygonOutline(bitmap,4,3,3,4,4,3,3,4,destColor2,5,false);
		    FrameDecorator.drawPolygonOutline(bitmap,2,0,0,2,2,0,0,2,destColor3,4,false);
		}else if(style==637){
	        int destColor1=frameStyle?packManager.color1:Color.BLACK;  // cover
	        int destColor2=frameStyle?packManager.color2:Color.WHITE; // tabs
	        // color1 fills the cover bands and color2 fills the tabs.
	        FrameDecorator.drawTabFrame(bitmap,destColor1,destColor2);
		}else if(style==638){
	        int destColor1=frameStyle?packManager.color1:Color.BLACK;  // cover
	        int destColor2=frameStyle?packManager.color2:Color.WHITE; // tabs
	        FrameDecorator.drawVerticalTabFrame(bitmap,destColor1,destColor2);
		}
		// Closes the spinner opened above, so the two messages come in pairs.
		if (spinTask!=null) spinTask.publish("closeDialog","");
	}

	/**
	 * Filter-like items take the border style of the selected cell and draw it with pack colors.
	 * Other items are redrawn through drawBorder using packManager.color1 and borderSaturation.
	 */
	static public void applyOrQueueStyle(Context ctx,DialogTask spinTask,Bitmap bitmap,PackManager packManager) {
		PackItem packItem=packManager.getSelectedPack();
		// For filter-like items, the border code stored for the selected row/column cell picks the
		// style. An index with no stored code can yield 0, which draws nothing.
		if (packItem.isFilterLike()) {
            int row=packManager.selectedRow;
            int col=packManager.selectedCol;
            int index=packItem.indexOf(row,col);
            int style=packItem.getBorderAt(index);
            // frameStyle is true, so colours are read from ((MainEditScreen)ctx).selectedPack
            // rather than from the packManager argument. The two may be different objects.
            applyFrameStyle(ctx,spinTask,bitmap,style,true);
		} else {
            // The spinner is raised here because this branch does not go through applyFrameStyle,
            // where the other branch gets its spinner.
            if (spinTask!=null) {
                Resources res=ctx.getResources();
                String actionTitle=res.getString(R.string.processing);
                spinTask.publish("showSpinner",actionTitle);
            }
    		packManager.cachedBitmap=null;
    		packManager.drawBorder(true, null, packItem, packManager.selectedRow,
    		    packManager.selectedCol, 1, bitmap, packManager.color1, packManager.borderSaturation);

    		if (spinTask!=null) spinTask.publish("closeDialog","");
		}
	}
	
	/**
	 * Sets color1–color3 to the defaults that applyFrameStyle uses when frameStyle is false.
	 * Calling applyFrameStyle with frameStyle true on the same selectedPack afterwards therefore
	 * draws the same frame as the default path.
	 */
	static public void loadStyleColors(PackManager packManager,int style) {
  	    // Clearing first keeps colours from a previously loaded style from carrying over. An
  	    // unknown code leaves all three at 0.
  	    packManager.color1=0; packManager.color2=0; packManager.color3=0;// none
		if(style==601){
  	        packManager.color1=Color.WHITE;
		}else if(style==602){
  	        packManager.color1=Color.WHITE;
		}else if(style==603){
  	        packManager.color1=Color.WHITE;
		}else if(style==604){
  	        packManager.color1=Color.WHITE;
		}else if(style==605){
  	        packManager.color1=Color.BLACK;
		}else if(style==606){
  	        packManager.color1=Color.BLACK;
		}else if(style==607){
  	        packManager.color1=Color.BLACK;
		}else if(style==608){
  	        packManager.color1=Color.BLACK;
		}else if(style==609){
  	        packManager.color1=Color.WHITE;
		}else if(style==610){
  	        packManager.color1=Color.WHITE;
		}else if(style==611){
  	        packManager.color1=Color.BLACK;
		}else if(style==612){
  	        packManager.color1=Color.BLACK;
		}else if(style==613){
  	        // color1 is the narrow edge colour and color2 is the wide band colour, matching the
  	        // outer/inner roles in applyFrameStyle.
  	        packManager.color1=Color.BLACK; packManager.color2=Color.WHITE;
		}else if(style==614){
  	        packManager.color1=0xff7f3f00; packManager.color2=Color.WHITE;
		}else if(style==615){
  	        packManager.color1=0xffff0000; packManager.color2=Color.WHITE;
		}else if(style==616){
  	        packManager.color1=0xffff7f00; packManager.color2=Color.WHITE;
		}else if(style==617){
  	        packManager.color1=0xffffff00; packManager.color2=Color.WHITE;
		}else if(style==618){
  	        packManager.color1=0xff00ff00; packManager.color2=Color.WHITE;
		}else if(style==619){
  	        packManager.color1=0xff00ffff; packManager.color2=Color.WHITE;
		}else if(style==620){
  	        packManager.color1=0xff0000ff; packManager.color2=Color.WHITE;
		}else if(style==621){
  	        packManager.color1=0xffff00ff; packManager.color2=Color.WHITE;
		}else if(style==622){
  	        packManager.color1=0xff888888; packManager.color2=Color.WHITE;
		}else if(style==623){
  	        packManager.color1=Color.WHITE;
		}else if(style==624){
  	        packManager.color1=Color.WHITE;
		}else if(style==625){
  	        packManager.color1=Color.BLACK;
		}else if(style==626){
  	        packManager.color1=Color.BLACK;
		}else if(style==627){
  	        packManager.color1=0xffff0000;  // inner
  	        packManager.color2=Color.WHITE; // middle
  	        packManager.color3=0xff0000ff;  // outer
		}else if(style==628){
  	        packManager.color1=0xffffff00;  // inner
  	        packManager.color2=0xff00ff00; // middle
  	        packManager.color3=0xff0000ff;  // outer
		}else if(style==629){
  	        packManager.color1=0xffffff00;  // inner
  	        packManager.color2=0xff00ff00; // middle
  	        packManager.color3=0xffff0000;  // outer
		}else if(style==630){
  	        packManager.color1=0xffff0000;  // inner
  	        packManager.color2=0xffffff00; // middle
  	        packManager.color3=Color.BLACK;  // outer
		}else if(style==631){
  	        packManager.color1=0xffff0000;  // inner
  	        packManager.color2=Color.WHITE; // middle
  	        packManager.color3=0xff00c000;  // outer
		}else if(style==632){
  	        packManager.color1=0xffff0000;  // inner
  	        packManager.color2=0xffffff00; // middle
  	        packManager.color3=0xff0000ff;  // outer
		}else if(style==633){
  	        // Styles 633–636 also draw a white under-band that is not stored here; it stays white
  	        // even when frameStyle is true.
  	        packManager.color1=0xffc0c0c0;  // inner
  	        packManager.color2=0xff909090; // middle
  	        packManager.color3=0xff606060;  // outer
		}else if(style==634){
  	        packManager.color1=0xffffd0c0;   // inner
  	        packManager.color2=0xffffa090;  // middle
  	        packManager.color3=0xffff7060;  // outer
		}else if(style==635){
  	        packManager.color1=0xffc0ffd0;  // inner
  	        packManager.color2=0xff80ef80; // middle
  	        packManager.color3=0xff30cf30;  // outer
		}else if(style==636){
  	        packManager.color1=0xffc0d0ff;  // inner
  	        packManager.color2=0xff90a0ff; // middle
  	        packManager.color3=0xff6070ff;  // outer
		}else if(style==637){
  	        packManager.color1=Color.BLACK; packManager.color2=Color.WHITE;
		}else if(style==638){
  	        packManager.color1=Color.BLACK; packManager.color2=Color.WHITE;
		}
	}
	
	/**
	 * Fills a cover border in bgColor, then places rounded square tabs in textColor along the top
	 * and bottom bands, then writes a short label. The label colour is a fixed constant, not
	 * textColor.
	 */
	static public void drawTabFrame(Bitmap b,int bgColor,int textColor) {
		// draw cover
		int w=b.getWidth();
		int h=b.getHeight();
		int TotalTabCount=16;
		// Integer division: the shorter side must be at least 16 px, or t is 0 and w/(2*t) below
		// throws ArithmeticException. On 800x600, t=37.
		int t=Math.min(w,h)/TotalTabCount;
		Canvas c=new Canvas(b);
		Paint pnt=new Paint();
		pnt.setAntiAlias(true);
		pnt.setColor(bgColor);
		// The top and bottom bands are each 2t tall (74 px in the example). The side bands drawn
		// next are only t/2 wide (18 px).
		Rect r=new Rect(0,0,w,2*t);
    	c.drawRect(r,pnt);
		r=new Rect(0,h-2*t,w,h);
    	c.drawRect(r,pnt);
    	int halfT=t/2;
		pnt.setColor(bgColor);
		r=new Rect(0,0,halfT,h);
    	c.drawRect(r,pnt);
		r=new Rect(w-halfT,0,w,h);
    	c.drawRect(r,pnt);
    	// draw tabs
    	int tabs=w/(2*t);
		int dLeft=0;
		// This is the width left after laying out tabs*2t−t pixels of tabs and gaps. Halving it
		// centres the row: 800−740+37=97, so dLeft=48 and the last tab ends at 751, leaving 49 px
		// on the right.
		int mLeft=w-2*t*tabs+t;
    	dLeft=mLeft/2;
		pnt.setColor(textColor);
    	// t/5 is integer division before widening to float (37/5 gives 7.0).
    	float corner=t/5;
    	for (int i=0;i<tabs;i++) {
        	float left=i*2*t+dLeft;
        	// The margin is about 0.6t from the outer edge (22 px for t=37), which keeps each
        	// t-high tab inside the 2t band (22..59 of 74).
        	int margin=6*t/10;
        	RectF rf=new RectF(left,margin,left+t,margin+t);
        	c.drawRoundRect(rf,corner,corner,pnt);
        	// Bottom tabs mirror the top ones, sitting margin pixels above the bottom edge
        	// (541..578 in the example).
        	float top=h-t-margin;
        	rf=new RectF(left,top,left+t,top+t);
        	c.drawRoundRect(rf,corner,corner,pnt);
    	}
    	// write text
		Paint textpnt=new TextPaint();
		textpnt.setAntiAlias(true);
		textpnt.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.NORMAL));
		textpnt.setTextSize(4*t/10);
		textpnt.setColor(0xffffc000);
		String productString="2A";
		// The label starts 0.4t to the right of the first bottom tab's right edge, with its
		// baseline 0.4t above the bottom. In the example that is x=99, y=586, below the tab bottom
		// at 578.
		c.drawText(productString,dLeft+1*t+4*t/10,h-4*t/10,textpnt);
	}
	
	/**
	 * The same layout as drawTabFrame rotated a quarter turn: the 2t cover bands and tabs run
	 * along the left and right edges, and the thin t/2 bands run along the top and bottom.
	 */
	static public void drawVerticalTabFrame(Bitmap b,int bgColor,int textColor) {
		// draw cover
		int w=b.getWidth();
		int h=b.getHeight();
		int TotalTabCount=16;
		int t=Math.min(w,h)/TotalTabCount;
		Canvas c=new Canvas(b);
		Paint pnt=new Paint();
		pnt.setAntiAlias(true);
		pnt.setColor(bgColor);
		Rect r=new Rect(0,0,2*t,h);
    	c.drawRect(r,pnt);
		r=new Rect(w-2*t,0,w,h);
    	c.drawRect(r,pnt);
    	int halfT=t/2;
		pnt.setColor(bgColor);
		r=new Rect(0,0,w,halfT);
    	c.drawRect(r,pnt);
		r=new Rect(0,h-halfT,w,h);
    	c.drawRect(r,pnt);
    	// draw tabs
    	int tabs=h/(2*t);
		int dTop=0;
		int mTop=h-2*t*tabs+t;
    	dTop=mTop/2;
		pnt.setColor(textColor);
    	float corner=t/5;
    	for (int i=0;i<tabs;i++) {
        	float top=i*2*t+dTop;
        	int margin=6*t/10;
        	RectF rf=new RectF(margin,top,margin+t,top+t);
        	c.drawRoundRect(rf,corner,corner,pnt);
        	// Right-edge tabs mirror the left ones: 800−37−22 puts them at x=741..778.
        	float left=w-t-margin;
        	rf=new RectF(left,top,left+t,top+t);
        	c.drawRoundRect(rf,corner,corner,pnt);
    	}
    	// write text
		Paint textpnt=new TextPaint();
		textpnt.setAntiAlias(true);
		textpnt.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.NORMAL));
		textpnt.setTextSize(4*t/10);
		textpnt.setColor(0xffffc000);
		String productString="2A";
		// The label sits in the right band, 0.7t from the edge, with its baseline 0.6t below the
		// first tab. In the example that is x=775, y=81, in the gap below the first right tab,
		// which ends at 59.
		c.drawText(productString,w-7*t/10,dTop+1*t+6*t/10,textpnt);
	}
	
	// draws a closed quadrilateral whose corners are inset from the bitmap corners by percentages of the shorter side
	static public void drawPolygonOutline(Bitmap b,int x1,int y1,int x2,int y2,int x3,int y3,int x4,int y4,
	        int bgColor,int strokePerc,boolean useBlur) {
		// t becomes 1% of the shorter side, so every coordinate and the stroke width are
		// percentages of that side.
		final float ratioPerc=100;
		int w=b.getWidth();
		int h=b.getHeight();
		float t=Math.min(w,h)/ratioPerc;
		float strokeW=strokePerc*t;
		Canvas c=new Canvas(b);
		Paint pnt=new Paint();
		pnt.setAntiAlias(true);
		pnt.setColor(bgColor);
		pnt.setStrokeWidth(strokeW);
		pnt.setStyle(Paint.Style.STROKE);
		if (useBlur) {
		    BlurMaskFilter blurMaskFilter = new BlurMaskFilter(strokeW, BlurMaskFilter.Blur.NORMAL);
		    pnt.setMaskFilter(blurMaskFilter);
		}
		// The points are P1 (x1, y1) from the top-left, P2 (x2, y2) from the top-right, P3 (x3,
		// y3) from the bottom-right and P4 (x4, y4) from the bottom-left, joined in order back to
		// P1. Each edge is a separate line, so the corners use the paint's line caps rather than a
		// path join.
		c.drawLine(0+x1*t,0+y1*t,w-x2*t,0+y2*t,pnt);
		c.drawLine(w-x2*t,0+y2*t,w-x3*t,h-y3*t,pnt);
		c.drawLine(w-x3*t,h-y3*t,0+x4*t,h-y4*t,pnt);
		c.drawLine(0+x4*t,h-y4*t,0+x1*t,0+y1*t,pnt);
	}
}
