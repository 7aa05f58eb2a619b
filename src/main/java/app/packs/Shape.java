/*
 * Models one drawable shape whose settings live in the JSON object inherited from JsonWrapper,
 * plus a list of PointF vertices for the outline-based types. The type key selects the geometry.
 * Circles, regular polygons and stars are stored as a centre and radius, and most other types as a
 * left/top/right/bottom box. Setters such as setDiamond or setStar write those keys and then call
 * updatePoints to rebuild the vertices. createPath turns the keys or vertices into an
 * android.graphics.Path, the fill and contour Paints come from the fill_mode, contour_mode and
 * stroke keys, and draw renders both onto a Canvas. scale and fitToRect resize a shape by calling
 * the setters again, and parse and toJsonString carry the vertices through the points_x and
 * points_y arrays.
 */
package app.packs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 描画用オブジェクトの図形などを表すクラス。
public class Shape extends JsonWrapper
{
	// 図形の種類を表す識別子

	public static String typeKey = "type";

	/**
	 * Values stored under the type key. circle, regular_polygon and star keep their geometry in x,
	 * y and radius keys. The other types keep it in left, top, right and bottom, or in points for
	 * a free shape.
	 */
	public static String freeShape = "free_shape";
	public static String circle = "circle";
	public static String oval = "oval";
	public static String rectangle = "rectangle";
	public static String diamond = "diamond";

	public static String regularPolygon = "regular_polygon";
	public static String star = "star";

	public static String arrow1 = "arrow1";
	public static String arrow2 = "arrow2";
	public static String arrow3 = "arrow3";

	// 直角三角形
	public static String rightTriangle = "right_triangle";

	public static String pie = "pie";
	public static String plus = "plus";

	/**
	 * PointF vertices, null until a setter or parse fills them. createPath, getBounds and
	 * getTransformedBounds read this list, so any outline type needs at least two entries before
	 * it is drawn.
	 */
	public ArrayList points;
	
	/**
	 * Starts as a unit circle at the origin with a grey fill and a solid white contour 4 wide. The
	 * set methods called afterwards change only geometry keys, so these paint defaults carry over,
	 * except that setFreeShape turns the fill off.
	 */
	public Shape()
	{
		setCircle(0, 0, 1);
		putString("fill_mode", "color");
		putInt("fill_color", 0xff666666);
		putString("contour_mode", "line");
		putInt("stroke_width", 4);
		putInt("stroke_color", 0xffffffff);
		putInt("gradient_color1", 0xff0000ff);
	}

	/**
	 * Builds the shape only from serialized JSON, without the defaults of the other constructor;
	 * see parse for what an invalid string leaves behind.
	 */
	public Shape(String s)
	{
		parse(s);
	}

	// 正多角形の頂点を作成する補助メソッド。
	private void buildPolygonPoints(float cx, float cy, float radius, int sides, float theta)
	{
		// Each vertex starts as (0, -radius), straight above the centre, and is rotated by the
		// running angle theta, which grows by 360/sides per vertex. For example, sides 4 with
		// theta 45 places the vertices at 45, 135, 225 and 315 degrees.
		points = new ArrayList();
		Matrix m;
		float[] pt = new float[2];
		for (int j = 0; j < sides; j++)
		{
			PointF p = new PointF();
			points.add(p);
			pt[0] = 0;
			pt[1] = -radius;
			m = new Matrix();
			m.postRotate(theta);
			pt = BitmapUtils.mapPoints(pt, m, false);
			p.x = cx + pt[0];
			p.y = cy + pt[1];
			theta += 360.0 / sides;
		}
	}

	// スターを新規作成する場合に用いる補助メソッド。
	private void buildStarPoints(float cx, float cy, float radius1, float radius2, int points)
	{
		// The parameter points is the tip count and hides the field, hence this.points. The loop
		// makes 2 × points vertices that alternate between radius1 and radius2, 360/(2 × points)
		// degrees apart. Five tips give 10 vertices 36 degrees apart, the first at radius1
		// straight above the centre.
		this.points = new ArrayList();
		Matrix m;
		float[] pt = new float[2];
		float radius = radius1;
		float theta = 0;
		for (int j = 0; j < points * 2; j++)
		{
			PointF p = new PointF();
			this.points.add(p);
			pt[0] = 0;
			pt[1] = -radius;
			m = new Matrix();
			m.postRotate(theta);
			pt = BitmapUtils.mapPoints(pt, m, false);
			p.x = cx + pt[0];
			p.y = cy + pt[1];
			theta += 360.0 / (points * 2);
			// The toggle compares against radius1, so when both radii are equal every vertex uses
			// that one radius.
			radius = (radius == radius1) ? radius2 : radius1;
		}
	}

	/**
	 * Builds 39 sample shapes sized for a size × size square: 11 single shapes, regular polygons
	 * with 3 to 8 sides and stars with 3 to 24 tips. ht and qr come from integer division before
	 * widening, so size 101 gives ht 50 and qr 25.
	 */
	public static ArrayList createPresets(int size)
	{
		float s = size;
		float ht = size / 2;
		float qr = size / 4;

		ArrayList a = new ArrayList();

		Shape shape;
		shape = new Shape();
		a.add(shape);
		shape.setFreeShape(qr, qr, s - qr, s - qr);

		shape = new Shape();
		a.add(shape);
		shape.setCircle(ht, ht, ht);

		shape = new Shape();
		a.add(shape);
		shape.setRectangle(0, qr, s, s - qr);

		shape = new Shape();
		a.add(shape);
		shape.setOval(0, qr, s, s - qr);

		shape = new Shape();
		a.add(shape);
		shape.setDiamond(qr, 0, s - qr, s);

		shape = new Shape();
		a.add(shape);
		shape.setArrow(arrow1, 0, qr, s, s - qr);

		shape = new Shape();
		a.add(shape);
		shape.setArrow(arrow2, 0, qr, s, s - qr);

		shape = new Shape();
		a.add(shape);
		shape.setArrow(arrow3, 0, qr, s, s - qr);

		shape = new Shape();
		a.add(shape);
		shape.setPlus(0, 0, s, s);

		shape = new Shape();
		a.add(shape);
		// A 180-degree sweep starting at the left edge gives the upper half of the disk; see
		// createPath.
		shape.setPie(pie, 0, 0, s, s, 180);

		shape = new Shape();
		a.add(shape);
		shape.setRightTriangle(0, 0, s, s);

		// 多角形を追加する。
		for (int j = 3; j <= 8; j++)
		{
			shape = new Shape();
			a.add(shape);
			shape.setRegularPolygon(ht, ht, ht, j);
		}

		// スターを追加する。
		for (int j = 3; j <= 24; j++)
		{
			shape = new Shape();
			a.add(shape);
			shape.setStar(ht, ht, ht, ht / 3, j);
		}

		return a;
	}

	/**
	 * Draws the fill, then the contour, through matrix m. Alpha is 255 minus opacity, so opacity 0
	 * is fully opaque. For any blend mode other than SRC_OVER, both parts are first drawn with
	 * SRC_OVER into a w × h bitmap, and only that finished bitmap is composited with blendMode, so
	 * the contour does not blend against the shape's own fill.
	 */
	public void draw(Canvas canvas, Matrix m, int opacity, PorterDuff.Mode blendMode, int w, int h, Path clipPath)
	{
		getString("type");
		Canvas destCanvas = canvas;
		
		// コンテンツだけ先に描画するためのビットマップを用意する。
		// (ブレンドモードが異なる場合は絵の重なり順の関係で、そのためのバッファを使う。)
		PorterDuff.Mode mode = blendMode;
		Bitmap destBitmap = null;
		if (mode != PorterDuff.Mode.SRC_OVER)
		{
			// If the bitmap cannot be made, drawing falls back to the caller's canvas, with the
			// requested blend mode applied to each part.
			destBitmap = BitmapUtils.createBitmapSafe(w, h);
			if (destBitmap != null)
			{
				destCanvas = new Canvas(destBitmap);
				mode = PorterDuff.Mode.SRC_OVER;
			}
		}
		if (destBitmap == null) mode = blendMode;
		
		// 先にコンテンツ部分のみ重ねる。
		destCanvas.save();
		if (clipPath != null) { canvas.save(); canvas.clipPath(clipPath); }
		destCanvas.setMatrix(m);

		// 塗りエリア
		if (!getString("fill_mode").equals("off"))
		{
			// The fill uses the plain outline. The contour below uses the outline that
			// createPath(true) insets by half the stroke width for circle, rectangle and oval.
			destCanvas.drawPath(getPath(), createFillPaint(opacity, mode));
		}
		
		// 線エリア
		if (!getString("contour_mode").equals("off"))
		{
			destCanvas.drawPath(createPath(true), createContourPaint(opacity, mode));
		}
		
		if (destBitmap != null)
		{
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(blendMode));
			// The identity matrix places the buffer at the origin pixel for pixel, since m was
			// already applied while drawing into it.
			canvas.drawBitmap(destBitmap, new Matrix(), paint);
		}
		
		destCanvas.restore();
		if (clipPath != null) canvas.restore();
	}

	// 図形を指定した矩形に収まるように変形し、
	// かつ横幅いっぱいに広げる。縦が長すぎる場合は、縮小する。
	public void fitToRect(float left, float top, float right, float bottom)
	{
		// Worked case: bounds of 50 × 100 fitted into a 200 × 100 rect first scale by 4 to 200 ×
		// 400, then by 100/400 = 0.25 to 50 × 100, so here the height decides the size.
		float width = right - left;
		float height = bottom - top;
		float centerX = (left + right) / 2;
		float centerY = (top + bottom) / 2;
		
		scale(width / getBounds().width());
		
		float ratio = height / getBounds().height();
		if (ratio < 1) scale(ratio);

		// The box types are set again with their bounds moved so the box centre matches the target
		// centre. A free shape moves its vertices by the same offset instead.
		RectF r = getBounds();
		r.offset(centerX - r.centerX(), centerY - r.centerY());
		String type = getString("type");
		if (type.equals(oval)) setOval(r.left, r.top, r.right, r.bottom);
		if (type.equals(diamond)) setDiamond(r.left, r.top, r.right, r.bottom);
		if (type.equals(arrow1)) setArrow(arrow1, r.left, r.top, r.right, r.bottom);
		if (type.equals(arrow2)) setArrow(arrow2, r.left, r.top, r.right, r.bottom);
		if (type.equals(arrow3)) setArrow(arrow3, r.left, r.top, r.right, r.bottom);
		if (type.equals(rectangle)) setRectangle(r.left, r.top, r.right, r.bottom);
		if (type.equals(freeShape)) { RectF b = getBounds(); for (Object p : points) ((PointF)p).offset(r.left - b.left, r.top - b.top); }
		if (type.equals(rightTriangle)) setRightTriangle(r.left, r.top, r.right, r.bottom);
		if (type.equals(pie)) setPie(pie, r.left, r.top, r.right, r.bottom, getFloat("param1"));
		if (type.equals(plus)) setPlusWithArm(r.left, r.top, r.right, r.bottom, getFloat("param1"));
		// The round types ignore the scaling above and take a radius of min(width, height)/2 at
		// the target centre.
		if (type.equals(circle) || type.equals(regularPolygon) || type.equals(star))
		{
			// 半径が大きすぎる場合は、縦幅いっぱいに収まるように、縮小する。
			float radius = Math.min(width, height) / 2;
			if (type.equals(circle)) setCircle(centerX, centerY, radius);
			if (type.equals(regularPolygon)) setRegularPolygon(centerX, centerY, radius, getInt("points"));
			// The star keeps its inner-to-outer ratio: radius1 60 and radius2 20 fitted to radius
			// 30 give an inner radius of 10.
			if (type.equals(star)) setStar(centerX, centerY, radius, (float)(radius *getDouble("radius2") / getDouble("radius1")), getInt("points"));
		}
	}

	/**
	 * Axis-aligned box in shape coordinates. Round types span the centre ± radius, using the
	 * larger of the two star radii. A free shape spans the minimum and maximum of its vertices.
	 * Every other type returns its stored left/top/right/bottom.
	 */
	public RectF getBounds()
	{
		String type = getString("type");
		if (type.equals(circle) || type.equals(regularPolygon) || type.equals(star))
		{
			float cx = (float)getDouble("x"), cy = (float)getDouble("y");
			float radius = 0;
			if (type.equals("star")) radius = (float)Math.max(getDouble("radius1"), getDouble("radius2"));
			else radius = (float)getDouble("radius");
			return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		}
		else if (type.equals(freeShape))
		{
			float l = 999999, t = 999999, r = -999999, b = -999999;
			for (int j = 0; j < points.size(); j++)
			{
				float x = ((PointF)points.get(j)).x;
				float y = ((PointF)points.get(j)).y;
				// j == 0 seeds all four edges from the first vertex. With an empty list the
				// sentinels remain, giving left and top 999999 and right and bottom -999999.
				if (j == 0 || x < l) l = x;
				if (j == 0 || x > r) r = x;
				if (j == 0 || y < t) t = y;
				if (j == 0 || y > b) b = y;
			}
			return new RectF(l, t, r, b);
		}
		else
		{
			float left = (float)getDouble("left");
			float top = (float)getDouble("top");
			float right = (float)getDouble("right");
			float bottom = (float)getDouble("bottom");
			return new RectF(left, top, right, bottom);
		}
	}

	// 任意の変換行列を適用した後の外側の矩形を計算する。
	public RectF getTransformedBounds(Matrix m)
	{
		// Maps the geometry through m and returns the box that ViewUtils.pointsBounds gives for
		// the mapped points. A circle maps its centre and its top point and uses their distance as
		// the new radius. Oval, rectangle and pie map the four corners of their box, so a pie
		// reports the box of its whole ellipse. Every other type, free shape included, maps its
		// vertices.
		String type = getString("type");
		if (type.equals(circle))
		{
			float cx = (float)getDouble("x");
			float cy = (float)getDouble("y");

			float[] pt1 = new float[] { cx, cy, cx, cy - (float)getDouble("radius") };
			pt1 = BitmapUtils.mapPoints(pt1, m, false);
			float radius = (float)ViewUtils.distance(pt1[0], pt1[1], pt1[2], pt1[3]);
			return new RectF(pt1[0] - radius, pt1[1] - radius, pt1[0] + radius, pt1[1] + radius);
		}
		else if (type.equals(oval) || type.equals(rectangle) || type.equals(pie))
		{
			float left = (float)getDouble("left");
			float top = (float)getDouble("top");
			float right = (float)getDouble("right");
			float bottom = (float)getDouble("bottom");
			float[] pt = new float[] {left, top, right, top, right, bottom, left, bottom};
			return ViewUtils.pointsBounds(BitmapUtils.mapPoints(pt, m, false));
		}
		else
		{
			// 多角形の場合
			float[] pt = new float[points.size() * 2];
			for (int j = 0; j < points.size(); j++)
			{
				pt[j * 2] = ((PointF)points.get(j)).x;
				pt[j * 2 + 1] = ((PointF)points.get(j)).y;
			}
			pt = BitmapUtils.mapPoints(pt, m, false);
			return ViewUtils.pointsBounds(pt);
		}
	}

	/**
	 * stroke_width is the full line width and stroke_spacing is the gap. Dash makes segments four
	 * widths long and dot makes segments one width long, so width 4 with spacing 8 gives 16 on, 8
	 * off for dash and 4 on, 8 off for dot. Any other contour_mode draws a solid line.
	 */
	Paint createContourPaint(int opacity, PorterDuff.Mode mode)
	{
		String type = getString("contour_mode");
		int color = getInt("stroke_color");
		float cornerRadius = (float)getDouble("rounded_corners");
		float contourWidth = (float)getDouble("stroke_width");
		float contourInterval = (float)getDouble("stroke_spacing");
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(contourWidth);
		PathEffect cornerEffect = null;
		PathEffect dashEffect = null;
		if (cornerRadius > 0) cornerEffect = new CornerPathEffect(cornerRadius);
		PathEffect pathEffect = cornerEffect;
		if (type.equals("dash")) {
			float[] intervals = {contourWidth * 4, contourInterval};
			dashEffect = new DashPathEffect(intervals, 0);
		}
		if (type.equals("dot")) {
			float[] intervals = {contourWidth, contourInterval};
			dashEffect = new DashPathEffect(intervals, 0);
		}
		if (dashEffect != null) {
			if (cornerEffect != null) {
				// ComposePathEffect applies its inner effect first, so the corners are rounded
				// before the rounded outline is dashed.
				pathEffect = new ComposePathEffect(dashEffect, cornerEffect);
			}else {
				pathEffect = dashEffect;
			}
		}
		if (pathEffect != null) paint.setPathEffect(pathEffect);
		// This is set after setColor, so it replaces the alpha of stroke_color; opacity 55 gives
		// alpha 200.
		paint.setAlpha(255 - opacity);
		paint.setXfermode(new PorterDuffXfermode(mode));

		return paint;
	}

	/**
	 * Returns null for fill_mode off; draw checks fill_mode before calling, so it never receives
	 * that null. color paints with fill_color. gradient paints a linear shader between the two
	 * gradient points that clamps to the end colours beyond them. Any other mode keeps the Paint's
	 * default colour.
	 */
	Paint createFillPaint(int opacity, PorterDuff.Mode mode)
	{
		// 図形の要素
		String type = getString("fill_mode");
		
		if (type.equals("off"))
		{
			return null;
		}
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		float cornerRadius = (float)getDouble("rounded_corners");
		if (cornerRadius > 0) paint.setPathEffect(new CornerPathEffect(cornerRadius));

		if (type.equals("color"))
		{
			paint.setColor(getInt("fill_color"));
		}

		if (type.equals("gradient"))
		{
			Shader shader = new LinearGradient
					((float)getDouble("gradient_x1"), (float)getDouble("gradient_y1"),
					(float)getDouble("gradient_x2"), (float)getDouble("gradient_y2"),
					getInt("gradient_color1"), getInt("gradient_color2"), Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		}

		// This overrides the alpha of fill_color; with a gradient it scales the shader's opacity
		// instead.
		paint.setAlpha(255 - opacity);
		paint.setXfermode(new PorterDuffXfermode(mode));

		return paint;
	}

	public Path getPath()
	{
		return createPath(false);
	}

	// lineAreaをfalseにすると塗りのエリアになる。
	public Path createPath(boolean lineArea)
	{
		// Half the stroke width: insetting by it puts a centred stroke just inside the shape's
		// edge when lineArea is true.
		float strokeWidth = (float)getDouble("stroke_width") / 2;

		Path path = new Path();

		String type = getString("type");
		
		// Angles run clockwise from the positive x axis, so -180 is the left-middle point and a
		// positive sweep a passes over the top first; a = 90 gives the upper-left quarter wedge.
		// forceMoveTo starts the arc as its own contour, which close() joins back to the
		// left-middle point after the line to the centre. The pie path ignores lineArea.
		if (type.equals(pie)) {
			float a = getInt("param1");
			float left = (float)getDouble("left");
			float top = (float)getDouble("top");
			float right = (float)getDouble("right");
			float bottom = (float)getDouble("bottom");
			float cx = (left + right) / 2;
			float cy = (top + bottom) / 2;
			path.moveTo(cx, cy);
			path.lineTo(left, cy);
			path.arcTo(left, top, right, bottom, -180, a, true);
			path.lineTo(cx, cy);
			path.close();
		}

		if (type.equals(circle))
		{
			float cx = (float)getDouble("x");
			float cy = (float)getDouble("y");
			float radius = (float)getDouble("radius");
			// Example: radius 50 with stroke_width 4 gives a path radius of 48, so the stroke
			// covers 46 to 50.
			if (lineArea) radius -= strokeWidth;
			path.addCircle(cx, cy, radius, Path.Direction.CW);
		}
		
		if (type.equals(rectangle) || type.equals(oval))
		{
			float left = (float)getDouble("left");
			float top = (float)getDouble("top");
			float right = (float)getDouble("right");
			float bottom = (float)getDouble("bottom");
			RectF r = new RectF(left, top, right, bottom);
			// Each side moves in by half the stroke width; 0..100 with width 4 becomes 2..98.
			if (lineArea) r = insetRect(r, strokeWidth);
			if (type.equals(rectangle)) {
				path.addRect(r, Path.Direction.CW);
			}else {
				path.addOval(r, Path.Direction.CW);
			}
		}

		if (type.equals(freeShape))
		{
			// 最初の頂点を指定する。
			path.moveTo(((PointF)points.get(0)).x,
					((PointF)points.get(0)).y);
			
			int pn = points.size();
			boolean straight = getString("free_shape_line_type").equals("straight");
			
			if (!straight)
			{
				// 原点が先頭のポイント、制御点と終点がその後に並ぶ。
				for (int j = 0; j < pn - 1;)
				{
					// With four vertices, j = 0 draws a curve controlled by point 1 that ends at
					// point 2. Two vertices then remain, so j becomes 3 and a straight line
					// reaches point 3.
					if (pn - j >= 3)
					{
						path.quadTo(((PointF)points.get(j + 1)).x,
								((PointF)points.get(j + 1)).y,
								((PointF)points.get(j + 2)).x,
								((PointF)points.get(j + 2)).y
								);
						j += 2;
					}else if (pn - j > 0){
						j++;
						path.lineTo(((PointF)points.get(j)).x, ((PointF)points.get(j)).y);
					}else{
						break;
					}
				}
			} else {
				// The first lineTo goes to point 0 itself, a zero-length segment. The free shape
				// path is never closed, so its outline stays open.
				for (int j = 0; j <= (pn - 1); j++)
				{
					path.lineTo(((PointF)points.get(j)).x, ((PointF)points.get(j)).y);
				}
			}
		}

		// Every type not drawn above (diamond, arrows, plus, right triangle, polygon, star) is
		// outlined from points, so points needs at least two entries here. A circle outline inset
		// to a radius of 0 or below stays empty. The outline starts and ends at the midpoint of the
		// first edge, so each vertex is an inner join that CornerPathEffect can round.
		if (path.isEmpty() && !type.equals(circle))
		{
			float startX = (((PointF)points.get(0)).x + ((PointF)points.get(1)).x) / 2;
			float startY = (((PointF)points.get(0)).y + ((PointF)points.get(1)).y) / 2;
			path.moveTo(startX, startY);
			int count = points.size();
			for (int j = 1; j < count; j++)
				path.lineTo(((PointF)points.get(j)).x, ((PointF)points.get(j)).y);
			path.lineTo(((PointF)points.get(0)).x, ((PointF)points.get(0)).y);
			path.lineTo(startX, startY);
			path.lineTo(startX, startY);
		}
		return path;
	}

	// 図形の基準となるサイズを求める。
	public float getSize()
	{
		// Example values: a circle returns its diameter. A polygon or star with radius 50 and 6
		// points returns about 52.4. A free shape returns 512. Any other type returns the shorter
		// side of its stored box.
		String type = getString("type");
		
		// 円
		if (type.equals(circle)) return (float)getDouble("radius") * 2;

		// 星型、多角形
		if (type.equals(regularPolygon) || type.equals(star))
		{
			float radius = 0;
			if (type.equals(regularPolygon))
				radius = (float)getDouble("radius");
			else
				radius = (float)Math.max(getDouble("radius1"), getDouble("radius2"));
			// 外接円の周長を頂点数で割った値をサイズとする。
			float d = (float)(2 * Math.PI * radius) / getInt("points");
			return d;
		}

		// 自由形の場合は512とする。
		if (type.equals(freeShape)) return 512;
		
		// その他の図形。左上から右下にかけて最大の円の直径を調べる。
		float left = (float)getDouble("left");
		float top = (float)getDouble("top");
		float right = (float)getDouble("right");
		float bottom = (float)getDouble("bottom");
		RectF bounds = new RectF(left, top, right, bottom);
		return Math.min (bounds.width(), bounds.height());
	}

	public String getType() { return getString(typeKey); }
	
	// rを各辺termsだけ縮めて返す。
	RectF insetRect(RectF r, float terms)
	{
		// Works on a copy, so r is unchanged; a negative terms grows the box.
		RectF r1 = new RectF(r);
		r1.left += terms;
		r1.top += terms;
		r1.right -= terms;
		r1.bottom -= terms;
		return r1;
	}

	/**
	 * Round types scale their radius about x, y. Other types scale their bounds (a free shape its
	 * vertices) about the centre.
	 * For example, 0..100 at 0.5 becomes 25..75.
	 */
	public void scale(float n)
	{
		// x and y are read for every type, but only the three round types use them, and those are
		// complete after these calls because no box setter below matches their type.
		String type = getString("type");
		float x = (float)getDouble("x");
		float y = (float)getDouble("y");
		if (type.equals(circle)) setCircle(x, y, (float)getDouble("radius") * n);
		if (type.equals(regularPolygon)) setRegularPolygon(x, y, (float)getDouble("radius") * n, getInt("points"));
		if (type.equals(star)) setStar(x, y, (float)getDouble("radius1") * n, (float)getDouble("radius2") * n, getInt("points"));
		
		RectF r = getBounds();
		float cx = r.centerX(), cy = r.centerY();
		r.offset(-cx, -cy);
		r.set(r.left * n, r.top * n, r.right * n, r.bottom * n);
		r.offset(cx, cy);
		if (type.equals(oval)) setOval(r.left, r.top, r.right, r.bottom);
		if (type.equals(diamond)) setDiamond(r.left, r.top, r.right, r.bottom);
		if (type.equals(rectangle)) setRectangle(r.left, r.top, r.right, r.bottom);
		// Free shape vertices scale about the centre of their own bounds; a vertex at 100 with
		// centre 50 moves to 75 at a factor of 0.5.
		if (type.equals(freeShape)) for (Object p : points) ((PointF)p).set(cx + (((PointF)p).x - cx) * n, cy + (((PointF)p).y - cy) * n);
		if (type.equals(arrow1)) setArrow(arrow1, r.left, r.top, r.right, r.bottom);
		if (type.equals(arrow2)) setArrow(arrow2, r.left, r.top, r.right, r.bottom);
		if (type.equals(arrow3)) setArrow(arrow3, r.left, r.top, r.right, r.bottom);
		if (type.equals(rightTriangle)) setRightTriangle(r.left, r.top, r.right, r.bottom);
		// The pie keeps its sweep angle from param1.
		if (type.equals(pie)) setPie(pie, r.left, r.top, r.right, r.bottom, getFloat("param1"));
		// The plus gets a new arm of a quarter of the new width through setPlus, whereas fitToRect
		// keeps the stored param1.
		if (type.equals(plus)) setPlus(r.left, r.top, r.right, r.bottom);
	}

	/**
	 * Writes the box keys only; callers that need vertices follow this with updatePoints.
	 */
	void setBounds(float left, float top, float right, float bottom)
	{
		putDouble("left", left);
		putDouble("top", top);
		putDouble("right", right);
		putDouble("bottom", bottom);
	}

	@Override
	public void parse(String s)
	{
		// json is reset first, so a string that fails to parse leaves an empty object. Vertices
		// come from the parallel points_x and points_y arrays, paired by index. A JSONException,
		// such as points_y being shorter, ends the loop and leaves points holding the pairs read
		// so far. A string without points_x leaves points as it was.
		json = new JSONObject();
		try
		{
			json = new JSONObject(s);
			if (json.has("points_x")) {
				points = new ArrayList();
				// xとyの座標を別々に持たせる。
				JSONArray ax = new JSONArray(json.get("points_x").toString());
				JSONArray ay = new JSONArray(json.get("points_y").toString());
				for (int j = 0; j < ax.length(); j++) {
					points.add(new PointF((float)ax.getDouble(j), (float)ay.getDouble(j)));
				}
			}
		}
		catch (JSONException e)
		{
		}
	}

	@Override
	public String toJsonString()
	{
		// Writes the current vertices into json as parallel arrays, so (1, 2) and (3, 4) become
		// points_x [1, 3] and points_y [2, 4], which parse turns back into the same list. With a
		// null or empty list nothing is put, so any points_x and points_y already in json stay
		// unchanged.
		if (points != null) {
			JSONArray ax = new JSONArray();
			JSONArray ay = new JSONArray();
			try {
				for (int j = 0; j < points.size(); j++) {
					PointF pt = (PointF)points.get(j);
					double x = pt.x, y = pt.y;
					ax.put(x);
					ay.put(y);
					json.put("points_x", ax);
					json.put("points_y", ay);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}

	public boolean isFillable()
	{
		String type = getString("type");
		return type.equals(oval) || type.equals(diamond)||
				type.equals(rectangle) || type.equals(rightTriangle);
	}

	/**
	 * True for every type except circle, oval, free shape and pie, which includes rectangle and
	 * any unrecognised type string.
	 */
	public boolean isPolygonal()
	{
		String type = getString("type");
		return !type.equals(circle) &&
				!type.equals(oval) && !type.equals(freeShape) &&
				!type.equals(pie);
	}

	/**
	 * Resets param1 to 0, which updatePoints adds to the shaft length as 2 × param1. The arrow's
	 * proportions then depend only on the width, and top and bottom only fix the vertical centre.
	 */
	public void setArrow(String arrowType, float left, float top, float right, float bottom)
	{
		putString("type", arrowType);
		setBounds(left, top, right, bottom);
		putInt("param1", 0);
		updatePoints();
	}

	/**
	 * Stores the centre and radius only and leaves points untouched; createPath draws the circle
	 * straight from these keys.
	 */
	public void setCircle(float cx, float cy, float radius)
	{
		putString("type", circle);
		putDouble("x", cx);
		putDouble("y", cy);
		putDouble("radius", radius);
	}

	public void setDiamond(float left, float top, float right, float bottom)
	{
		putString("type", diamond);
		setBounds(left, top, right, bottom);
		updatePoints();
	}

	/**
	 * Starts an open straight polyline from the left-middle to the right-middle of the box, with
	 * the fill off.
	 */
	public void setFreeShape(float left, float top, float right, float bottom)
	{
		putString("type", freeShape);
		putString("fill_mode", "off");
		putString("free_shape_line_type", "straight");
		putString("free_shape_mode", "move");
		setBounds(left, top, right, bottom);
		updatePoints();
		putInt("selected_point", 1);
	}

	/**
	 * No vertices: createPath draws the oval from the box keys.
	 */
	public void setOval(float left, float top, float right, float bottom)
	{
		putString("type", oval);
		setBounds(left, top, right, bottom);
		
	}

	/**
	 * pieType is stored as the type, and a is the sweep in degrees that createPath reads back from
	 * param1.
	 */
	public void setPie(String pieType, float left, float top, float right, float bottom, float a)
	{
		putString("type", pieType);
		setBounds(left, top, right, bottom);
		putDouble("param1", a);
	}

	public void setPlus(float left, float top, float right, float bottom)
	{
		// The arm thickness is a quarter of the width, so 0..100 gives 25.
		float arm = (right - left) / 4;
		setPlusWithArm(left, top, right, bottom, arm);
	}

	public void setPlusWithArm(float left, float top, float right, float bottom, float arm)
	{
		putString("type", plus);
		setBounds(left, top, right, bottom);
		// arm is the full bar thickness; updatePoints halves it to place the bar edges.
		putDouble("param1", arm);
		updatePoints();
	}

	// 図形の種類とパラメータからpointsの座標を設定する。
	public void updatePoints()
	{
		// Rebuilds points from scratch from the stored keys, reading every key whatever the type.
		// Circle, oval, rectangle and pie have no case here and end with an empty list. Regular
		// polygon and star replace the list again inside their builders.
		String type = getString("type");
		
		float left = getFloat("left");
		float top = getFloat("top");
		float right = getFloat("right");
		float bottom = getFloat("bottom");
		float arm = getFloat("param1");
		float x = getFloat("x");
		float y = getFloat("y");
		float radius = getFloat("radius");
		float radius1 = getFloat("radius1");
		float radius2 = getFloat("radius2");
		
		
		float cx = (left + right) / 2;
		float cy = (top + bottom) / 2;
		float width = right - left;
		points = new ArrayList();

		if (type.equals(freeShape))
		{
			// 左端中央と右端中央の2点で始める。
			points.add(new PointF(left, cy));
			points.add(new PointF(right, cy));
		}

		if (type.equals(plus))
		{
			// +に対応する多角形のポイントを準備する。
			float as = arm / 2;
			// Both bars reach half the width from the centre, so the plus is a square of side
			// width, and the box height only fixes the centre. For 0..100 with arm 25, x and y run
			// through 0, 37.5, 62.5 and 100, giving 12 corners clockwise from the top edge of the
			// left bar.
			float dif1 = width / 2;
			float dif2 = as;
			float x1 = cx - dif1, x2 = cx - dif2, x3 = cx + dif2, x4 = cx + dif1;
			float y1 = cy - dif1, y2 = cy - dif2, y3 = cy + dif2, y4 = cy + dif1;
			
			points.add(new PointF(x1, y2));
			points.add(new PointF(x2, y2));
			points.add(new PointF(x2, y1));
			points.add(new PointF(x3, y1));
			points.add(new PointF(x3, y2));
			points.add(new PointF(x4, y2));
			points.add(new PointF(x4, y3));
			points.add(new PointF(x3, y3));
			points.add(new PointF(x3, y4));
			points.add(new PointF(x2, y4));
			points.add(new PointF(x2, y3));
			points.add(new PointF(x1, y3));
		}

		if (type.equals(diamond))
		{
			// The four edge midpoints, clockwise from the top.
			points.add(new PointF(cx, top));
			points.add(new PointF(right, cy));
			points.add(new PointF(cx, bottom));
			points.add(new PointF(left, cy));
		}

		// 矢印の頭の横の幅は30%で固定とする。
		if (type.equals(arrow1))
		{
			// a is the shaft length from left, 60% of the width plus twice param1. b is a share of
			// the remaining head length, and c, half of b, is the shaft's half-thickness. Width
			// 100 with param1 0 gives a 60, b 12 and c 6: the shaft spans cy ± 6, the barbs sit at
			// x 48 reaching cy ± 24, and the tip is at right.
			float a = width / 2 + width / 10 + arm * 2;
			float b = (width - a) * 30 / 100;
			float c = b / 2;
			points.add(new PointF(left, cy - c));
			points.add(new PointF(left + a, cy - c));
			points.add(new PointF(left + a - b, cy - c - b * 1.5f));
			points.add(new PointF(right, cy));
			points.add(new PointF(left + a - b, cy + c + b * 1.5f));
			points.add(new PointF(left + a, cy + c));
			points.add(new PointF(left, cy + c));
		}

		if (type.equals(arrow2))
		{
			// Same layout with b at 40% and the barbs swept back by 1.5 b. Width 100 gives b 16
			// and c 8, with barb points at (36, cy ± 24) and the head's back corners at x 60.
			float a = width / 2 + width / 10 + arm * 2;
			float b = (width - a) * 40 / 100;
			float c = b / 2;
			points.add(new PointF(left, cy - c));
			points.add(new PointF(left + a, cy - c));
			points.add(new PointF(left + a - b * 1.5f, cy - c - b));
			points.add(new PointF(left + a, cy - c - b));
			points.add(new PointF(right, cy));
			points.add(new PointF(left + a, cy + c + b));
			points.add(new PointF(left + a - b * 1.5f, cy + c + b));
			points.add(new PointF(left + a, cy + c));
			points.add(new PointF(left, cy + c));
		}

		if (type.equals(arrow3))
		{
			// With b at 50% the head is a plain triangle whose base stands at left + a. Width 100
			// gives b 20 and c 10, and the base runs from cy - 30 to cy + 30.
			float a = width / 2 + width / 10 + arm * 2;
			float b = (width - a) * 50 / 100;
			float c = b / 2;
			points.add(new PointF(left, cy - c));
			points.add(new PointF(left + a, cy - c));
			points.add(new PointF(left + a, cy - c - b));
			points.add(new PointF(right, cy));
			points.add(new PointF(left + a, cy + c + b));
			points.add(new PointF(left + a, cy + c));
			points.add(new PointF(left, cy + c));
		}

		if (type.equals(rightTriangle))
		{
			// The right angle is at the bottom-left, and the hypotenuse runs from top-left to
			// bottom-right.
			points.add(new PointF(left, top));
			points.add(new PointF(right, bottom));
			points.add(new PointF(left, bottom));
		}

		if (type.equals(regularPolygon))
		{
			// This local int hides the field; buildPolygonPoints assigns the field itself. The
			// offsets give 4, 6 and 8 sides a horizontal top edge by placing two vertices
			// symmetric about the top. Other counts keep a vertex straight above the centre.
			int points = getInt("points");
			float theta = 0;
			if (points == 8)
				theta = 360.0f / 8 / 2;
			else if (points == 6)
				theta = 180.0f / 2;
			else if (points == 4)
				theta = 90.0f / 2;
			buildPolygonPoints(x, y, radius, points, theta);
		}
			
		if (type.equals(star))
			buildStarPoints(x, y, radius1, radius2, getInt("points"));
	}

	public void setRectangle(float left, float top, float right, float bottom)
	{
		putString("type", rectangle);
		setBounds(left, top, right, bottom);
	}

	/**
	 * The points key holds the side count here and the tip count for a star.
	 */
	public void setRegularPolygon(float cx, float cy, float radius, int sides)
	{
		putString("type", regularPolygon);
		putDouble("x", cx);
		putDouble("y", cy);
		putDouble("radius", radius);
		putInt("points", sides);
		updatePoints();
	}

	public void setRightTriangle(float left, float top, float right, float bottom)
	{
		putString("type", rightTriangle);
		setBounds(left, top, right, bottom);
		updatePoints();
	}

	/**
	 * radius1 is the radius of the first vertex, straight above the centre; radius2 is the radius
	 * of the next one, and the two alternate around the star.
	 */
	public void setStar(float cx, float cy, float radius1, float radius2, int points)
	{
		putString("type", star);
		putDouble("x", cx);
		putDouble("y", cy);
		putDouble("radius1", radius1);
		putDouble("radius2", radius2);
		putInt("points", points);
		updatePoints();
	}
}
