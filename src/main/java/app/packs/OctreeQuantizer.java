package app.packs;

import android.graphics.Bitmap;

/**
 * Octree colour quantizer: every pixel's RGB goes down the tree one bit per level (leaves at
 * level 8); while there are more leaves than maxColors, the deepest reducible node merges its
 * children into itself. Alpha is ignored.
 */
class OctreeQuantizer {
	static final int DEPTH = 8;

	final PaletteReducer owner;
	int maxColors = 256;
	OctreeNode root;
	// Heads of the per-level lists of nodes that can still be merged (levels 1 to 7).
	OctreeNode[] reducible;
	int leafCount;

	OctreeQuantizer(PaletteReducer owner) {
		this.owner = owner;
	}

	void setMaxColors(int maxColors) {
		this.maxColors = Math.max(1, maxColors);
	}

	void processBitmap(Bitmap src) {
		root = new OctreeNode(this);
		reducible = new OctreeNode[DEPTH];
		leafCount = 0;
		int w = src.getWidth();
		int[] row = new int[w];
		for (int y = 0; y < src.getHeight(); y++) {
			src.getPixels(row, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				addColor(row[x]);
				while (leafCount > maxColors) reduce();
			}
		}
	}

	/**
	 * Opaque average colour of each leaf; numbers the leaves as it goes.
	 */
	int[] getPalette() {
		int[] palette = new int[leafCount];
		collect(root, palette, 0);
		return palette;
	}

	int getPaletteIndex(int argb) {
		int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
		OctreeNode node = root;
		for (int level = 0; !node.isLeaf; level++) {
			OctreeNode child = node.children[childIndex(r, g, b, level)];
			// A colour the tree never saw follows any existing branch.
			for (int i = 0; child == null && i < 8; i++) child = node.children[i];
			if (child == null) return 0;
			node = child;
		}
		return node.paletteIndex;
	}

	private static int childIndex(int r, int g, int b, int level) {
		int shift = 7 - level;
		return ((r >> shift) & 1) << 2 | ((g >> shift) & 1) << 1 | ((b >> shift) & 1);
	}

	private void addColor(int c) {
		int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
		OctreeNode node = root;
		for (int level = 0; !node.isLeaf; level++) {
			int i = childIndex(r, g, b, level);
			OctreeNode child = node.children[i];
			if (child == null) {
				child = new OctreeNode(this);
				child.level = level + 1;
				if (child.level == DEPTH) {
					child.isLeaf = true;
					leafCount++;
				} else {
					child.nextReducible = reducible[child.level];
					reducible[child.level] = child;
				}
				node.children[i] = child;
				node.childCount++;
			}
			node = child;
		}
		node.pixelCount++;
		node.redSum += r;
		node.greenSum += g;
		node.blueSum += b;
	}

	private void reduce() {
		int level = DEPTH - 1;
		while (level > 0 && reducible[level] == null) level--;
		if (level == 0) {
			joinClosestOctants();
			return;
		}
		OctreeNode node = reducible[level];
		reducible[level] = node.nextReducible;
		// The deepest reducible node has only leaves below it.
		for (int i = 0; i < 8; i++) {
			OctreeNode child = node.children[i];
			if (child == null) continue;
			node.redSum += child.redSum;
			node.greenSum += child.greenSum;
			node.blueSum += child.blueSum;
			node.pixelCount += child.pixelCount;
			node.children[i] = null;
			leafCount--;
		}
		node.childCount = 0;
		node.isLeaf = true;
		leafCount++;
	}

	/**
	 * Below eight colours the root's children, all leaves by now, are joined in pairs: the two
	 * with the closest average colours become one leaf that both octants share.
	 */
	private void joinClosestOctants() {
		OctreeNode[] c = root.children;
		OctreeNode a = null, b = null;
		long best = Long.MAX_VALUE;
		for (int i = 0; i < 8; i++) {
			for (int j = i + 1; j < 8; j++) {
				if (c[i] == null || c[j] == null || c[i] == c[j]) continue;
				long d = 0;
				for (int shift = 0; shift <= 16; shift += 8) {
					long diff = (average(c[i]) >> shift & 0xff) - (average(c[j]) >> shift & 0xff);
					d += diff * diff;
				}
				if (d < best) {
					best = d;
					a = c[i];
					b = c[j];
				}
			}
		}
		a.redSum += b.redSum;
		a.greenSum += b.greenSum;
		a.blueSum += b.blueSum;
		a.pixelCount += b.pixelCount;
		for (int i = 0; i < 8; i++) {
			if (c[i] == b) c[i] = a;
		}
		leafCount--;
	}

	private static int average(OctreeNode node) {
		int n = Math.max(1, node.pixelCount);
		return 0xff000000 | (node.redSum / n) << 16 | (node.greenSum / n) << 8 | (node.blueSum / n);
	}

	private int collect(OctreeNode node, int[] palette, int index) {
		if (node.isLeaf) {
			node.paletteIndex = index;
			palette[index] = average(node);
			return index + 1;
		}
		for (int i = 0; i < 8; i++) {
			// A leaf shared by several octants is numbered once.
			boolean seen = false;
			for (int j = 0; j < i; j++) seen |= node.children[j] == node.children[i];
			if (node.children[i] != null && !seen) index = collect(node.children[i], palette, index);
		}
		return index;
	}
}
