package app.packs;

import android.view.View;

/**
 * Calls pickColor(2) on the owning PackManager.
 */
class LevelTwoClickListener implements View.OnClickListener {
	final PackManager owner;

	LevelTwoClickListener(PackManager paintNet) {
		this.owner = paintNet;
	}

	@Override
	public void onClick(View clickedView) {
		this.owner.pickColor(2);
	}
}
