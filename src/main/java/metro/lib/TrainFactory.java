/*
 * Base for one selectable train on a choice screen, with subclasses supplying newTrain. The
 * constructor loads a thumbnail into a hidden layer and draws the train name in black onto a 200
 * by 30 canvas in a second hidden layer, 300 px to the right and 15 px lower. click hit-tests both
 * layers and setVisibleVignette shows or hides them together.
 */
package metro.lib;

import playn.core.AssetWatcher;
import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Color;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;

public abstract class TrainFactory {

	private final ImageLayer layer;
	private final String name;
	private final CanvasImage imageName;
	private final ImageLayer nameLayer;

	public abstract Train newTrain();
	
	public TrainFactory (final float scale, final String name, final String vignetteTrain, final AssetWatcher assetWatcher, final float x, final float y, final float depth, final TextFormat textFormat) {
		this.name = name; 
	    final Image imageSelect = PlayN.assets().getImage(vignetteTrain);
	    assetWatcher.add(imageSelect);
	    layer = PlayN.graphics().createImageLayer(imageSelect);
	    PlayN.graphics().rootLayer().add(layer);
	    layer.setTranslation (x, AbstractMetroGame.Y_CORRECTION + y);
	    layer.setScale(scale);
	    layer.setDepth(depth);
	    layer.setVisible(false);
		
	    // The label canvas is a fixed 200 by 30, drawn once here and never redrawn.
	    imageName = PlayN.graphics().createImage(200f, 30f);
	    assetWatcher.add(imageName);
		nameLayer = PlayN.graphics().createImageLayer(imageName);
	    PlayN.graphics().rootLayer().add(nameLayer);
	    // One depth step above the thumbnail so the label draws over it.
	    nameLayer.setDepth(depth+1);
	    nameLayer.setVisible(false);
	    
	    final Canvas canvas = imageName.canvas();		    
	    canvas.clear();
	    canvas.setFillColor(Color.rgb(0, 0, 0));
	    final TextLayout formattedText = PlayN.graphics().layoutText(name, textFormat);
		canvas.fillText(formattedText , 0, 0);
	    nameLayer.setTranslation (x+300, AbstractMetroGame.Y_CORRECTION + y + 15);
	}
	
	public boolean click (final float xEvent, final float yEvent) {
    	// Left and top edges are exclusive and right and bottom inclusive, using scaled size and
    	// current translation; visibility is not checked, so hidden layers still report hits.
    	return (layer.tx() < xEvent && layer.tx() + layer.scaledWidth() >= xEvent && layer.ty() < yEvent && layer.ty() + layer.scaledHeight() >= yEvent)
    			||
    		(nameLayer.tx() < xEvent && nameLayer.tx() + nameLayer.scaledWidth() >= xEvent && nameLayer.ty() < yEvent && nameLayer.ty() + nameLayer.scaledHeight() >= yEvent);
	}

	public void setVignetteVisible(boolean b) {
		layer.setVisible(b);
		nameLayer.setVisible(b);
	}

	public String getName() {
		return name;
	}

	public float x() {
		// Includes Y_CORRECTION in y() as well, since that is part of the translation set in the
		// constructor.
		return layer.tx();
	}

	public float y() {
		return layer.ty();
	}
}
