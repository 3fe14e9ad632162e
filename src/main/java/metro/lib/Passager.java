/*
 * Models one rider drawn with two image layers: one while waiting on the platform (usager) and one
 * once aboard (passager). init loads the two images through a shared path cache and adds both
 * layers to the root layer, hidden. move keeps the previous and current x so the translate methods
 * can paint between them. monter moves the rider onto the nearest left door and starts a 750 ms
 * cross-fade that fadingMontee advances each frame; descendre restarts the clock so fadingDescente
 * fades the aboard layer out. startFading holds the fade start time, or Long.MAX_VALUE when no
 * fade is running.
 */
package metro.lib;

import java.util.Map;

import playn.core.AssetWatcher;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;

public class Passager {

	/**
	 * Shared by every instance and incremented before it is read, so the first id is 1 and each
	 * constructor call, copy() included, gets a new id.
	 */
	private static int compteur = 0;
	
	final int id;
	
	final String usagerPath;
	final String passagerPath;
	ImageLayer usagerLayer;
	ImageLayer passagerLayer;
	/**
	 * px is the x of the previous move and x the current one; both start at -100, left of the
	 * origin, until placed.
	 */
	float px = -100;
	float x = -100;
	
	private float offsetX;
	private float offsetY;
	/**
	 * Long.MAX_VALUE is the "no fade" marker that both fade methods test before doing anything.
	 */
	private long startFading = Long.MAX_VALUE;
	private boolean bomb;
	
	public Passager (final String usagerPath, final String passagerPath, final float offsetXParRapportALaPorteGauche, final float offsetYParRapportALaPorteGauche) {
		this.usagerPath = usagerPath;
		this.passagerPath = passagerPath;
		offsetX = offsetXParRapportALaPorteGauche;
		offsetY = offsetYParRapportALaPorteGauche;
		id = ++compteur;
	}	

	@Override
	public String toString() {
		return "Passager [id=" + id + "]";
	}

	/**
	 * On a cache miss the image is loaded once, registered with the watcher and cached, so riders
	 * with the same path share one Image. Both layers start hidden; only the aboard layer is
	 * scaled.
	 */
	public void init (final Map<String, Image> imageCache, final AssetWatcher watcher, final float depthUsager, final float depthPassager, final float scale) {    
		Image usagerImage = imageCache.get(usagerPath);
		if (usagerImage == null) {
			usagerImage = PlayN.assets().getImage(usagerPath);
			watcher.add(usagerImage);
			imageCache.put(usagerPath, usagerImage);
		}
	    usagerLayer = PlayN.graphics().createImageLayer(usagerImage);
	    PlayN.graphics().rootLayer().add(usagerLayer);
	    usagerLayer.setVisible(false);
	    usagerLayer.setDepth(depthUsager);

		Image passagerImage = imageCache.get(passagerPath);
		if (passagerImage == null) {
			passagerImage = PlayN.assets().getImage(passagerPath);
			watcher.add(passagerImage);
			imageCache.put(passagerPath, passagerImage);
		}
		passagerLayer = PlayN.graphics().createImageLayer(passagerImage);
	    PlayN.graphics().rootLayer().add(passagerLayer);
	    passagerLayer.setVisible(false);
	    passagerLayer.setDepth(depthPassager);
	    passagerLayer.setScale(scale);
	}
	
	/**
	 * Gestion des x et px.
	 */
	public void move (final float deltaX) {
		// The old position must be saved before advancing, or interpolation would have nothing to
		// start from: x=10 with deltaX=4 gives px=10 and x=14.
		px = x;
		x += deltaX;
	}
	
	public void translateUsager (final float alpha, final float yUsager) {
		// On utilise alpha parce que le déplacement est décorrélé du rafraichissement de l'écran
		final float paintX = (float) ((double) x * alpha + px * (1.0 - alpha));
	    usagerLayer.setTranslation(paintX, AbstractMetroGame.Y_CORRECTION + yUsager);
	}
	
	public void translatePassager (final float alpha, final float yPassager) {
		// On utilise alpha parce que le déplacement est décorrélé du rafraichissement de l'écran
		final float paintX = (float) ((double) x * alpha + px * (1.0 - alpha));
		// Only the aboard layer adds offsetY; offsetX is already folded into x by monter.
		passagerLayer.setTranslation (paintX, AbstractMetroGame.Y_CORRECTION + yPassager + offsetY);
	}
	
	public void setX (final float x) {
		this.x = x;
	}
	
	public void setPx (final float px) {
		this.px = px;
	}

	public void monter(AbstractTrain abstractTrain) {
	    startFading = System.currentTimeMillis();
	    // x jumps to the door's x plus offsetX, so the aboard layer is painted relative to that
	    // door.
	    final float xPorteGauche = abstractTrain.getClosestLeftDoor(x);
	    x = xPorteGauche + offsetX;
	    // The aboard layer is made visible fully transparent so fadingMontee can bring it in from
	    // zero.
	    passagerLayer.setAlpha(0);
	    passagerLayer.setVisible(true);
	}

	public void fadingMontee() {
		// Runs only while the platform layer is shown and a fade was started; once finished the
		// layer is hidden and the marker reset, so later calls do nothing.
		if (usagerLayer.visible() && startFading != Long.MAX_VALUE) {
		    final long current = System.currentTimeMillis();
		    // Elapsed ms over 750, capped at 1: after 375 ms the aboard layer is at 0.5 and the
		    // platform layer at 0.5.
		    final float alphaPassager = Math.min ((current - startFading) / 750f, 1);
		    passagerLayer.setAlpha(alphaPassager);
		    
		    final float alphaUsager = 1-alphaPassager;
		    usagerLayer.setAlpha(alphaUsager);
		    if (alphaPassager == 1) {
		    	usagerLayer.setVisible(false);
		    	startFading = Long.MAX_VALUE;
		    }
		}
	}

	/**
	 * @return true si le fading est toujours en cours.
	 */
	public boolean fadingDescente() {
		// Returns true only while the fade is partway; it returns false when no fade was started
		// and on the call that completes it, which also hides both layers.
		if (passagerLayer.visible() && startFading != Long.MAX_VALUE) {
		    final long current = System.currentTimeMillis();
		    final float alphaUsager = Math.min ((current - startFading) / 750f, 1);
		    final float alphaPassager = 1-alphaUsager;
		    passagerLayer.setAlpha(alphaPassager);
		    if (alphaUsager == 1) {
		    	passagerLayer.setVisible(false);
		    	usagerLayer.setVisible(false);
		    	startFading = Long.MAX_VALUE;
		    } else {
		    	return true;
		    }
		}
		return false;
	}

	public void setPassagerDepth (final float depth) {
		passagerLayer.setDepth(depth);
    }

	public float getX() {
		return x;
	}

	public void descendre() {
	    startFading = System.currentTimeMillis();
	    // fadingMontee left the platform layer at alpha 0, so it is reset to opaque here; showing
	    // it is left to makeUsagerVisible.
	    usagerLayer.setAlpha(1);
	}

	public void makeUsagerVisible() {
		usagerLayer.setVisible(true);
	}
	
	public boolean isUsagerVisible() {
		// Layers are null before init and after destroy, so this reports false then instead of
		// failing.
		return usagerLayer != null && usagerLayer.visible();
	}

	/**
	 * Fields are nulled after destroying, so a second call does nothing and setVisible and
	 * setPasserTint skip the missing layers.
	 */
	public void destroy() {
		if (passagerLayer != null) {
			passagerLayer.destroy();
			passagerLayer = null;
		}
		if (usagerLayer != null) {
			usagerLayer.destroy();
			usagerLayer = null;
		}
	}

	public void setPasserTint(int teintePanneDeCourant) {
		if (passagerLayer != null) {
			passagerLayer.setTint(teintePanneDeCourant);
		}		
	}

	public Passager copy() {
		// The copy gets a fresh id and no layers, so init must run on it again; the bomb flag is
		// not carried over and stays false.
		return new Passager (usagerPath, passagerPath, offsetX, offsetY);
	}

	public void setVisible(boolean b) {
		if (passagerLayer != null) {
			passagerLayer.setVisible(b);
		}		
		if (usagerLayer != null) {
			usagerLayer.setVisible(b);
		}		
	}

	public boolean isBomb() {
		return bomb;
	}

	/**
	 * Indique si le passager est une bombe.
	 */
	public Passager setBomb(boolean b) {
		bomb = b;
		return this;
	}

}
