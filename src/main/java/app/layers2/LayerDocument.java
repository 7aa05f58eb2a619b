/*
 * Models a layered document: an ordered list of Layer objects, the selected layer kept by id, an
 * id counter and the collage clipping settings. toJson and fromJson give the full snapshot that
 * HistoryManager stores and restores. Transform and clipping sizes are measured against the
 * thumbnail of the background layer, the one with id 0, so that layer must exist and have a
 * thumbnail before computeMatrix or buildClipping is called.
 */
package app.layers2;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;

import app.packs.CollageLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayerDocument {
		
	/**
	 * Holds a layer id, not a list index; lookups return null or a fallback when no layer has it.
	 */
	private int currentLayerId;
	/**
	 * Only grows here, so ids of removed layers are not reused; saved as "ID_AUTOINCREMENT".
	 */
	private int nextLayerId;
	private ArrayList<Layer> layers;
	
	private int clippingTemplateId;
	private int clippingTemplateBorder;
	private int clippingTemplateSpacing;
	private int clippingGridRows;
	/**
	 * Grid defaults to 1 by 1; all clipping fields are saved and optional on load.
	 */
	private int clippingGridCols;
	
	public LayerDocument () {
		currentLayerId = 0;
		nextLayerId = 0;
		layers = new ArrayList<>();
		clippingTemplateId = 0;
		clippingTemplateBorder = 0;
		clippingTemplateSpacing = 0;
		clippingGridRows = 1;
		clippingGridCols = 1;
	}
	
	public String toJson () {
		try {
			JSONObject jdoc = new JSONObject();
			jdoc.put("currentLayerId", currentLayerId);
			jdoc.put("ID_AUTOINCREMENT", nextLayerId);
			JSONArray jlist = new JSONArray();
			for (Layer layer : layers) {
				// Each layer's JSON string is parsed back so the list nests objects rather than
				// strings.
				JSONObject jlayer = new JSONObject(layer.toJson());
				jlist.put(jlayer);
			}
			jdoc.put("list", jlist);
			jdoc.put("clippingTemplateId", clippingTemplateId);
			jdoc.put("clippingTemplateBorder", clippingTemplateBorder);
			jdoc.put("clippingTemplateSpacing", clippingTemplateSpacing);
			jdoc.put("clippingGridRows", clippingGridRows);
			jdoc.put("clippingGridCols", clippingGridCols);
			return jdoc.toString();
		} catch (JSONException e) {
		}
		// Returned only when JSON building fails.
		return "";
	}
	
	public boolean hasBlendModes () {
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i).blendMode != 0) {
				return true;
			}
		}
		return false;
	}
	
	public void addLayer (int index, Layer layer) {
		layers.add(index, layer);
		// The id is assigned after insertion, so the first layer ever added gets 0 and becomes the
		// background.
		layer.layerId = (nextLayerId++);
	}
	
	/**
	 * Errors are swallowed; if "list" is missing, the old layers stay while the two ids have
	 * already been overwritten.
	 */
	public void fromJson (String json) {
		try {
			JSONObject jdoc = new JSONObject(json);
			currentLayerId = jdoc.getInt("currentLayerId");
			nextLayerId = jdoc.getInt("ID_AUTOINCREMENT");
			JSONArray jlist = jdoc.getJSONArray("list");
			layers = new ArrayList<>();
			for (int i = 0; i < jlist.length(); i++) {				
				JSONObject jlayer = jlist.getJSONObject(i);
				Layer layer = new Layer();
				layer.fromJson(jlayer.toString());
				layers.add(layer);
			}
			if (jdoc.has("clippingTemplateId")) {
				clippingTemplateId = jdoc.getInt("clippingTemplateId");
			}
			if (jdoc.has("clippingTemplateBorder")) {
				clippingTemplateBorder = jdoc.getInt("clippingTemplateBorder");
			}
			if (jdoc.has("clippingTemplateSpacing")) {
				clippingTemplateSpacing = jdoc.getInt("clippingTemplateSpacing");
			}
			if (jdoc.has("clippingGridRows")) {
				clippingGridRows = jdoc.getInt("clippingGridRows");
			}
			if (jdoc.has("clippingGridCols")) {
				clippingGridCols = jdoc.getInt("clippingGridCols");
			}
		} catch (Exception e) {
		}
	}
	
	public Layer getLayer (int index) {
		return layers.get(index);
	}
	
	public Layer getBackgroundLayer () {
		for (Layer layer : layers) {
			if (layer.layerId == 0) {
				return layer;
			}
		}
		return null;
	}
		
	public int getClippingGridCols () {
		return clippingGridCols;
	}
	
	public int getClippingGridRows () {
		return clippingGridRows;
	}
	
	public CollageLayout buildClipping (float multiplier) {
		// Example: multiplier 2 with an 800 by 600 background gives a 1600 by 1200 layout;
		// fractions are truncated.
		int width = (int)(multiplier * getBackgroundLayer().thumbnail.getWidth());
		int height = (int)(multiplier * getBackgroundLayer().thumbnail.getHeight());
		return new CollageLayout(width, height, clippingTemplateId, clippingGridRows, clippingGridCols);
	}
	
	public int getClippingTemplateBorder () {
		return clippingTemplateBorder;
	}
	
	public int getClippingTemplateId () {
		return clippingTemplateId;
	}
	
	public int getClippingTemplateSpacing () {
		return clippingTemplateSpacing;
	}
	
	public Layer getCurrentLayer () {
		for (Layer layer : layers) {
			if (layer.layerId == currentLayerId) {
				return layer;
			}
		}
		return null;
	}
	
	public int getCurrentLayerId () {
		return currentLayerId;
	}
	
	public int getCurrentLayerIndex () {
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i).layerId == currentLayerId) {
				return i;
			}
		}
		// Falls back to index 0 when the id is not found, unlike indexOfLayerId, which returns -1.
		return 0;
	}

	public int indexOfLayerId (int layerId) {
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i).layerId == layerId) {
				return i;
			}
		}
		return -1;
	}
	
	public ArrayList<Layer> getLayers () {
		return layers;
	}
	
	public Matrix getLayerMatrix (int layerIdx) {
		return computeMatrix(layers.get(layerIdx));
	}

	/**
	 * Layers of type 1 pivot at their own thumbnail centre, others at the background centre; then
	 * rotate, scale, move to the background centre and offset by position. Example: background
	 * 1000 by 800, a 200 by 100 layer at (10, 20), no rotation or scale: its top-left lands at
	 * (410, 370).
	 */
	public Matrix computeMatrix (Layer layer) {
		Matrix matrix = new Matrix();
		boolean useBmpSize = layer.type == 1;
		Bitmap bgBitmap = getBackgroundLayer().thumbnail;
		int screenHalfWidth = bgBitmap.getWidth() / 2;
		int screenHalfHeight = bgBitmap.getHeight() / 2;
		if (!useBmpSize) {
			matrix.postTranslate(-screenHalfWidth, -screenHalfHeight);
		} else {
			matrix.postTranslate(-layer.thumbnail.getWidth() / 2, -layer.thumbnail.getHeight() / 2);
		}
		matrix.postRotate((float)layer.angle);
		matrix.postScale((float)layer.scaleX, (float)layer.scaleY);
		matrix.postTranslate(screenHalfWidth, screenHalfHeight);
		matrix.postTranslate((float)layer.posX, (float)layer.posY);
		return matrix;
	}
	
	public void removeLayer (int index) {
		// currentLayerId is not changed, so it can name the removed layer.
		layers.remove(index);
	}
	
	public void setClippingGridCols (int value) {
		clippingGridCols = value;
	}
	
	public void setClippingGridRows (int value) {
		clippingGridRows = value;
	}
	
	public void setClippingTemplateBorder (int value) {
		clippingTemplateBorder = value;
	}
	
	public void setClippingTemplateId (int value) {
		clippingTemplateId = value;
	}
	
	public void setClippingTemplateSpacing (int value) {
		clippingTemplateSpacing = value;
	}
		
	public void setCurrentLayerId (int layerId){
		currentLayerId = layerId;
	}
	
	public void selectLayer (int layerIdx) {
		currentLayerId = layers.get(layerIdx).layerId;
	}
			
	public int getLayerCount () {
		return layers.size();
	}
		
}
