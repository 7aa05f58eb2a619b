package app.packs;

import android.view.View;

/**
 * Click listener that registers itself on its view; subclasses implement onClick.
 */
public abstract class ToolButtonBase implements View.OnClickListener {

	protected ToolButtonBase(View view) {
		view.setOnClickListener(this);
	}

	/**
	 * Listens to the child of parent with the given id.
	 */
	protected ToolButtonBase(View parent, int childId) {
		this(parent.findViewById(childId));
	}
}
