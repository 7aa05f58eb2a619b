/*
 * Reaches the FontManager through its ClassificationListCallback owner. Each selection stores the
 * item's toString text as classificationFilter and calls onSearch, while clearing the selection
 * keeps the previous filter.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;
import android.widget.AdapterView;

class ClassificationSelectedListener implements AdapterView.OnItemSelectedListener
{
	ClassificationSelectedListener(final ClassificationListCallback owner) { this.owner = owner; }

	final ClassificationListCallback owner;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The selected item's text becomes the classification filter, then the search reruns to
		// apply it.
		String classification = parent.getItemAtPosition(position).toString();
		owner.manager.classificationFilter = classification;
		owner.manager.onSearch();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
