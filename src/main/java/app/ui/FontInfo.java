package app.ui;

/**
 * Plain holder for a font's label, file path, family, id and style.
 */
public class FontInfo {

    public String label;

    public String path;

    public String family;

    public      int   id;  

    public String style;

}
