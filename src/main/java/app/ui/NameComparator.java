/*
 * Uses compareToIgnoreCase, so "arial" and "Arial" compare as equal (0).
 */
package app.ui;

import java.util.Comparator;

/**
 * Orders font grid items by name, ignoring case.
 */
class NameComparator implements Comparator<FontItem> {

    final FontManagerDialog owner;

    NameComparator(FontManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public int compare(FontItem a, FontItem b) {
        return a.name.compareToIgnoreCase(b.name);
    }
}
