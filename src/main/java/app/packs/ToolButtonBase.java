package app.packs;

import android.view.View;

/**
 * Click listener that registers itself on its view. Subclasses override one of the click hooks;
 * each default passes the click on to the next name.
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

	@Override
	public void onClick(View v) {
		onButtonClick(v);
	}

	public void onButtonClick(View v) {
		onClicked(v);
	}

	public void onClicked(View v) {
		onAction(v);
	}

	public void onAction(View v) {
		handleClick(v);
	}

	public void handleClick(View v) {
	}
}
