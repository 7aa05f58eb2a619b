/*
 * Edits and composites the layer stack of the shared AppState.document, where index 0 is the
 * topmost layer and the highest index is drawn first. Methods reorder, add, delete, merge and
 * flatten layers, align and transform single layers or groups, rasterize text, shape and vector
 * layers into bitmaps, and render layers onto bitmaps. Every composite goes through drawLayer:
 * merge and flatten create a bitmap sized like the background thumbnail, then call drawLayerAt
 * from the higher index to the lower, so upper layers land on top. The type field is used as 1 for
 * a bitmap thumbnail, 2 for text, 3 for Shape JSON in data and 4 for SVG markup in data. Most add
 * and duplicate methods finish by making the new layer current with setCurrentLayerId.
 */
package app.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.oblazo.multilayerphoto.view.Screen;

import app.layers2.Layer;

import app.packs.BitmapUtils;
import app.packs.CollageLayout;
import app.packs.LayerRenderer;
import app.packs.PackManager;
import app.packs.Shape;
import app.packs.TextStyle;
import app.packs.ViewUtils;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Compositing, raster, geometry and layer-stack operations on the layers of AppState.document.
 */
public abstract class LayerOps {

  /**
   * Document management.
   */
  // --------------------------------------------------------------------------------------------

  public static void moveToTop() {
    // Index 0 is the top of the stack, so a layer already there needs no move.
    int layerIndex = AppState.document.getCurrentLayerIndex();
    if(layerIndex == 0) {
      return;
    }
    // The layer is read before removal. Removing it shifts the layers above it down by one, and
    // inserting at 0 puts it first; for example, index 2 of [A,B,C,D] gives [C,A,B,D].
    Layer oldLayer = AppState.document.getCurrentLayer();
    AppState.document.getLayers().remove(layerIndex);
    AppState.document.getLayers().add(0, oldLayer);
  }

  public static void moveToBottom() {
    // The last index is already the bottom of the stack.
    int layerIndex = AppState.document.getCurrentLayerIndex();
    if(layerIndex == AppState.document.getLayerCount() - 1) {
      return;
    }
    Layer oldLayer = AppState.document.getCurrentLayer();
    AppState.document.getLayers().remove(layerIndex);
    // Appending puts the layer at the last index, which flatten draws first, so it ends up under
    // every other layer.
    AppState.document.getLayers().add(oldLayer);
  }

  public static void moveBy(int count) {
    int layerIndex = AppState.document.getCurrentLayerIndex();
    // Returns when the target index layerIndex + count would leave the list. For example, with 5
    // layers, index 3 and count 1 swap with index 4, while index 4 returns.
    if(count > 0 && layerIndex >= AppState.document.getLayerCount() - count) {
      return;
    }
    // For a negative count, index 1 with count -1 swaps with index 0, while index 0, or any index
    // below -count, returns.
    if(count < 0 && layerIndex < -count) {
      return;
    }
    // This exchanges two layers rather than shifting the ones in between. For example, count 2
    // from index 1 swaps layers 1 and 3 and leaves layer 2 where it was.
    Layer layer = AppState.document.getCurrentLayer();
    Layer swapped = AppState.document.getLayer(layerIndex + count);
    AppState.document.getLayers().set(layerIndex, swapped);
    AppState.document.getLayers().set(layerIndex + count, layer);
  }

  public static void deleteSelected() {
    // Layer id 0 is the background id, which this method never deletes.
    if(AppState.document.getCurrentLayerId() == 0) {
      return;
    }
    int layerIndex = AppState.document.getCurrentLayerIndex();
    AppState.document.removeLayer(layerIndex);
    // After removal the selection falls back to id 0.
    AppState.document.setCurrentLayerId(0);
  }

  public static void mergeAll() {
    int layerCount = AppState.document.getLayerCount();
    // Each merge adds one layer and removes two, so every pass shrinks the stack by one. Selecting
    // the second-to-last index each time merges from the bottom up; with 4 layers the passes
    // select index 2, then 1, then 0, leaving one layer.
    for(int i = 0; i < layerCount - 1; i++) {
      AppState.document.selectLayer(AppState.document.getLayerCount() - 2);
      mergeWithNext(false);
    }
    // Each merge gave the combined layer the lower layer's blend mode. The single remaining layer
    // is reset to 0.
    AppState.document.getCurrentLayer().blendMode = 0;
    // Thumbnails were not saved during the passes because mergeWithNext got false, so the result
    // is saved once here.
    AppState.document.getCurrentLayer().saveThumbnail();
  }

  public static void mergeDown() {
    mergeWithNext(true);
  }

  public static void mergeWithNext(boolean autoThumbnail) {
    int layerIndex = AppState.document.getCurrentLayerIndex();
    // Cannot merge the root layer.
    if(layerIndex >= AppState.document.getLayerCount() - 1) {
      return;
    }
    Bitmap bitmap = AppState.document.getBackgroundLayer().thumbnail;
    // The combined bitmap has the background thumbnail's size, so anything drawn outside it is
    // lost.
    Bitmap renderedLayers = BitmapUtils.createBitmapSafe(bitmap.getWidth(), bitmap.getHeight());
    Layer lowerLayer = AppState.document.getLayer(layerIndex + 1);
    // The lower layer's blend mode is kept here so the combined layer can take it over after
    // drawing.
    int blendMode = lowerLayer.blendMode;
    // Rendered lower layer will be seen as normal over the other layer.
    lowerLayer.blendMode = 0;
    // The lower layer is drawn first and the upper one over it with its own blend mode, the same
    // bottom-up order that flatten uses.
    drawLayerAt(layerIndex + 1, renderedLayers);
    Layer upperLayer = AppState.document.getLayer(layerIndex);
    drawLayerAt(layerIndex, renderedLayers);
    // Remove the two layers and insert the combined layer at index.
    Layer newLayer = new Layer();
    // Inserting at layerIndex pushes the upper layer to layerIndex + 1 and the lower one to
    // layerIndex + 2.
    AppState.document.addLayer(layerIndex, newLayer);
    newLayer.thumbnail = renderedLayers;
    newLayer.blendMode = blendMode;
    // Remove.
    AppState.document.removeLayer(layerIndex + 2);
    AppState.document.removeLayer(layerIndex + 1);
    // Merging with the background layer keeps the background id.
    if(upperLayer.layerId == 0 || lowerLayer.layerId == 0) {
      newLayer.layerId = 0;
    }
    // mergeAll passes false so the thumbnail is saved only once, after all its passes.
    if(autoThumbnail) {
      newLayer.saveThumbnail();
    }
    AppState.document.setCurrentLayerId(newLayer.layerId);
  }

  public static Bitmap flatten() {
    // The document is not changed. drawLayer skips hidden layers, so they are missing from the
    // result.
    Bitmap bitmap = AppState.document.getBackgroundLayer().thumbnail;
    Bitmap renderedLayers =
        BitmapUtils.createBitmapSafe(bitmap.getWidth(), bitmap.getHeight());
    for(int i = AppState.document.getLayerCount() - 1; i >= 0; i--) {
      drawLayerAt(i, renderedLayers);
    }
    return renderedLayers;
  }

  /**
   * Layer types.
   */
  // --------------------------------------------------------------------------------------------

  public static void addLayer() {
    // Inserting at the current index places the new layer directly above the current one, which
    // moves to index + 1.
    int layerIndex = AppState.document.getCurrentLayerIndex();
    Layer newLayer = new Layer();
    AppState.document.addLayer(layerIndex, newLayer);
    Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
    // The new layer gets a bitmap of the background's size to paint on.
    newLayer.thumbnail = BitmapUtils.createBitmapSafe(
        background.getWidth(),
        background.getHeight());
    newLayer.saveThumbnail();
    AppState.document.setCurrentLayerId(newLayer.layerId);
  }

  public static void addImage(Bitmap bitmap) {
    addImageScaled(bitmap, 1);
  }

  public static void addImageScaled(Bitmap bitmap, float scale) {
    Layer newLayer = new Layer();
    // Image layers added here always go to the top of the stack.
    AppState.document.addLayer(0, newLayer);
    newLayer.type = 1;
    newLayer.thumbnail = bitmap;
    newLayer.saveThumbnail();
    // Adjust scale to background.
    Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
    // Only a positive id gets the fit scale. With background 1000x800, bitmap 2000x1000 and scale
    // 1, the ratios are 0.5 and 0.8, so both scales become 0.5 and the image shows as 1000x500.
    if(newLayer.layerId > 0) {
      // New layer: fit fully inside background.
      double scaleX = (double) background.getWidth() / bitmap.getWidth();
      double scaleY = (double) background.getHeight() / bitmap.getHeight();
      newLayer.scaleY = newLayer.scaleX = scale * Math.min(scaleX, scaleY);
    }
    AppState.document.setCurrentLayerId(newLayer.layerId);
  }

  /**
   * Adds an image layer with the attributes of the current layer.
   */
  public static void addImageWithStyle(Bitmap bitmap) {
    Layer newLayer = new Layer();
    AppState.document.addLayer(0, newLayer);
    // The style source is read before setCurrentLayerId switches the selection to the new layer.
    Layer layer = AppState.document.getCurrentLayer();
    // The new id is set aside and restored after fromJson, so the copy does not take the source's
    // id.
    int id = newLayer.layerId;
    String style = layer.toJson();
    newLayer.fromJson(style);
    newLayer.layerId = id;
    newLayer.thumbnail = bitmap;
    newLayer.saveThumbnail();
    AppState.document.setCurrentLayerId(newLayer.layerId);
  }

  public static void addOverlay(
      Screen screen,
      int gridElementWidth,
      int canvasWidth,
      int canvasHeight) {
    // The PackManager reads the "overlays" pack, and its selected pack is scaled to the canvas
    // size.
    PackManager packManager = new PackManager(
        screen,
        "overlays",
        gridElementWidth,
        canvasWidth,
        canvasHeight);
    // Create source bitmap from the selected overlay.
    Bitmap bitmap = packManager.getScaledBitmap(
        packManager.getSelectedPack(),
        canvasWidth,
        canvasHeight,
        1);
    // Get dimensions from the layer to use, current layer if image, or background.
    Layer layer = AppState.document.getCurrentLayer();
    if(layer.type != 1) {
      layer = AppState.document.getBackgroundLayer();
    }
    // The overlay is stretched to the reference layer's thumbnail size before addImage fits it to
    // the background.
    bitmap = BitmapUtils.scaleBitmap(
        bitmap,
        layer.thumbnail.getWidth(),
        layer.thumbnail.getHeight());
    addImage(bitmap);
    // The new layer takes the attributes of the reference layer, keeping its own id.
    Layer newLayer = AppState.document.getCurrentLayer();
    int id = newLayer.layerId;
    // This runs after addImage, so the reference's attributes replace the ones addImageScaled had
    // set on the new layer.
    newLayer.fromJson(layer.toJson());
    newLayer.layerId = id;
  }

  public static void addSticker(
      Screen screen,
      int gridElementWidth,
      int canvasWidth,
      int canvasHeight) {
    // This uses the same pack lookup as addOverlay but reads "stickers". The sticker keeps
    // addImage's fit-to-background scale and its default attributes.
    PackManager packManager = new PackManager(
        screen,
        "stickers",
        gridElementWidth,
        canvasWidth,
        canvasHeight);
    // New sticker layer ...
    Bitmap bitmap = packManager.getScaledBitmap(
        packManager.getSelectedPack(),
        canvasWidth,
        canvasHeight,
        1);
    addImage(bitmap);
  }

  public static void addShape() {
    Layer newLayer = new Layer();
    AppState.document.addLayer(0, newLayer);
    newLayer.type = 3;
    Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
    int canvasWidth = background.getWidth();
    int canvasHeight = background.getHeight();
    Shape shape = new Shape();
    // The circle is centred on the canvas with a radius of half the shorter side; for 1000x800
    // that is centre (500,400) and radius 400. Integer division drops odd halves.
    shape.setCircle(
        canvasWidth / 2,
        canvasHeight / 2,
        Math.min(canvasWidth, canvasHeight) / 2);
    // A shape layer keeps its geometry only as JSON in data. It has no thumbnail until
    // rasterizeShape.
    newLayer.data = shape.toJsonString();
    AppState.document.setCurrentLayerId(newLayer.layerId);
  }

  public static void addVector(String svg) {
    Layer newLayer = new Layer();
    AppState.document.addLayer(0, newLayer);
    newLayer.type = 4;
    // The markup is stored as given and is parsed only when it is measured, drawn or rasterized.
    newLayer.data = svg;
    AppState.document.setCurrentLayerId(newLayer.layerId);
  }

  public static void addText() {
    Layer newLayer = new Layer();
    AppState.document.addLayer(0, newLayer);
    newLayer.type = 2;
    // The default text carries the new id, for example "Text 7" for layer id 7.
    newLayer.text = "Text " + newLayer.layerId;
    newLayer.textStyle = new TextStyle();
    AppState.document.setCurrentLayerId(newLayer.layerId);
  }

  /**
   * Geometry.
   */
  // --------------------------------------------------------------------------------------------

  /**
   * Move a layer or a group.
   *
   * @param code One of "left right top bottom center_x center_y fit_width fit_height".
   */
  public static void alignLayer(Layer layer, String code) {
    Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
    float canvasWidth = background.getWidth();
    float canvasHeight = background.getHeight();
    // Align group instead.
    if(layer.group > 0) {
      // The layer is itself a group member, so getGroupBounds returns a rectangle here, not null.
      // Moves use angle 0 and scale 1, so transformGroup only translates by the gap between the
      // group bounds and the canvas edge.
      RectF groupBounds = getGroupBounds(layer.group);
      if(code.equals("left")) {
        transformGroup(layer.group, 0, 1, -groupBounds.left, 0);
      }
      if(code.equals("right")) {
        transformGroup(layer.group, 0, 1, canvasWidth - groupBounds.right, 0);
      }
      if(code.equals("top")) {
        transformGroup(layer.group, 0, 1, 0, -groupBounds.top);
      }
      if(code.equals("bottom")) {
        transformGroup(layer.group, 0, 1, 0, canvasHeight - groupBounds.bottom);
      }
      if(code.equals("center_x")) {
        transformGroup(layer.group, 0, 1, canvasWidth / 2 - groupBounds.centerX(), 0);
      }
      if(code.equals("center_y")) {
        transformGroup(layer.group, 0, 1, 0, canvasHeight / 2 - groupBounds.centerY());
      }
      if(code.equals("fit_width")) {
        // transformGroup scales around the mean of member positions, not the bounds centre. The
        // recursive call takes the group branch again and re-centres it; for example, a group 500
        // wide on a 1000 canvas scales by 2.
        float scale = (float) background.getWidth() / groupBounds.width();
        transformGroup(layer.group, 0, scale, 0, 0);
        alignLayer(layer, "center_x");
      }
      if(code.equals("fit_height")) {
        float scale = (float) background.getHeight() / groupBounds.height();
        transformGroup(layer.group, 0, scale, 0, 0);
        alignLayer(layer, "center_y");
      }
      return;
    }
    RectF bounds = getLayerBounds(layer);
    // The bound gap is added to the position one to one. For example, bounds.left 40 moves posX by
    // -40, and on a 1000 wide canvas bounds.right 900 moves posX by +100.
    if(code.equals("left")) {
      layer.posX -= bounds.left;
    }
    if(code.equals("right")) {
      layer.posX += canvasWidth - bounds.right;
    }
    if(code.equals("top")) {
      layer.posY -= bounds.top;
    }
    if(code.equals("bottom")) {
      layer.posY += canvasHeight - bounds.bottom;
    }
    if(code.equals("center_x")) {
      layer.posX += canvasWidth / 2 - bounds.centerX();
    }
    if(code.equals("center_y")) {
      layer.posY += canvasHeight / 2 - bounds.centerY();
    }
    if(code.equals("fit_width")) {
      // Both scales are multiplied, so the aspect ratio stays. A layer 250 wide on a 1000 canvas
      // scales by 4, then center_x re-centres it because scaling moved its bounds.
      float scale = (float) background.getWidth() / bounds.width();
      layer.scaleX *= scale;
      layer.scaleY *= scale;
      alignLayer(layer, "center_x");
    }
    if(code.equals("fit_height")) {
      float scale = (float) background.getHeight() / bounds.height();
      layer.scaleX *= scale;
      layer.scaleY *= scale;
      alignLayer(layer, "center_y");
    }
  }

  public static RectF getLayerBounds(Layer layer) {
    // For text, measureText fills bounds using the layer matrix, so the box is already in canvas
    // coordinates.
    if(layer.type == 2) {
      LayerRenderer layerRenderer = new LayerRenderer(
          AppState.getContext(),
          AppState.document.getBackgroundLayer().thumbnail);
      RectF bounds = new RectF();
      layerRenderer.measureText(
          bounds,
          layer.text,
          layer.textStyle,
          0,
          null,
          AppState.document.computeMatrix(layer),
          false,
          layer.getBlendModeValue(),
          null);
      return bounds;
    }
    if(layer.type == 3) {
      // A shape's bounds come from its JSON geometry mapped through the layer matrix.
      Shape shape = new Shape(layer.data);
      return shape.getTransformedBounds(AppState.document.computeMatrix(layer));
    }
    if(layer.type == 1) {
      int width = layer.thumbnail.getWidth();
      int height = layer.thumbnail.getHeight();
      // These are the layer's outer corners. The result is the axis-aligned box around the mapped
      // corners, which covers the whole layer when it is rotated.
      float[] corners = new float[] {
        0, 0,
        width, 0,
        width, height,
        0, height
      };
      float[] mappedCorners = BitmapUtils.mapPoints(corners, AppState.document.computeMatrix(layer), false);
      return ViewUtils.pointsBounds(mappedCorners);
    }
    if(layer.type == 4) {
      try {
        SVG svgDocument = SVG.getFromString(layer.data);
        float svgWidth = svgDocument.getDocumentWidth();
        float svgHeight = svgDocument.getDocumentHeight();
        // An SVG without a usable size is measured as 512 by 512.
        if(svgWidth <= 0 || svgHeight <= 0) {
          svgWidth = 512;
          svgHeight = 512;
        }
        float[] corners = new float[] {
          0, 0,
          svgWidth, 0,
          svgWidth, svgHeight,
          0, svgHeight
        };
        // As BitmapUtils.drawSvg draws it: fitted inside the background and centred, then moved
        // by the layer matrix.
        Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
        // On a 1000x800 background a 512x512 SVG gets fit = min(1.953, 1.5625) = 1.5625, drawn
        // 800x800 and shifted by (100, 0) before the layer matrix.
        float fit = Math.min(background.getWidth() / svgWidth, background.getHeight() / svgHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(fit, fit);
        matrix.postTranslate((background.getWidth() - svgWidth * fit) / 2, (background.getHeight() - svgHeight * fit) / 2);
        matrix.postConcat(AppState.document.computeMatrix(layer));
        float[] mappedCorners = BitmapUtils.mapPoints(corners, matrix, false);
        return ViewUtils.pointsBounds(mappedCorners);
      }
      catch(SVGParseException e) {
        // Fall through to the full-canvas default below.
      }
    }
    // Any other type, and an SVG that fails to parse, report the full canvas.
    Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
    int width = background.getWidth();
    int height = background.getHeight();
    return new RectF(0, 0, width, height);
  }

  /**
   * Fill a layer with a bitmap.
   */
  public static void setLayerBitmap(Bitmap thumbnail) {
    Layer layer = AppState.document.getCurrentLayer();
    // Only the bitmap is replaced; the type and transform stay as they were.
    layer.thumbnail = thumbnail;
    layer.saveThumbnail();
  }

  /**
   * Duplicates the source layer's thumbnail, not the rendered layer.
   */
  public static void duplicateLayer() {
    // Duplicate a layer.
    int layerIndex = AppState.document.getCurrentLayerIndex();
    Layer newLayer = new Layer();
    Layer layer = AppState.document.getCurrentLayer();
    // Inserting at the current index puts the copy directly above the source, which moves to index
    // + 1.
    AppState.document.addLayer(layerIndex, newLayer);
    int id = newLayer.layerId;
    String layerStyle = layer.toJson();
    newLayer.fromJson(layerStyle);
    newLayer.layerId = id;
    // Without a source thumbnail, the copy's thumbnail stays as fromJson left it before it is
    // saved.
    if(layer.thumbnail != null) {
      newLayer.thumbnail = BitmapUtils.copyBitmap(layer.thumbnail);
    }
    newLayer.saveThumbnail();
    AppState.document.setCurrentLayerId(newLayer.layerId);
  }

  /**
   * A duplicated layer shows the rendering of the source layer in the source position.
   */
  public static void duplicateRendered() {
    int layerIndex = AppState.document.getCurrentLayerIndex();
    Layer newLayer = new Layer();
    Layer layer = AppState.document.getCurrentLayer();
    AppState.document.addLayer(layerIndex, newLayer);
    int id = newLayer.layerId;
    String layerStyle = layer.toJson();
    newLayer.fromJson(layerStyle);
    newLayer.layerId = id;
    if(layer.thumbnail != null) {
      // These are the source layer's pixels inside the selection, in the source's bitmap
      // coordinates, so the copied transform places them at the source position.
      newLayer.thumbnail = renderLayer(layer, false);
    }
    newLayer.saveThumbnail();
    AppState.document.setCurrentLayerId(newLayer.layerId);
  }

  public static void rasterizeText() {
    Layer layer = AppState.document.getCurrentLayer();
    if(layer.type != 2) {
      return;
    }
    // The text is drawn once through its layer matrix into a canvas-sized bitmap, with
    // transparency applied.
    Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
    LayerRenderer layerRenderer = new LayerRenderer(AppState.getContext(), background);
    Matrix matrix = AppState.document.computeMatrix(layer);
    layer.thumbnail = BitmapUtils.createBitmapSafe(
        background.getWidth(),
        background.getHeight());
    Canvas canvas = new Canvas(layer.thumbnail);
    layerRenderer.drawText(
        layer.text,
        layer.textStyle,
        layer.transparency,
        canvas,
        matrix,
        false,
        PorterDuff.Mode.SRC_OVER,
        null);
    // Now this layer is image layer, reset drawing attributes.
    layer.type = 1;
    // The text is cleared and the style reset, since image layers draw only the thumbnail.
    layer.text = "";
    layer.textStyle = new TextStyle();
    layer.posX = 0;
    layer.posY = 0;
    layer.scaleX = 1;
    layer.scaleY = 1;
    // Transparency is already in the pixels, and the transform was applied while drawing, so these
    // values are reset instead of being applied a second time.
    layer.transparency = 0;
    layer.angle = 0;
    layer.saveThumbnail();
  }

  public static void rasterizeShape() {
    Layer layer = AppState.document.getCurrentLayer();
    if(layer.type != 3) {
      return;
    }
    Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
    int width = background.getWidth();
    int height = background.getHeight();
    // The bitmap has the canvas size because the shape is drawn in canvas coordinates through its
    // matrix.
    layer.thumbnail = BitmapUtils.createBitmapSafe(width, height);
    Canvas canvas = new Canvas(layer.thumbnail);
    Matrix matrix = AppState.document.computeMatrix(layer);
    Shape shape = new Shape(layer.data);
    shape.draw(
        canvas,
        matrix,
        layer.transparency,
        PorterDuff.Mode.SRC_OVER,
        width,
        height,
        null);
    // Now this layer is image layer, reset drawing attributes.
    layer.type = 1;
    // Clearing data and changing the type mean getClipPath, which accepts only type 3, no longer
    // clips other layers that name this layer with "S-<id>".
    layer.data = "";
    layer.posX = 0;
    layer.posY = 0;
    layer.scaleX = 1;
    layer.scaleY = 1;
    layer.transparency = 0;
    layer.angle = 0;
    layer.saveThumbnail();
  }

  public static void rasterizeVector() {
    Layer layer = AppState.document.getCurrentLayer();
    if(layer.type != 4) {
      return;
    }
    Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
    layer.thumbnail = BitmapUtils.createBitmapSafe(
        background.getWidth(),
        background.getHeight());
    // The SVG is drawn with its matrix and transparency into the new canvas-sized bitmap, hence
    // the resets below. Like text and shapes it is drawn even when hidden, and its blend mode and
    // clip stay on the layer for drawLayer to apply.
    Paint paint = new Paint();
    // Transparency is turned into alpha; for example, 128 gives alpha 127.
    paint.setAlpha(255 - layer.transparency);
    BitmapUtils.drawSvg(layer.data, new Canvas(layer.thumbnail), AppState.document.computeMatrix(layer), paint);
    // Now this layer is image layer, reset drawing attributes.
    layer.type = 1;
    layer.data = "";
    layer.posX = 0;
    layer.posY = 0;
    layer.scaleX = 1;
    layer.scaleY = 1;
    layer.transparency = 0;
    layer.angle = 0;
    layer.saveThumbnail();
  }

  /**
   * Rotates and scales a single layer, keeping the ratio between its scales.
   */
  public static void zoomLayer(Layer layer, float angle, float scale) {
    // A locked layer keeps both its angle and its scale.
    if(layer.locked) {
      return;
    }
    // The angle is added to the current one, not set.
    layer.angle += angle;
    double scaleY = layer.scaleY;
    double scaleX = layer.scaleX;
    // scaleX is multiplied by scale, and scaleY becomes the new scaleX times the old ratio. For
    // example, scaleX 2, scaleY 1 and scale 1.5 give 3 and 1.5.
    layer.scaleY = (layer.scaleX = scaleX * scale) * (scaleY / scaleX);
  }

  /**
   * Group operations.
   */
  // --------------------------------------------------------------------------------------------

  public static void transformGroup(int group, float angle, float scale, float dx, float dy) {
    // Points are transformed around group center.
    // Scale is done before rotation.
    double[] center = getGroupCenter(group);
    // The centre was computed once, from the positions before any member moved.
    for(int i = 0; i < AppState.document.getLayerCount(); i++) {
      Layer layer = AppState.document.getLayer(i);
      if(layer.group != group) {
        continue;
      }
      // Move, rotate and scale the layer itself, then scale its position around the center.
      layer.posX += dx;
      layer.posY += dy;
      zoomLayer(layer, angle, scale);
      // Scaling is about the group centre, and dx and dy are scaled with it. For example, centre
      // (100,100), position (150,100) and scale 2 give (200,100).
      layer.posX = center[0] + (layer.posX - center[0]) * scale;
      layer.posY = center[1] + (layer.posY - center[1]) * scale;
      // Compute matrix that pre- and post-translates to the origin.
      Matrix matrix = new Matrix();
      matrix.postTranslate(-(float) center[0], -(float) center[1]);
      // For example, angle 90 then maps (200,100) around centre (100,100) to (100,200).
      matrix.postRotate(angle);
      matrix.postTranslate((float) center[0], (float) center[1]);
      // Rotate the layer position around the center.
      float[] point = new float[] { (float) layer.posX, (float) layer.posY };
      point = BitmapUtils.mapPoints(point, matrix, false);
      layer.posX = point[0];
      layer.posY = point[1];
    }
  }

  public static double[] getGroupCenter(int group) {
    // The centre is the mean of member positions, not the middle of their bounds.
    double[] center = new double[] { 0, 0 };
    int count = 0;
    for(int i = 0; i < AppState.document.getLayerCount(); i++) {
      Layer layer = AppState.document.getLayer(i);
      if(layer.group != group) {
        continue;
      }
      count++;
      center[0] += layer.posX;
      center[1] += layer.posY;
    }
    // A group with no members divides 0 by 0 and gives NaN coordinates.
    center[0] = center[0] / count;
    center[1] = center[1] / count;
    return center;
  }

  public static RectF getGroupBounds(int group) {
    // This stays null when no layer belongs to the group.
    RectF bounds = null;
    for(int i = 0; i < AppState.document.getLayerCount(); i++) {
      Layer layer = AppState.document.getLayer(i);
      if(layer.group != group) {
        continue;
      }
      RectF r = getLayerBounds(layer);
      if(bounds == null) {
        // The first member's rectangle is kept and widened in place by each later member.
        bounds = r;
      }
      else {
        bounds.left = Math.min(bounds.left, r.left);
        bounds.top = Math.min(bounds.top, r.top);
        bounds.right = Math.max(bounds.right, r.right);
        bounds.bottom = Math.max(bounds.bottom, r.bottom);
      }
    }
    return bounds;
  }

  public static boolean isGroupLocked(Layer layer) {
    // Group 0 means no group, so only the layer's own flag counts.
    if(layer.group == 0) {
      return layer.locked;
    }
    else {
      // Layer or any other layer in the group is locked means the group is locked.
      for(int i = 0; i < AppState.document.getLayerCount(); i++) {
        Layer member = AppState.document.getLayer(i);
        if(member.group == layer.group && member.locked) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Effects.
   */
  // --------------------------------------------------------------------------------------------

  public static void applyColorFilter() {
    Layer layer = AppState.document.getCurrentLayer();
    // The filtered selection mask decides which of the layer's pixels are kept; the thumbnail is
    // replaced only when a bitmap comes back.
    Bitmap bitmap = renderLayer(layer, true);
    if(bitmap != null) {
      layer.thumbnail = bitmap;
      layer.saveThumbnail();
    }
  }

  public static Bitmap renderLayer(Layer layer, boolean applyFilter) {
    return renderLayerOver(layer, applyFilter, AppState.selectionMask.bitmap);
  }

  public static Bitmap renderLayerOver(Layer layer, boolean applyFilter, Bitmap backdrop) {
    Paint paint = new Paint();
    paint.setFilterBitmap(true);
    // The snapshot has canvas size. The backdrop is scaled into it, with the selection mask's
    // colour filter when applyFilter is set.
    Bitmap snapshot = BitmapUtils.createBitmapSafe(
        AppState.document.getBackgroundLayer().thumbnail.getWidth(),
        AppState.document.getBackgroundLayer().thumbnail.getHeight());
    if(applyFilter) {
      paint.setColorFilter(AppState.selectionMask.getColorFilter());
    }
    // With a null backdrop nothing is drawn into the snapshot.
    if(backdrop != null) {
      BitmapUtils.drawScaledWithPaint(backdrop, snapshot, paint);
    }
    Matrix matrix = new Matrix();
    // Inverting the layer matrix maps canvas pixels back into thumbnail coordinates, so the result
    // lines up with layer.thumbnail and has its size. A matrix that cannot be inverted leaves this
    // one as identity.
    AppState.document.computeMatrix(layer).invert(matrix);
    Bitmap bitmap = BitmapUtils.createBitmapSafe(
        layer.thumbnail.getWidth(),
        layer.thumbnail.getHeight());
    Canvas canvas = new Canvas(bitmap);
    paint = new Paint();
    paint.setFilterBitmap(true);
    canvas.drawBitmap(snapshot, matrix, paint);
    // Keep only the layer content inside.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    // With SRC_IN, the thumbnail's colours appear only where the mapped snapshot has alpha,
    // weighted by that alpha. Pixels where the snapshot is transparent end up transparent.
    canvas.drawBitmap(layer.thumbnail, new Matrix(), paint);
    return bitmap;
  }

  /*
   * Drawing.
   */
  // --------------------------------------------------------------------------------------------

  public static void drawLayerAt(int layerIndex, Bitmap bitmap) {
    drawLayer(AppState.document.getLayer(layerIndex), bitmap);
  }

  public static void drawLayer(Layer layer, Bitmap bitmap) {
    Matrix matrix = new Matrix();
    // The background layer is drawn untransformed.
    if(layer.layerId != 0) {
      matrix = AppState.document.computeMatrix(layer);
    }
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setFilterBitmap(AppState.filterBitmap);
    // Transparency 0 draws fully opaque, and 255 draws nothing.
    paint.setAlpha(255 - layer.transparency);
    if(!layer.visible) {
      // A hidden layer leaves the bitmap unchanged.
      return;
    }
    Path clipPath = getClipPath(layer);
    // Image and vector layers take their blend mode as the paint's transfer mode here. Text and
    // shapes get the blend mode and clip path passed in and apply them themselves.
    if(layer.type == 1 || layer.type == 4) {
      paint.setXfermode(new PorterDuffXfermode(layer.getBlendModeValue()));
      if(clipPath != null) {
        // save and restore limit the clip to this one draw.
        canvas.save();
        canvas.clipPath(clipPath);
      }
      if(layer.type == 1) {
        canvas.drawBitmap(layer.thumbnail, matrix, paint);
      }
      if(layer.type == 4) {
        BitmapUtils.drawSvg(layer.data, canvas, matrix, paint);
      }
      if(clipPath != null) {
        canvas.restore();
      }
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }
    if(layer.type == 2) {
      LayerRenderer layerRenderer = new LayerRenderer(AppState.getContext(), bitmap);
      // Text gets transparency as a value rather than through the paint's alpha.
      layerRenderer.drawText(
          layer.text,
          layer.textStyle,
          layer.transparency,
          canvas,
          matrix,
          false,
          layer.getBlendModeValue(),
          getClipPath(layer));
    }
    if(layer.type == 3) {
      Shape shape = new Shape(layer.data);
      // Shapes get the target size along with their own transparency, blend mode and clip path.
      shape.draw(
          canvas,
          matrix,
          layer.transparency,
          layer.getBlendModeValue(),
          bitmap.getWidth(),
          bitmap.getHeight(),
          getClipPath(layer));
    }
  }

  public static Path getClipPath(Layer layer) {
    // clippingMask must not be null, and an empty string means no clipping.
    if(layer.clippingMask.equals("")) {
      return null;
    }
    // "S-<layer id>" clips to a shape layer, "CT-<cell index>" to a collage cell.
    String[] items = layer.clippingMask.split("-");
    switch(items[0]) {
      case "S" : {
        // A non-numeric id throws NumberFormatException, and a value without "-" throws
        // ArrayIndexOutOfBoundsException.
        int clippingLayerId = Integer.parseInt(items[1]);
        int layerIndex = AppState.document.indexOfLayerId(clippingLayerId);
        // A missing id, or one that names a non-shape layer, gives no clip.
        if(layerIndex > -1 && AppState.document.getLayer(layerIndex).type == 3) {
          Layer clippingLayer = AppState.document.getLayer(layerIndex);
          Shape shape = new Shape(clippingLayer.data);
          Path path = shape.getPath();
          // The path is moved by the clipping shape's own matrix, not by the clipped layer's.
          path.transform(AppState.document.computeMatrix(clippingLayer));
          return path;
        }
        break;
      }
      case "CT" : {
        CollageLayout layout = AppState.document.buildClipping(1);
        int index = Integer.parseInt(items[1]);
        // A cell index past the layout gives no clip.
        if(index >= layout.cells.size()) {
          break;
        }
        Path path = new Path();
        // The cell rectangle takes in the document's template border and spacing.
        RectF r = layout.cellRect(
            index,
            AppState.document.getClippingTemplateBorder(),
            AppState.document.getClippingTemplateSpacing());
        path.addRect(r, Path.Direction.CW);
        return path;
      }
    }
    return null;
  }

  /**
   * Borders.
   */
  // --------------------------------------------------------------------------------------------

  public static void duplicateOffset() {
    int layerIndex = AppState.document.getCurrentLayerIndex();
    Layer newLayer = new Layer();
    Layer layer = AppState.document.getCurrentLayer();
    // The copy goes at index + 1, under the source, so it is drawn first.
    AppState.document.addLayer(layerIndex + 1, newLayer);
    int id = newLayer.layerId;
    String layerStyle = layer.toJson();
    newLayer.fromJson(layerStyle);
    newLayer.layerId = id;
    // Offset position, 3% of smallest side.
    Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
    // The offset is 3% of the shorter side; 1000x800 gives 24 on both axes.
    double offset = Math.min(background.getWidth(), background.getHeight()) * 3.0 / 100.0;
    newLayer.posX += offset;
    newLayer.posY += offset;
    // In drawLayer, 128 gives alpha 127, about half opacity.
    newLayer.transparency = 128;
    if(layer.thumbnail != null) {
      // Add border.
      int border = 25;
      // The thumbnail grows by 25 pixels on each side, so 400x300 becomes 450x350 and leaves room
      // for the blur.
      newLayer.thumbnail = BitmapUtils.centerInSize(
          layer.thumbnail,
          layer.thumbnail.getWidth() + 2 * border,
          layer.thumbnail.getHeight() + 2 * border);
      // Change style.
      newLayer.thumbnail = BitmapUtils.toBlurredShadow(newLayer.thumbnail, 2);
    }
    newLayer.saveThumbnail();
    AppState.document.setCurrentLayerId(newLayer.layerId);
  }
}
