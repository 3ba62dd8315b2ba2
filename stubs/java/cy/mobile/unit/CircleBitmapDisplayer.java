/*
 * Stand-in for CircleBitmapDisplayer of the app's utility library cy.mobile.unit, which is not
 * served: shows the bitmap as a circle through Universal-Image-Loader's own CircleBitmapDisplayer.
 */
package cy.mobile.unit;

public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
