/*
 * Node record for OctreeQuantizer: eight child slots, per-channel sums, a pixel count and a
 * nextReducible link.
 */
package app.packs;

class OctreeNode {
	int blueSum;
	int childCount;
	OctreeNode[] children;
	int greenSum;
	boolean isLeaf;
	int level;
	int paletteIndex;
	int pixelCount;
	final OctreeQuantizer quantizer;
	int redSum;
	OctreeNode nextReducible;

	OctreeNode(OctreeQuantizer quantizer) {
		this.quantizer = quantizer;
		this.children = new OctreeNode[8];
	}
}
