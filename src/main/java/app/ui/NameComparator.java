package app.ui;

import java.util.Comparator;

/**
 * Orders font grid items by name, ignoring case.
 */
class NameComparator implements Comparator<FontItem> {

    final FontManagerDialog owner;

    NameComparator(FontManagerDialog ownerCode) {
        this.owner = ownerCode;
    }

    @Override
    public int compare(FontItem a, FontItem b) {
        return a.name.compareToIgnoreCase(b.name);
    }
}
