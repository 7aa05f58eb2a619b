/*
 * Click listener whose every click calls pickColor(1) on the PackManager it was built with.
 */
package app.packs;

import android.view.View;

class LevelOneClickListener implements View.OnClickListener {
	final PackManager owner;

	LevelOneClickListener(PackManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View clickedView) {
		this.owner.pickColor(1);
	}
}
