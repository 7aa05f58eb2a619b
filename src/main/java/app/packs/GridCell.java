/*
 * Holds one collage cell's origin and size in percent (0 to 100) of the layout's inner area, plus
 * its owning CollageLayout.
 */
package app.packs;

// Defines single cell in the grid
class GridCell {
    final CollageLayout layout;
    double xPercent, yPercent, widthPercent, heightPercent;

    GridCell(CollageLayout sender, double x, double y, double width, double height) {
        layout = sender;
        xPercent = x;
        yPercent = y;
        widthPercent = width;
        heightPercent = height;
    }

}
