/*
 * Volley success listener. The response is cast to String and parsed as a JSON array, and each
 * entry's name is URL-decoded into the manager's classifications list. The spinner then gets a new
 * adapter over that same list, plus a selection listener that sets the filter and reruns the
 * search.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.oblazo.multilayerphoto.R;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Response;

/**
 * Receives the classification list text and fills the classification spinner from it.
 */
class ClassificationListCallback implements Response.Listener {
    final FontManager manager;

    ClassificationListCallback(FontManager parent) {
        this.manager = parent;
    }

    @Override
    public void onResponse(Object obj) {
        String text = (String) obj;
        loadClassifications(text);
    }

    /**
     * Expects a JSON array of objects, each with a URL-encoded "name". Every decoded name is
     * appended to classifications, so repeated calls add duplicates.
     */
    public void loadClassifications(String text) {
        // A parse error stops at the failing entry but keeps the names already added, and the
        // spinner is still set up.
        try {
            JSONArray tag = new JSONArray(text);
            for (int i = 0; i < tag.length(); ++i) {

                JSONObject element = tag.getJSONObject(i);
                String name = element.getString("name");

                // Decoding turns "+" into a space and %XX sequences into UTF-8 bytes, so
                // "Sans+Serif" gives "Sans Serif".
                this.manager.classifications.add(URLDecoder.decode(name, "UTF-8"));
            }
        } catch (Exception e) {
        }
        Spinner spinner = (Spinner) this.manager.findViewById(R.id.spinClassification);
        // The adapter wraps the list itself, so later edits to classifications appear in the
        // spinner only once the adapter is told about them.
        ArrayAdapter adapter = new ArrayAdapter(this.manager.getBaseContext(), android.R.layout.simple_spinner_dropdown_item, this.manager.classifications);

        spinner.setAdapter(adapter);
        // A new adapter and listener replace the old ones on every call. The spinner's initial
        // selection may already set the filter and run onSearch.
        spinner.setOnItemSelectedListener(new ClassificationSelectedListener(this));
    }
}
