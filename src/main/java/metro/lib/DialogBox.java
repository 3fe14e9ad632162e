/*
 * The constructor builds a yes/no dialog from four layers added to the root layer: a black
 * rectangle image, the question text and two outlined answer labels, all hidden at first.
 * setVisible shows or hides all four together, and isVisible reads the question layer. click
 * hit-tests a point against the two answer layers, hides the dialog on a hit and reports which
 * answer was chosen.
 */
package metro.lib;

import playn.core.AssetWatcher;
import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;

/**
 * A dialog box which displays three texts : the question, the positive answer, the negative answer
 * Yes and No are written close to the bottom of the whole
 * with the text in small, clickable rectangle.
 */
public class DialogBox {

    private ImageLayer layerBlackRectangle;
    /**
     * Rectangle width used to size the question canvas and to center and place the labels.
     */
    private static final int LARGEUR_RECTANGLE_NOIR = 273;
    private final ImageLayer textLayer;
    private final CanvasImage textImage;
    private final ImageLayer yesTextLayer;
    private final CanvasImage yesTextImage;
    private final ImageLayer noTextLayer;
    private final CanvasImage noTextImage;

    /**
     * foregroundColor is passed to the canvas colour setters; if those take an int, a null value
     * fails with a NullPointerException when unboxed.
     */
    public DialogBox(AssetWatcher assetWatcher, int xUpperLeft, int yUpperLeft, int depth,
            String question, String yes, String no,
            Integer foregroundColor) {

        Image image = PlayN.assets().getImage("images/rectanglenoir.jpg");
        assetWatcher.add(image);
        layerBlackRectangle = PlayN.graphics().createImageLayer(image);
        PlayN.graphics().rootLayer().add(layerBlackRectangle);
        layerBlackRectangle.setTranslation(xUpperLeft, yUpperLeft);
        layerBlackRectangle.setDepth(depth);
        layerBlackRectangle.setVisible(false);

        textImage = PlayN.graphics().createImage(LARGEUR_RECTANGLE_NOIR, 50);
        assetWatcher.add(textImage);
        textLayer = PlayN.graphics().createImageLayer(textImage);
        PlayN.graphics().rootLayer().add(textLayer);
        // The three text layers sit one level above the rectangle so they draw over it.
        textLayer.setDepth(depth + 1);
        textLayer.setVisible(false);

        // Each answer canvas is 90 x 90, and click tests against that whole area, not only the
        // outlined part.
        yesTextImage = PlayN.graphics().createImage(90, 90);
        assetWatcher.add(yesTextImage);
        yesTextLayer = PlayN.graphics().createImageLayer(yesTextImage);
        PlayN.graphics().rootLayer().add(yesTextLayer);
        yesTextLayer.setDepth(depth + 1);
        yesTextLayer.setVisible(false);

        noTextImage = PlayN.graphics().createImage(90, 90);
        assetWatcher.add(noTextImage);
        noTextLayer = PlayN.graphics().createImageLayer(noTextImage);
        PlayN.graphics().rootLayer().add(noTextLayer);
        noTextLayer.setDepth(depth + 1);
        noTextLayer.setVisible(false);

        final Font font = PlayN.graphics().createFont("Calibri", Font.Style.PLAIN, 24);
        final TextFormat textFormat = new TextFormat(font, true);
        TextLayout textLayout = PlayN.graphics().layoutText(question, textFormat);
        textImage.canvas().clear();
        textImage.canvas().setFillColor(foregroundColor);
        textImage.canvas().fillText(textLayout, 10, 10);
        // Centers the laid-out text across the rectangle: a width of 73 gives xUpperLeft + 100.
        // The text itself is drawn 10 px inside the canvas.
        textLayer.setTranslation(xUpperLeft + (LARGEUR_RECTANGLE_NOIR - textLayout.width()) / 2, yUpperLeft);

        textLayout = PlayN.graphics().layoutText(yes, textFormat);
        yesTextImage.canvas().clear();
        yesTextImage.canvas().setFillColor(foregroundColor);
        yesTextImage.canvas().fillText(textLayout, 10, 20);
        yesTextImage.canvas().setStrokeColor(foregroundColor);
        // The outline starts at (2, 10) and spans the text width + 20 and height + 15, framing
        // text drawn at (10, 20).
        yesTextImage.canvas().strokeRoundRect(2, 10, textLayout.width() + 20, textLayout.height() + 15, 3);
        // The label's left edge is the rectangle's quarter mark minus the text width, 100 px below
        // the top: width 40 gives xUpperLeft + 68.25 - 40 = xUpperLeft + 28.25.
        yesTextLayer.setTranslation(xUpperLeft + LARGEUR_RECTANGLE_NOIR / 4.0f - textLayout.width(), yUpperLeft + 100);

        textLayout = PlayN.graphics().layoutText(no, textFormat);
        noTextImage.canvas().clear();
        noTextImage.canvas().setFillColor(foregroundColor);
        noTextImage.canvas().fillText(textLayout, 10, 20);
        noTextImage.canvas().setStrokeColor(foregroundColor);
        noTextImage.canvas().strokeRoundRect(2, 10, textLayout.width() + 20, textLayout.height() + 15, 3);
        // Same rule at the three-quarter mark, 204.75 px in, so the two labels sit on either side
        // of the center.
        noTextLayer.setTranslation(xUpperLeft + 3 * LARGEUR_RECTANGLE_NOIR / 4.0f - textLayout.width(), yUpperLeft + 100);
    }

    public void setVisible(boolean visible) {
        layerBlackRectangle.setVisible(visible);
        textLayer.setVisible(visible);
        yesTextLayer.setVisible(visible);
        noTextLayer.setVisible(visible);
    }

    /**
     * @return null if click was not on text,
     * yes if click was on yes text,
     * no if click was on no text
     */
    public Boolean click(double x, double y) {
        // Strict bounds from the layer translation and image size. Yes is tested first, so if the
        // two areas overlap, yes wins.
        if (x > yesTextLayer.tx() && x < yesTextLayer.tx() + yesTextLayer.width()
                && y > yesTextLayer.ty() && y < yesTextLayer.ty() + yesTextLayer.height()) {
            // A hit hides the whole dialog before answering, so the caller need not hide it.
            setVisible(false);
            return Boolean.TRUE;
        } else if (x > noTextLayer.tx() && x < noTextLayer.tx() + noTextLayer.width()
                && y > noTextLayer.ty() && y < noTextLayer.ty() + noTextLayer.height()) {
            setVisible(false);
            return Boolean.FALSE;
        }
        // null means the click hit neither label and the dialog stays as it was.
        return null;
    }

    public boolean isVisible() {
        // Reading one layer is enough because setVisible always switches all four together.
        return textLayer.visible();
    }
}
