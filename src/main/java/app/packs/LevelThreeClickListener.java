package app.packs;

import android.view.View;

/**
 * Calls pickColor(3) on the owning PackManager.
 */
class LevelThreeClickListener implements View.OnClickListener {
	final PackManager owner;

	LevelThreeClickListener(PackManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View clickedView) {
		this.owner.pickColor(3);
	}
}
