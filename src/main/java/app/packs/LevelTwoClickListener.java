/*
 * Click listener whose every click calls pickColor(2) on the PackManager it was built with.
 */
package app.packs;

import android.view.View;

class LevelTwoClickListener implements View.OnClickListener {
	final PackManager owner;

	LevelTwoClickListener(PackManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View clickedView) {
		this.owner.pickColor(2);
	}
}
