/*
 * Models a drivable metro train on screen: it owns the PlayN image layers for the train body and
 * its scaled preview, the door leaves, optional door and window backgrounds, the wheels, the
 * oncoming "inverse" metro cars and the passengers on board, and it caches the train's sounds.
 * Each simulation step, updateTrainTranslationAndDoors derives the front x from the speed, keeps
 * the previous and current positions, shifts passengers and doors by the same delta, then advances
 * the door opening or closing. translate, translateDoors and translateMetroInverse then
 * interpolate between previous and current positions with alpha for drawing. Doors follow a state
 * cycle in doorState (CLOSE, OPENING, OPEN, CLOSING), driven by manageDoorOpening,
 * manageDoorClosing and evaluateDoorState, with closing timed from bellStart and an optional
 * pause. initForeground (which runs initDoors), initInverseMetro and initManipulateur must run
 * before the update, translate, reset, hide and destroy methods.
 */
package metro.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

import playn.core.AssetWatcher;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.Sound;

import pythagoras.f.Transform;

/**
 * Subclasses supply the images, coordinates, door geometry, physics constants and sounds through
 * the abstract and overridable hooks; the layer and position fields are declared further down and
 * shared by all the update and translate methods.
 */
public abstract class AbstractTrain implements Train {

    /**
     * Minimum door overlap ratio: manageDoorOpening and passengersCanEnter both reject a matching
     * value below 0.5.
     */
    private final static double TAUX_MINIMAL_DE_RECOUVREMENT_DES_PORTES = 0.5;
    /**
     * Passengers this train may carry, filled by subclasses through addPassagersPossibles; these
     * are separate from the passagers collection of those actually on board.
     */
    private final Collection<Passager> passagersPossibles = new ArrayList<>();
    /**
     * Each sound field is filled on first call of its getter and is released and set back to null
     * by destroyTrainSounds.
     */
    protected Sound closingDoorSound;
    protected Sound openingDoorSound;
    protected Sound startingSound;
    protected Sound acceleratingSound;
    protected Sound brakingSound;
    protected Sound stoppingSound;
    protected Sound constantBelow40Sound;
    protected Sound constantBelow60Sound;
    protected Sound constantBelow80Sound;
    protected Sound constant80Sound;
    protected Sound inverseMetroSound;
    protected Sound ambianceSound;
    protected Sound sparkSound;
    /**
     * Tint that panneDeCourant(true) applies to the body, doors, backgrounds, wheels, passengers
     * and inverse cars.
     */
    public static final int TEINTE_PANNE_DE_COURANT = 0xF0606060;
    /**
     * Added to the interpolated body y in translate to give the y passed to each passenger.
     */
    private static final int HAUT_DE_LA_TETE_PASSAGER_TOIT = 20;
    /**
     * Every preview layer is scaled by this factor and its x is multiplied by it, while its y
     * stays at Y_CORRECTION + SMALL_TRAIN_PREVIEW_Y.
     */
    private static final float SCALE_PREVIEW = 0.13f;
    private static final int SMALL_TRAIN_PREVIEW_Y = 20;
    /**
     * Default returned by gerVibrationThreshold; below this speed the suspension offset is always
     * 0.
     */
    private static final int VIBRATION_SPEED_THRESHOLD = 90;
    /**
     * Exclusive upper bound of the random suspension offset; updateTrainTranslationAndDoors raises
     * it to 3 when the speed is within 1 of the maximum.
     */
    private static final int SUSPENSION_MAX_DELTA_Y = 2;
    /**
     * random.nextInt(100) returns 0 to 99, so with this value of 100 the percentage test never
     * zeroes the offset and vibration depends only on the speed threshold.
     */
    private static final int PERCENTAGE_VIBRATION = 100;
    private static final float X_LAYER_POSITION_DU_TEXTE = 668;
    private static final float Y_LAYER_POSITION_DU_TEXTE = 400;
    private static final int X_LIMITATION = 868;
    private static final int Y_LIMITATION = 395;
    private static final int X_FEU_ROUGE = 875;
    private static final int Y_FEU_ROUGE = 465;
    private static final float Y_LINE_MAP = 530;
    private static final float Y_FIRST_STATION = 575;
    /**
     * x of the first inverse car set by initialTranslateMetroInverse; the following cars are
     * chained after it.
     */
    private static final float X_START_METRO_INVERSE = 40000;
    /**
     * Chance out of 100 that each passenger gets off in a non-forced descendre.
     */
    private static final int POURCENTAGE_CHANCE_DESCENDRE = 30;
    /**
     * Always 0, as this field is final and never reassigned.
     */
    private final int tolerancEliminationFinDeQuai = 0;

    @Override
    public int getTolerancEliminationFinDeQuai() {
        return tolerancEliminationFinDeQuai;
    }

    @Override
    public int getNombreDePassagers() {
        return passagers.size();
    }

    /**
     * Guards destroy so the layers and sounds are released only on the first call.
     */
    private boolean destroyed = false;

    /**
     * Fetches the screech sound lazily, then plays it only when needed and not already playing,
     * and stops it only when no longer needed and still playing; it does nothing while
     * getScreechSound returns null.
     */
    @Override
    public void handleSound(boolean needScreech) {
        if (screechSound == null) {
            screechSound = getScreechSound();
        }

        if (screechSound != null) {
            if (needScreech && !screechSound.isPlaying()) {
                screechSound.play();
            } else if (!needScreech && screechSound.isPlaying()) {
                screechSound.stop();
            }
        }
    }

    /**
     * Hook for handleSound; this default returns null, so a subclass that has no screech never
     * plays one.
     */
    public Sound getScreechSound() {
        return null;
    }

    @Override
    public float getPorteGaucheLaPlusADroiteX() {
        // doorsX[0] is the left leaf of the first door pair, read after the latest translation and
        // opening step.
        return doorsX[0];
    }

    /**
     * x of each pair's left leaf when closed, relative to the body image x; its length sets the
     * number of door pairs, with two leaves each.
     */
    public abstract int[] getClosedDoorsLeftX();

    @Override
    public float getXMetroAvant() {
        return xMetroAvant;
    }

    @Override
    public void destroy() {
        // Every layer is destroyed only once, because destroyed is tested first.
        if (!destroyed) {
            layerManipulateur.destroy();
            for (final ImageLayer doorLayer : doorLayers) {
                doorLayer.destroy();
            }
            if (doorBackgroundLayers != null) {
                for (ImageLayer trainBackground : doorBackgroundLayers) {
                    trainBackground.destroy();
                }
            }
            if (windowBackgroundLayers != null) {
                for (ImageLayer windowBackgroundLayer : windowBackgroundLayers) {
                    windowBackgroundLayer.destroy();
                }
            }
            // i walks metroInversePreviewLayer in step with metroInverseLayer, which has the same
            // length from initInverseMetro, and both slots are cleared.
            int i = 0;
            for (final ImageLayer inverseLayer : metroInverseLayer) {
                inverseLayer.destroy();
                metroInversePreviewLayer[i].destroy();
                metroInversePreviewLayer[i] = null;
                metroInverseLayer[i++] = null;
            }
            metroLayer.destroy();
            metroPreviewLayer.destroy();
            metroImage = null;
            for (final ImageLayer roue : roues) {
                roue.destroy();
            }
            if (passagers != null) {
                for (final Passager passager : passagers) {
                    passager.destroy();
                }
            }
            // The sounds are released after all the layers.
            destroyTrainSounds();
        }
        // Set on every call, so a second destroy skips the whole block.
        destroyed = true;
    }

    @Override
    public void hide() {
        // Only hides the layers and keeps them, so reset can make them visible again.
        layerManipulateur.setVisible(false);
        for (final ImageLayer doorLayer : doorLayers) {
            doorLayer.setVisible(false);
        }
        if (doorBackgroundLayers != null) {
            for (ImageLayer trainBackground : doorBackgroundLayers) {
                trainBackground.setVisible(false);
            }
        }
        if (windowBackgroundLayers != null) {
            for (ImageLayer windowBackgroundLayer : windowBackgroundLayers) {
                windowBackgroundLayer.setVisible(false);
            }
        }
        // i indexes the preview array in step with the inverse array being iterated.
        int i = 0;
        for (final ImageLayer inverseLayer : metroInverseLayer) {
            metroInversePreviewLayer[i].setVisible(false);
            metroInverseLayer[i++].setVisible(false);
        }
        metroLayer.setVisible(false);
        metroPreviewLayer.setVisible(false);
        if (passagers != null) {
            for (final Passager passager : passagers) {
                passager.setVisible(false);
            }
        }

        for (final ImageLayer roue : roues) {
            roue.setVisible(false);
        }
    }

    private void destroyTrainSounds() {
        if (closingDoorSound != null) {
            closingDoorSound.release();
        }
        if (openingDoorSound != null) {
            openingDoorSound.release();
        }
        if (startingSound != null) {
            startingSound.release();
        }
        if (acceleratingSound != null) {
            acceleratingSound.release();
        }
        if (constantBelow40Sound != null) {
            constantBelow40Sound.release();
        }
        if (constantBelow60Sound != null) {
            constantBelow60Sound.release();
        }
        if (constantBelow80Sound != null) {
            constantBelow80Sound.release();
        }
        if (constant80Sound != null) {
            constant80Sound.release();
        }
        if (brakingSound != null) {
            brakingSound.release();
        }
        if (stoppingSound != null) {
            stoppingSound.release();
        }
        if (inverseMetroSound != null) {
            inverseMetroSound.release();
        }
        if (sparkSound != null) {
            sparkSound.release();
        }
        if (ambianceSound != null) {
            ambianceSound.release();
        }
        if (screechSound != null) {
            screechSound.release();
        }
        closingDoorSound = null;
        openingDoorSound = null;
        startingSound = null;
        acceleratingSound = null;
        constant80Sound = null;
        constantBelow40Sound = null;
        constantBelow60Sound = null;
        constantBelow80Sound = null;
        brakingSound = null;
        stoppingSound = null;
        inverseMetroSound = null;
        sparkSound = null;
        ambianceSound = null;
        screechSound = null;
    }

    /**
     * Remet le manipulateur au neutre et affiche le train
     */
    @Override
    public void reset() {
        // Neutral notch coordinates; notch 0 is neutral, so the image for 0 is shown.
        final float xManipulateur = this.getXManipulateurNeutre();
        final float yManipulateur = this.getYManipulateurNeutre();
        layerManipulateur.setTranslation(xManipulateur, AbstractMetroGame.Y_CORRECTION + yManipulateur);
        setCranManipulateur(0);
        layerManipulateur.setImage(getImageManipulateur(0));
        layerManipulateur.setVisible(true);

        // The wheel layers belong to the subclass, which decides how to show them.
        setWheelsVisibility(true);

        for (final ImageLayer doorLayer : doorLayers) {
            doorLayer.setVisible(true);
        }
        if (doorBackgroundLayers != null) {
            for (ImageLayer trainBackground : doorBackgroundLayers) {
                trainBackground.setVisible(true);
            }
        }
        if (windowBackgroundLayers != null) {
            for (ImageLayer windowBackgroundLayer : windowBackgroundLayers) {
                windowBackgroundLayer.setVisible(true);
            }
        }
        // Loops on the image path count, which equals the length of the arrays created in
        // initInverseMetro, so that method must have run first.
        for (int i = 0; i < getInverseMetroImagePath().length; i++) {
            metroInverseLayer[i].setVisible(true);
            metroInversePreviewLayer[i].setVisible(true);
        }
        metroLayer.setVisible(true);
        metroPreviewLayer.setVisible(true);

    }

    @Override
    public void panneDeCourant(boolean panne) {
        // Chooses the blackout tint or the opaque white that panneDeCourant(false) uses to restore
        // the layers.
        final int tint = panne ? TEINTE_PANNE_DE_COURANT : 0xFFFFFFFF;
        metroLayer.setTint(tint);
        // Steps over pairs, left leaf at i and right leaf at i + 1; since initDoors always creates
        // an even count, this tints every leaf.
        for (int i = 0; i < doorLayers.length; i += 2) {
            final ImageLayer doorLeftLayer = doorLayers[i];
            final ImageLayer doorRightLayer = doorLayers[i + 1];
            doorLeftLayer.setTint(tint);
            doorRightLayer.setTint(tint);
        }
        if (doorBackgroundLayers != null) {
            for (ImageLayer trainBackground : doorBackgroundLayers) {
                trainBackground.setTint(tint);
            }
        }
        if (windowBackgroundLayers != null) {
            for (ImageLayer windowBackgroundLayer : windowBackgroundLayers) {
                windowBackgroundLayer.setTint(tint);
            }
        }
        for (final ImageLayer roue : roues) {
            roue.setTint(tint);
        }
        // passagers is created final and non-null, so no null check is needed here.
        for (final Passager passager : passagers) {
            passager.setPasserTint(tint);
        }
        for (final ImageLayer inverseLayer : metroInverseLayer) {
            inverseLayer.setTint(tint);
        }
    }

    /**
     * Registers each image with the watcher so asset loading is tracked, creates the hidden body
     * layer at depth + 1 and its preview at depth + 11, then builds the doors; the return value
     * depth + 2 is the next free depth for the caller.
     */
    @Override
    public float initForeground(float depth, AssetWatcher watcher) {

        // Charge l'image du métro et l'ajoute au layer
        final int yMetro = getYMetro();
        final int xMetro = getXMetro();
        metroImage = getMetroImage();
        watcher.add(metroImage);
        metroLayer = PlayN.graphics().createImageLayer(metroImage);
        metroLayer.setDepth(depth + 1); // en premier devant le décor
        metroLayer.setTranslation(xMetro, AbstractMetroGame.Y_CORRECTION + yMetro);
        metroLayer.setVisible(false);
        PlayN.graphics().rootLayer().add(metroLayer);

        // The preview reuses the same image as the body, only scaled and placed on the preview
        // strip.
        metroPreviewLayer = PlayN.graphics().createImageLayer(metroImage);
        metroPreviewLayer.setDepth(depth + 11); // en premier devant le décor
        metroPreviewLayer.setTranslation(xMetro * SCALE_PREVIEW, AbstractMetroGame.Y_CORRECTION
                + SMALL_TRAIN_PREVIEW_Y);
        metroPreviewLayer.setScale(SCALE_PREVIEW);
        metroPreviewLayer.setVisible(false);
        PlayN.graphics().rootLayer().add(metroPreviewLayer);

        // initDoors needs yMetro to set doorY, so it runs after the body values are known.
        initDoors(yMetro, depth, watcher);

        return depth + 2;
    }

    @Override
    public float getXMuseau() {
        // Nose x is the image left x from the last update plus the layer width.
        return xMetroImage + metroLayer.width();
    }

    protected abstract int getXMetro();

    @Override
    public float updateTrainTranslationAndDoors(double speed, boolean panneDeCourant) {

        // TRAIN X, Y
        previousXMetroAvant = xMetroAvant;

        // Front x grows linearly with speed: with image width 800, getXMetro 100, maximal
        // translation 200, maximum speed 80 and speed 40, it gives 800 + 100 + 100 = 1000.
        xMetroAvant = (float) (metroImage.width() + getXMetro() + getMaximalTranslationForSpeed() * speed
                / getMaximumSpeed());
        // Calcul le déplacement relatif par rapport au tour précédent
        final float delta = previousXMetroAvant == Float.NEGATIVE_INFINITY ? 0 : xMetroAvant - previousXMetroAvant;

        // The previous image x is kept for the interpolation in translate.
        xPreviousMetroImage = xMetroImage;
        xMetroImage = getXMetroImage();

        // simulation de la suspension
        final int suspensionMaxDelta = (speed >= getMaximumSpeed() - 1) ? 3 : SUSPENSION_MAX_DELTA_Y;
        // Below the vibration threshold the offset is 0; above it, it is 0 or 1, or 0 to 2 near
        // maximum speed, and it is subtracted from y so the body rises.
        final int deltaSuspension = (speed < gerVibrationThreshold())
                || random.nextInt(100) > PERCENTAGE_VIBRATION ? 0
                        : random.nextInt(suspensionMaxDelta);
        yPreviousMetroImage = yMetroImage;
        yMetroImage = getYMetro() - deltaSuspension;

        // Déplace les passagers
        updatePassagers(delta);

        // Doors first follow the body by the same delta, so the opening or closing step then works
        // relative to the moving train.
        updateDoorsForTrainTranslation(delta, 0);

        // During a power cut the doors do not open or close and only follow the body.
        if (!panneDeCourant) {
            updateDoorsForOpeningClosing();
        }

        // The suspension offset is returned to the caller as a float.
        return deltaSuspension;
    }

    @Override
    public float translate(float alpha) {
        // TRAIN
        // Déplace et met à l'échelle le layer avec le métro
        final float x = (float) ((double) xMetroImage * alpha + xPreviousMetroImage * (1.0 - alpha));
        final float y = (float) ((double) yMetroImage * alpha + yPreviousMetroImage * (1.0 - alpha));
        metroLayer.setTranslation(x, AbstractMetroGame.Y_CORRECTION + y);
        metroPreviewLayer.setTranslation(x * SCALE_PREVIEW, AbstractMetroGame.Y_CORRECTION
                + SMALL_TRAIN_PREVIEW_Y);
        // PASSAGERS
        if (passagers != null) {
            // Passengers get the interpolated body y plus the head offset and interpolate their
            // own x with the same alpha.
            final float ypassager = y + HAUT_DE_LA_TETE_PASSAGER_TOIT;
            for (final Passager passager : passagers) {
                if (passager != null) {
                    passager.translatePassager(alpha, ypassager);
                }
            }
        }
        // Always returns 0.
        return 0;
    }

    @Override
    public float getXInverseMotrice() {
        // xInverse[0] is the first inverse car, placed at the start x by
        // initialTranslateMetroInverse.
        return xInverse[0];
    }

    @Override
    public void translateMetroInverse(float alpha) {
        for (int i = 0; i < xInverse.length; i++) {
            // Same interpolation per car as translate; y stays at the metro line minus the inverse
            // y offset.
            final float x = (float) ((double) xInverse[i] * alpha + pxInverse[i] * (1.0 - alpha));
            metroInverseLayer[i].setTranslation(x, AbstractMetroGame.Y_CORRECTION + getYMetro() - getInverseMetroYOffset());
            metroInversePreviewLayer[i].setTranslation(x * SCALE_PREVIEW, AbstractMetroGame.Y_CORRECTION
                    + SMALL_TRAIN_PREVIEW_Y);
        }
    }

    /**
     * Creates one hidden layer and one hidden preview per inverse image path, all at x 0 until
     * initialTranslateMetroInverse places them; the main layers get the fixed depth 0.5 whatever
     * depthDecor is, the previews depthDecor + 12, and 1.5 is returned.
     */
    @Override
    public float initInverseMetro(AssetWatcher watcher, float depthDecor) {
        final int yMetro = this.getYMetro();
        metroInverseLayer = new ImageLayer[getInverseMetroImagePath().length];
        metroInversePreviewLayer = new ImageLayer[getInverseMetroImagePath().length];
        xInverse = new float[getInverseMetroImagePath().length];
        pxInverse = new float[getInverseMetroImagePath().length];

        // The fixed depth keeps the inverse cars below every layer with a larger depth.
        final float depthInverse = 0.5f;
        for (int i = 0; i < getInverseMetroImagePath().length; i++) {
            final Image image = PlayN.assets().getImage(getInverseMetroImagePath()[i]);
            watcher.add(image);
            metroInverseLayer[i] = PlayN.graphics().createImageLayer(image);
            metroInverseLayer[i].setTranslation(xInverse[i], AbstractMetroGame.Y_CORRECTION + yMetro
                    - getInverseMetroYOffset());
            PlayN.graphics().rootLayer().add(metroInverseLayer[i]);
            metroInverseLayer[i].setVisible(false);
            metroInverseLayer[i].setDepth(depthInverse);

            final ImageLayer previewLayer = PlayN.graphics().createImageLayer(image);
            previewLayer.setDepth(depthDecor + 12);
            previewLayer.setTranslation(xInverse[i] * SCALE_PREVIEW, AbstractMetroGame.Y_CORRECTION
                    + SMALL_TRAIN_PREVIEW_Y);
            previewLayer.setScale(SCALE_PREVIEW);
            previewLayer.setVisible(false);
            PlayN.graphics().rootLayer().add(previewLayer);
            metroInversePreviewLayer[i] = previewLayer;
        }
        return depthInverse + 1;
    }

    @Override
    public void initialTranslateMetroInverse() {
        // Chains the cars end to end: with widths 300 and 320, the cars start at 40000, 40300 and
        // 40620; previous equals current so the first interpolation does not jump.
        float width = 0;
        for (int i = 0; i < getInverseMetroImagePath().length; i++) {
            xInverse[i] = (i == 0 ? X_START_METRO_INVERSE : xInverse[i - 1] + width);
            pxInverse[i] = xInverse[i];
            width = metroInverseLayer[i].width();
            metroInverseLayer[i].setTranslation(xInverse[i], AbstractMetroGame.Y_CORRECTION + getYMetro()
                    - getInverseMetroYOffset());
            metroInversePreviewLayer[i].setTranslation(xInverse[i] * SCALE_PREVIEW,
                    AbstractMetroGame.Y_CORRECTION
                    + SMALL_TRAIN_PREVIEW_Y);
        }
    }

    /**
     * Cars move left by offset each step, except during a power cut; once the last car is below
     * minus (car count times width), every car is pushed right by getDistanceInterRames instead.
     */
    @Override
    public void updateMetroInverse(double offset, int width, boolean panneDeCourant) {
        for (int i = 0; i < metroInverseLayer.length; i++) {
            // The last car is tested and also shifted last, so the condition stays true for every
            // i in that call and the whole train wraps together; with 3 cars and width 1000 the
            // threshold is -3000.
            if (this.xInverse[this.xInverse.length - 1] < -getInverseMetroImagePath().length * width) {
                this.xInverse[i] += getDistanceInterRames();
                // Previous is set equal to the shifted x so the interpolation does not draw a
                // sweep across the screen.
                pxInverse[i] = this.xInverse[i];
            } else {
                pxInverse[i] = this.xInverse[i];
                // le métro inverse n'avance que hors panne de courant
                if (!panneDeCourant) {
                    this.xInverse[i] -= offset;
                }
            }
        }
    }

    @Override
    public void updateDoorsForTrainTranslation(float deltaX, float deltaY) {
        // DOORS
        for (int i = 0; i < doorsX.length; i++) {
            doorsPreviousX[i] = doorsX[i];
            doorsX[i] += deltaX;
            doorsPreviousY[i] = doorsY[i];
            doorsY[i] += deltaY;
        }
        // These arrays exist only when initDoors found a background image, hence the null checks.
        if (doorBackgroundsX != null) {
            for (int i = 0; i < doorBackgroundsX.length; i++) {
                doorBackgroundsPreviousX[i] = doorBackgroundsX[i];
                doorBackgroundsX[i] += deltaX;
                doorBackgroundsPreviousY[i] = doorBackgroundsY[i];
                doorBackgroundsY[i] += deltaY;
            }
        }
        if (windowBackgroundsX != null) {
            for (int i = 0; i < windowBackgroundsX.length; i++) {
                windowBackgroundsPreviousX[i] = windowBackgroundsX[i];
                windowBackgroundsX[i] += deltaX;
                windowBackgroundsPreviousY[i] = windowBackgroundsY[i];
                windowBackgroundsY[i] += deltaY;
            }
        }
    }

    /**
     * Each passenger applies the same x delta as the body.
     */
    @Override
    public void updatePassagers(float deltaX) {
        if (passagers == null) {
            return;
        }

        for (final Passager passager : passagers) {
            passager.move(deltaX);
        }
    }

    @Override
    public void translateDoors(float alpha) {
        // i indexes doorsX and doorsY, which are parallel to doorLayers.
        int i = 0;
        for (final ImageLayer doorLayer : doorLayers) {
            final float x = (float) ((double) doorsX[i] * alpha + doorsPreviousX[i] * (1.0 - alpha));
            final float y = (float) ((double) doorsY[i] * alpha + doorsPreviousY[i] * (1.0 - alpha));
            doorLayer.setTranslation(x, AbstractMetroGame.Y_CORRECTION + y);
            i++;
        }
        i = 0;
        if (doorBackgroundLayers != null) {
            for (ImageLayer trainBackground : doorBackgroundLayers) {
                final float x = (float) ((double) doorBackgroundsX[i] * alpha + doorBackgroundsPreviousX[i] * (1.0 - alpha));
                final float y = (float) ((double) doorBackgroundsY[i] * alpha + doorBackgroundsPreviousY[i] * (1.0 - alpha));
                trainBackground.setTranslation(x, AbstractMetroGame.Y_CORRECTION + y);
                i++;
            }

        }
        i = 0;
        if (windowBackgroundLayers != null) {
            for (ImageLayer windowBackgroundLayer : windowBackgroundLayers) {
                final float x = (float) ((double) windowBackgroundsX[i] * alpha + windowBackgroundsPreviousX[i] * (1.0 - alpha));
                final float y = (float) ((double) windowBackgroundsY[i] * alpha + windowBackgroundsPreviousY[i] * (1.0 - alpha));
                windowBackgroundLayer.setTranslation(x, AbstractMetroGame.Y_CORRECTION + y);
                i++;
            }
        }
    }

    /**
     * Left edge of the body image is the front minus the image width, taking width 0 before the
     * image is set; before the first update the front is negative infinity.
     */
    @Override
    public float getXMetroImage() {
        return xMetroAvant - (metroImage != null ? metroImage.width() : 0);
    }

    protected abstract void setWheelsVisibility(boolean showWheelLayers);

    /**
     * Creates a hidden wheel layer on the root layer, placed at the metro y plus getDeltaYRoue.
     */
    protected ImageLayer initRoue(Image imageRoue, float xRoue, float depth) {
        final ImageLayer layerRoue = PlayN.graphics().createImageLayer(imageRoue);
        layerRoue.setDepth(depth);
        layerRoue.setTranslation(xRoue, AbstractMetroGame.Y_CORRECTION + getYMetro() + getDeltaYRoue());

        // The origin is moved by the wheel radius, so setTranslation places that point and rotate
        // in rotateWheel turns the layer about it.
        layerRoue.setOrigin(layerRoue.originX() + getRayonRoue(), layerRoue.originY() + getRayonRoue());

        PlayN.graphics().rootLayer().add(layerRoue);
        layerRoue.setVisible(false);

        return layerRoue;
    }

    protected void rotateWheel(float deltaX, float xRoue, ImageLayer layerRoue) {
        final Transform transform = layerRoue.transform();
        // deltaX is read as degrees, reduced mod 360 and turned into radians: deltaX 90 gives PI /
        // 2, applied to the layer's current transform.
        final float angle = 2 * (float) Math.PI * (deltaX % 360) / 360;
        transform.rotate(angle);
        // The translation is set again after rotating, so the wheel stays at its fixed x and y.
        layerRoue.setTranslation(xRoue, AbstractMetroGame.Y_CORRECTION + getYMetro() + getDeltaYRoue());
    }

    @Override
    public float getYQuai() {
        // Platform y is the wheel y (metro y plus getDeltaYRoue) minus the wheel radius.
        return getYMetro() + getDeltaYRoue() - getRayonRoue();
    }

    /**
     * Notch relative to neutral: 0 is neutral, positive notches go through the k1/k2 formula of
     * computeSpeed and the others through k3; gererManipulateur keeps it between
     * -getPositionNeutre() and getNombreDeCrans() - 1 - getPositionNeutre().
     */
    private int cranManipulateur = 0;
    private ImageLayer layerManipulateur;
    /**
     * y of all door leaves, set in initDoors to the metro y plus getDeltaYDoors.
     */
    private int doorY;
    /**
     * Pair j has its left leaf at index 2j and its right leaf at 2j + 1; doorsX, doorsY and their
     * previous arrays follow the same indexing.
     */
    private ImageLayer[] doorLayers;
    private ImageLayer[] doorBackgroundLayers;
    private ImageLayer[] windowBackgroundLayers;
    /**
     * initDoorStateAndPosition sets this to OPEN while the doors are being created.
     */
    private DoorState doorState = DoorState.CLOSE;

    /**
     * Time in whole seconds when closing began; leaves only move once more than getDureeSonnerie
     * seconds have passed.
     */
    private long bellStart;
    /**
     * 0 means no pause has occurred in the current closing, so at most one pause happens per
     * closing; manageDoorClosing resets it together with isInPause.
     */
    private long pauseStart;
    private boolean isInPause;

    private ImageLayer metroLayer;
    private ImageLayer metroPreviewLayer;
    private Image metroImage;
    private float xMetroImage;
    /**
     * Negative infinity marks that no update has run yet.
     */
    private float xMetroAvant = Float.NEGATIVE_INFINITY;
    protected Sound screechSound;
    private final Random random = new Random();
    private float yMetroImage;
    private float yPreviousMetroImage;
    private float xPreviousMetroImage;
    private float[] doorsX;
    private float[] doorsPreviousX;
    private float[] doorsY;
    private float[] doorsPreviousY;
    private float[] doorBackgroundsX;
    private float[] doorBackgroundsPreviousX;
    private float[] doorBackgroundsY;
    private float[] doorBackgroundsPreviousY;
    private float[] windowBackgroundsX;
    private float[] windowBackgroundsPreviousX;
    private float[] windowBackgroundsY;
    private float[] windowBackgroundsPreviousY;
    private float previousXMetroAvant = Float.NEGATIVE_INFINITY;

    @Override
    public int getCranManipulateur() {
        return cranManipulateur;
    }

    @Override
    public void setCranManipulateur(int cranManipulateur) {
        this.cranManipulateur = cranManipulateur;
    }

    /**
     * initImagesManipulateur must run first so getImageManipulateur(0) has an image; the layer is
     * placed at the neutral point plus the delta stored at index getPositionNeutre.
     */
    @Override
    public void initManipulateur(float depthTableauDeBord, GroupLayer rootLayer, AssetWatcher watcher) {
        initImagesManipulateur();
        setCranManipulateur(0);
        final Image imageManipulateur = getImageManipulateur(0);
        watcher.add(imageManipulateur);

        layerManipulateur = PlayN.graphics().createImageLayer(imageManipulateur);
        scaleLayerManipulateur(layerManipulateur);

        final float xManipulateur = getXManipulateurNeutre() + getManipulateurDeltaX()[getPositionNeutre()];
        final float yManipulateur = getYManipulateurNeutre() + getManipulateurDeltaY()[getPositionNeutre()];
        layerManipulateur.setTranslation(xManipulateur, AbstractMetroGame.Y_CORRECTION + yManipulateur);
        layerManipulateur.setVisible(false);
        PlayN.graphics().rootLayer().add(layerManipulateur);
        layerManipulateur.setDepth(depthTableauDeBord + 1);

    }

    /**
     * Adds the delta and clamps the notch: with 7 notches and neutral 3, the notch stays in -3..3
     * and its array index, notch + 3, in 0..6.
     */
    @Override
    public void gererManipulateur(int deltaCran) {

        cranManipulateur += deltaCran;
        if (cranManipulateur >= getNombreDeCrans() - getPositionNeutre()) {
            cranManipulateur = getNombreDeCrans() - 1 - getPositionNeutre();
        } else if (cranManipulateur < -getPositionNeutre()) {
            cranManipulateur = -getPositionNeutre();
        }

        int indexLayerManipulateur = cranManipulateur + getPositionNeutre();
        if (indexLayerManipulateur < 0) {
            indexLayerManipulateur = 0;
        } else if (indexLayerManipulateur >= getNombreDeCrans()) {
            indexLayerManipulateur = getNombreDeCrans() - 1;
        }
        // The image is looked up by the relative notch, while the position uses the array index.
        layerManipulateur.setImage(getImageManipulateur(cranManipulateur));

        final float xManipulateur = getXManipulateurNeutre() + getManipulateurDeltaX()[indexLayerManipulateur];
        final float yManipulateur = getYManipulateurNeutre() + getManipulateurDeltaY()[indexLayerManipulateur];
        layerManipulateur.setTranslation(xManipulateur, AbstractMetroGame.Y_CORRECTION + yManipulateur);

    }

    /**
     * Position Y du manipulateur
     */
    @Override
    public int getManipulateurOffsetY() {
        // Always 0.
        return 0;
    }

    @Override
    public float getXLineMap(AbstractMetroGame metro) {
        return 0;
    }

    @Override
    public float getXFirstStation(AbstractMetroGame metro) {
        // Always 21 in this class.
        return 21;
    }

    @Override
    public double computeSpeed(float delta, double previousSpeed, boolean panneDeCourant,
            boolean marcheArrierePossible) {

        // A train that cannot move gets speed 0 at once, whatever the notch.
        if (!canMove()) {
            return 0;
        }
        final double k1 = getK1();
        final double k2 = getK2();
        final double k3 = getK3();

        final int cranDuManipulateur = getCranManipulateur();

        double acceleration;
        if (cranDuManipulateur > 0) {
            // Traction falls with the square of speed: k1 2, k2 0.001, notch 3 and speed 40 give 6
            // - 1.6 = 4.4.
            acceleration = k1 * cranDuManipulateur - k2 * previousSpeed * previousSpeed;
        } else {
            acceleration = k3 * cranDuManipulateur;
        }

        // A t-on une panne de courant ?
        if (panneDeCourant) {
            // A power cut replaces the notch with the lowest one, -getPositionNeutre(), and
            // triples it.
            acceleration = 3 * k3 * -getPositionNeutre();
        }

        // Acceleration is scaled by delta / 1000: 4.4 with delta 100 adds 0.44 to the speed.
        double speed = previousSpeed + (acceleration * delta / 1000);
        final float maximumSpeed = getMaximumSpeed();
        if (speed > maximumSpeed) {
            speed = maximumSpeed;
        } else if (speed < 0) {
            // Negative speed survives only when reversing is allowed and there is no power cut; it
            // is then never below -9.
            if (!marcheArrierePossible || panneDeCourant) {
                speed = 0;
            }
        }

        if (speed < -9) {
            speed = -9;
        }

        return speed;
    }

    @Override
    public float computeDecorTranslation(float delta, double speed) {
        // speed 69 with delta 16 moves the scenery by 16.
        return (float) (speed * delta / 69);
    }

    protected abstract double getK1();

    protected abstract double getK2();

    protected abstract double getK3();

    protected abstract int getDeltaYDoors();

    @Override
    public DoorState getDoorState() {
        return doorState;
    }

    /**
     * Places every pair fully open, shifted left by the maximal translation: closed x 300, door
     * width 50 and translation 200 give the left leaf at 50 and the right leaf at 50 + 150 = 200,
     * the open positions used by manageLeftDoor and manageRightDoor; previous equals current so
     * nothing interpolates.
     */
    @Override
    public void initDoorStateAndPosition() {
        final int doorWidth = getDoorWidth();
        final int[] closedDoorsLeftX = getClosedDoorsLeftX();
        for (int i = 0; i < doorLayers.length; i += 2) {
            final ImageLayer doorLeftLayer = doorLayers[i];
            final ImageLayer doorRightLayer = doorLayers[i + 1];
            final int doorLeftXOpen = (int) -getMaximalTranslationForSpeed() + closedDoorsLeftX[i / 2]
                    - doorWidth;
            doorLeftLayer.setTranslation(doorLeftXOpen, AbstractMetroGame.Y_CORRECTION + doorY);

            final int doorRightXOpen = doorLeftXOpen + 3 * doorWidth;
            doorRightLayer.setTranslation(doorRightXOpen, AbstractMetroGame.Y_CORRECTION + doorY);

            doorsX[i] = doorLeftXOpen;
            doorsX[i + 1] = doorRightXOpen;
            doorsPreviousX[i] = doorLeftXOpen;
            doorsPreviousX[i + 1] = doorRightXOpen;
            doorsY[i] = doorY;
            doorsY[i + 1] = doorY;
            doorsPreviousY[i] = doorY;
            doorsPreviousY[i + 1] = doorY;
        }

        // Each background follows the left leaf of pair i, so the offset arrays need an entry per
        // pair.
        if (doorBackgroundLayers != null) {
            for (int i = 0; i < doorBackgroundLayers.length; i++) {
                final int correspondingDoorIndex = i * 2;
                doorBackgroundsX[i] = doorsX[correspondingDoorIndex]
                        + getOffsetXBackgroundDoorWrtLeftDoor()[i];
                doorBackgroundsPreviousX[i] = doorsX[correspondingDoorIndex]
                        + getOffsetXBackgroundDoorWrtLeftDoor()[i];
                doorBackgroundsY[i] = doorsY[correspondingDoorIndex] + getOffsetYBackgroundDoorWrtLeftDoor()[i];
                doorBackgroundsPreviousY[i] = doorsY[correspondingDoorIndex]
                        + getOffsetYBackgroundDoorWrtLeftDoor()[i];

            }

        }
        // Window i is tied to left leaf 2i, so there must be no more windows than door pairs.
        if (windowBackgroundLayers != null) {
            for (int i = 0; i < windowBackgroundLayers.length; i++) {
                final int correspondingDoorIndex = i * 2;
                windowBackgroundsX[i] = doorsX[correspondingDoorIndex]
                        + getOffsetXWindowWrtLeftDoor()[i];
                windowBackgroundsPreviousX[i] = doorsX[correspondingDoorIndex]
                        + getOffsetXWindowWrtLeftDoor()[i];
                windowBackgroundsY[i] = doorsY[correspondingDoorIndex] + getOffsetYWindowWrtLeftDoor()[i];
                windowBackgroundsPreviousY[i] = doorsY[correspondingDoorIndex]
                        + getOffsetYWindowWrtLeftDoor()[i];

            }
        }
        doorState = DoorState.OPEN;
    }

    protected abstract double getMaximalTranslationForSpeed();

    @Override
    public abstract int getDoorWidth();

    /**
     * Without a door background image, leaves go at depth + 2, in front of the body at depth + 1;
     * with one, leaves go at depth - 0.1, behind the body, and the backgrounds and windows at
     * depth - 0.2, behind the leaves.
     */
    @Override
    public void initDoors(int yMetro, float depth, AssetWatcher watcher) {
        // Charge les images des portes, puis crée les layers
        doorY = yMetro + getDeltaYDoors();
        final Image door1Image = getImageLeftDoor();
        watcher.add(door1Image);
        final Image door2Image = getImageRightDoor();
        watcher.add(door2Image);

        final int[] closedDoorsLeftX = getClosedDoorsLeftX();
        // Two leaves per closed x value.
        final int numberOfDoors = closedDoorsLeftX.length * 2;
        doorLayers = new ImageLayer[numberOfDoors];
        doorsX = new float[numberOfDoors];
        doorsPreviousX = new float[numberOfDoors];
        doorsY = new float[numberOfDoors];
        doorsPreviousY = new float[numberOfDoors];

        final Image backgroundDoorImage = getBackgroundDoorImage();
        if (backgroundDoorImage != null) {
            watcher.add(backgroundDoorImage);
            doorBackgroundLayers = new ImageLayer[(numberOfDoors / 2)];
            doorBackgroundsX = new float[numberOfDoors / 2];
            doorBackgroundsPreviousX = new float[numberOfDoors / 2];
            doorBackgroundsY = new float[numberOfDoors / 2];
            doorBackgroundsPreviousY = new float[numberOfDoors / 2];
        }

        for (int j = 0; j < closedDoorsLeftX.length; j++) {
            final int i = 2 * j;

            doorLayers[i] = PlayN.graphics().createImageLayer(door1Image);
            doorLayers[i + 1] = PlayN.graphics().createImageLayer(door2Image);
            doorLayers[i].setDepth(depth + (backgroundDoorImage == null ? 2 : -0.1f));
            doorLayers[i + 1].setDepth(depth + (backgroundDoorImage == null ? 2 : -0.1f));
            doorLayers[i].setVisible(false);
            doorLayers[i + 1].setVisible(false);
            PlayN.graphics().rootLayer().add(doorLayers[i]);
            PlayN.graphics().rootLayer().add(doorLayers[i + 1]);

            if (backgroundDoorImage != null) {
                doorBackgroundLayers[j] = PlayN.graphics().createImageLayer(
                        backgroundDoorImage);
                doorBackgroundLayers[j].setDepth(depth - .2f);
                doorBackgroundLayers[j].setVisible(false);
                PlayN.graphics().rootLayer().add(doorBackgroundLayers[j]);
            }
        }
        final Image windowBackgroundImage = getBackgroundWindowImage();
        if (windowBackgroundImage != null) {
            watcher.add(windowBackgroundImage);
            // The window count comes from the offset array, so a subclass that supplies a window
            // image must also supply these offsets.
            final int numberOfWindows = getOffsetXWindowWrtLeftDoor().length;
            windowBackgroundLayers = new ImageLayer[numberOfWindows];
            windowBackgroundsX = new float[numberOfWindows];
            windowBackgroundsPreviousX = new float[numberOfWindows];
            windowBackgroundsY = new float[numberOfWindows];
            windowBackgroundsPreviousY = new float[numberOfWindows];
            for (int w = 0; w < numberOfWindows; w++) {
                windowBackgroundLayers[w] = PlayN.graphics().createImageLayer(windowBackgroundImage);
                windowBackgroundLayers[w].setDepth(depth - .2f);
                windowBackgroundLayers[w].setVisible(false);
                PlayN.graphics().rootLayer().add(windowBackgroundLayers[w]);
            }
        }

        // Runs last, as it needs every array and layer created above.
        initDoorStateAndPosition();
    }

    public void updateDoorsForOpeningClosing() {
        final int[] closedDoorsLeftX = this.getClosedDoorsLeftX();
        for (int j = closedDoorsLeftX.length - 1; j >= 0; j--) {
            final int i = 2 * j;
            // Both leaves of pair j are computed from its closed left x plus the current image x,
            // so they track the moving body.
            manageLeftDoor(doorLayers[i], xMetroImage + closedDoorsLeftX[j], i);
            manageRightDoor(doorLayers[i + 1], xMetroImage + closedDoorsLeftX[j], i + 1);
        }
    }

    /**
     * Starts opening only from CLOSE, with overlap at least 0.5 and speed below
     * getMaximumSpeedForDoorOpening, playing the sound if given.
     */
    @Override
    public void manageDoorOpening(Sound sound, double speed, double matching) {
        // zone d'ouverture
        if (matching >= TAUX_MINIMAL_DE_RECOUVREMENT_DES_PORTES && speed < getMaximumSpeedForDoorOpening()
                && doorState == DoorState.CLOSE) {
            doorState = DoorState.OPENING;
            if (sound != null) {
                sound.play();
            }
        }
    }

    @Override
    public float getYLineMap() {
        return Y_LINE_MAP;
    }

    @Override
    public float getYFirstStation() {
        return Y_FIRST_STATION;
    }

    @Override
    public void manageDoorClosing(Sound sound) {
        // Tests the drawn translation of the first left leaf, not doorsX; closing starts only from
        // OPEN while that leaf is left of its closed x.
        final float tx = doorLayers[0].transform().tx();
        if (tx < getXMetroImage() + getClosedDoorsLeftX()[0] && doorState == DoorState.OPEN) {
            doorState = DoorState.CLOSING;
            if (sound != null) {
                sound.play();
            }
            bellStart = System.currentTimeMillis() / 1000;
        }
        // Pause state is cleared on every call, whether or not closing started.
        isInPause = false;
        pauseStart = 0;
    }

    protected Sound getDing(AbstractMetroGame metro) {
        return metro.getDing();
    }

    /**
     * Reads the first left leaf: at or past its closed x the state becomes CLOSE, with the ding
     * played only on the change; at or left of its open x, and not closing, it becomes OPEN;
     * otherwise the state is unchanged.
     */
    @Override
    public DoorState evaluateDoorState(AbstractMetroGame metro) {
        final float xImageMetro = getXMetroImage();
        final float openPosition = xImageMetro + getClosedDoorsLeftX()[0] - getDoorWidth();
        final float x = doorsX[0];
        if (x >= xImageMetro + getClosedDoorsLeftX()[0]) {
            if (!DoorState.CLOSE.equals(doorState) && getDing(metro) != null) {
                getDing(metro).play();
            }
            doorState = DoorState.CLOSE;
        } else if (x <= openPosition && doorState != DoorState.CLOSING) {
            doorState = DoorState.OPEN;
        }

        return doorState;
    }

    /**
     * Passengers can enter only with enough overlap; when OPEN they can, when CLOSE or OPENING
     * they cannot, and when CLOSING only while the first left leaf is more than half a door width
     * from closed.
     */
    @Override
    public boolean passengersCanEnter(AbstractMetroGame metro, double doorsMatching) {
        if (doorsMatching < TAUX_MINIMAL_DE_RECOUVREMENT_DES_PORTES) {
            return false;
        }

        if (DoorState.OPEN.equals(doorState)) {
            return true;
        }
        if (DoorState.CLOSE.equals(doorState) || DoorState.OPENING.equals(doorState)) {
            return false;
        }

        final float xImageMetro = getXMetroImage();
        // Closed x 300 and width 50 give 275, so x 270 allows entry and 280 does not;
        // getDoorWidth() / 2 is integer division, so width 51 gives 25.
        final float halfOpenPosition = xImageMetro + getClosedDoorsLeftX()[0] - getDoorWidth() / 2;
        final float x = doorsX[0];
        return x < halfOpenPosition;
    }

    @Override
    public long getBellStart() {
        return bellStart;
    }

    /**
     * Right leaf: open at the closed left x plus two widths and closed one width left of that,
     * where it meets the closed left leaf; closing moves it left after the bell delay unless
     * paused, opening moves it right, and both are clamped between the two positions.
     */
    private void manageRightDoor(ImageLayer doorLayer, float doorLeftX, int i) {

        final float previousTx = doorsX[i];
        final int doorWidth = getDoorWidth();
        final float openPosition = doorLeftX + 2 * doorWidth;
        final float closePosition = openPosition - doorWidth;

        float tx = previousTx;
        if (tx > closePosition && doorState == DoorState.CLOSING) {

            final long tempsEcoule = System.currentTimeMillis() / 1000 - bellStart;
            if (tempsEcoule > getDureeSonnerie()) {
                if (!isInPause) {
                    tx -= platformFactor * getVitessePorteFermeture();
                }
            }
        }
        if (tx < closePosition) {
            tx = closePosition;
        }

        if (tx < openPosition && doorState == DoorState.OPENING) {
            tx += platformFactor * getVitessePorteOuverture();
        }
        if (tx > openPosition) {
            tx = openPosition;
        }
        doorsX[i] = tx;
    }

    /**
     * Multiplies the per-step door speeds: 3 on a mobile device and 1 otherwise.
     */
    private final float platformFactor;

    private float[] xInverse;

    private float[] pxInverse;

    private ImageLayer[] metroInverseLayer;

    /**
     * Preview des métros inverses
     */
    private ImageLayer[] metroInversePreviewLayer;

    /**
     * Passengers on board; monter adds to it and descendre removes from it.
     */
    private final Collection<Passager> passagers = new ArrayList<Passager>();

    protected Collection<ImageLayer> roues = new ArrayList<>();

    /**
     * The factor is fixed once here, and subclasses register their possible passengers through
     * initPassagersPossibles.
     */
    protected AbstractTrain() {
        platformFactor = AbstractMetroGame.isMobileDevice() ? 3 : 1;
        initPassagersPossibles();
    }

    /**
     * Left leaf: open one width left of the closed x; closing moves it right, opening moves it
     * left, clamped between the two; returns true while it is not fully closed.
     */
    private boolean manageLeftDoor(ImageLayer doorLayer, float doorLeftX, int i) {
        final float previousTx = doorsX[i];
        final float openPosition = doorLeftX - getDoorWidth();
        final float closePosition = doorLeftX;

        float tx = previousTx;
        if (tx < closePosition && doorState == DoorState.CLOSING) {
            final long now = System.currentTimeMillis() / 1000;
            final long tempsEcoule = now - bellStart;
            if (tempsEcoule > getDureeSonnerie()) {

                if (!isInPause) {

                    final float ecartementPause = getEcartementPause();
                    // The pause is taken once per closing, when the remaining gap, closed x minus
                    // tx, is within one closing step of getEcartementPause.
                    if ((pauseStart == 0) && (Math.abs(closePosition - tx - ecartementPause) < getVitessePorteFermeture())) {
                        isInPause = true;
                        pauseStart = now;
                    }

                } else {
                    final long elapsedFromPause = now - pauseStart;
                    // Times are whole seconds, so the leaves stay still until more than
                    // getPauseTime seconds have passed; since pauseStart stays set, no second
                    // pause follows, and isInPause also holds the right leaves.
                    if (elapsedFromPause > getPauseTime()) {
                        isInPause = false;
                    }
                }

                if (!isInPause) {
                    tx += platformFactor * getVitessePorteFermeture();
                }
            }
        }
        if (tx > closePosition) {
            tx = closePosition;
        }

        if (tx > openPosition && doorState == DoorState.OPENING) {
            tx -= platformFactor * getVitessePorteOuverture();
        }
        if (tx < openPosition) {
            tx = openPosition;
        }
        doorsX[i] = tx;

        return (tx < closePosition);
    }

    /**
     * Default gap 0, so the pause triggers within one step of closing fully.
     */
    protected float getEcartementPause() {
        return 0;
    }

    /**
     * Default pause time; the pause still lasts until the seconds count changes, because elapsed
     * must exceed 0.
     */
    protected float getPauseTime() {
        return 0;
    }

    @Override
    public boolean isSparkPossible() {
        return false;
    }

    @Override
    public float sparkX() {
        return 0;
    }

    @Override
    public float sparkY() {
        return 0;
    }

    @Override
    public void monter(Passager passager) {
        // The passenger is added here and then told which train it boarded.
        passagers.add(passager);
        passager.monter(this);
    }

    public float getClosestLeftDoor(float x) {
        int closest = 0;
        final int[] closedDoorsLeftX = getClosedDoorsLeftX();
        float minDistance = Float.POSITIVE_INFINITY;
        for (int i = 0; i < closedDoorsLeftX.length; i++) {
            // Each pair is measured at closed left x plus one width, where the two closed leaves
            // meet; ties keep the lower index.
            final float distance = Math.abs(xMetroImage + closedDoorsLeftX[i] + getDoorWidth() - x);
            if (distance < minDistance) {
                minDistance = distance;
                closest = i;
            }
        }
        // With image x 0, closed x values 100 and 400, width 50 and x 300, distances 150 and 150
        // keep pair 0 and return 100.
        return xMetroImage + closedDoorsLeftX[closest];
    }

    @Override
    public void fadingMontee() {
        if (passagers == null) {
            return;
        }

        for (final Passager passager : passagers) {
            passager.fadingMontee();
        }
    }

    /**
     * Set by preparerDescente and cleared by descendre, so one preparation allows one exit round.
     */
    private boolean vontDescendre;

    @Override
    public void preparerDescente() {
        this.vontDescendre = true;
    }

    @Override
    public Collection<Passager> descendre(Random random, boolean forcer) {

        // Stays null, not an empty list, when neither a prepared exit nor forcer is set.
        Collection<Passager> descendus = null;
        if (vontDescendre || forcer) {
            this.vontDescendre = false;
            descendus = new ArrayList<Passager>();
            final Iterator<Passager> iterator = passagers.iterator();
            while (iterator.hasNext()) {
                // A number is drawn for every passenger even when forced; values 0 to 29 let a
                // passenger off, a 30 percent chance.
                final int descente = random.nextInt(100);
                if (forcer || descente < POURCENTAGE_CHANCE_DESCENDRE) {
                    final Passager passager = iterator.next();
                    passager.descendre();
                    descendus.add(passager);
                    // Removing through the iterator keeps the iteration valid while the collection
                    // shrinks.
                    iterator.remove();
                } else {
                    iterator.next();
                }
            }
        }
        return descendus;
    }

    protected void addPassagersPossibles(Passager... passagers) {
        passagersPossibles.addAll(Arrays.asList(passagers));
    }

    @Override
    public Collection<Passager> getPassagersPossibles() {
        // Returns the live collection, so callers see later additions.
        return passagersPossibles;
    }

    @Override
    public float getXLayerPositionDuTexte() {
        return X_LAYER_POSITION_DU_TEXTE;
    }

    @Override
    public float getYLayerPositionDuTexte() {
        return Y_LAYER_POSITION_DU_TEXTE;
    }

    @Override
    public float getXLimitation() {
        return X_LIMITATION;
    }

    @Override
    public float getYLimitation() {
        return Y_LIMITATION;
    }

    @Override
    public float getXFeuRouge() {
        return X_FEU_ROUGE;
    }

    @Override
    public float getYFeuRouge() {
        return Y_FEU_ROUGE;
    }

    /**
     * Same array as getManipulateurDeltaY.
     */
    @Override
    public int[] getCranDeltaY() {
        return getManipulateurDeltaY();
    }

    /**
     * The hooks below create the sounds; the public getters call each one once and cache the
     * result.
     */
    protected abstract Sound getClosingDoorSoundInternal();

    protected abstract Sound getOpeningDoorSoundInternal();

    protected abstract Sound getStartingSoundInternal();

    protected abstract Sound getAcceleratingSoundInternal();

    protected abstract Sound getBrakingSoundInternal();

    protected abstract Sound getStoppingSoundInternal();

    protected abstract Sound getConstantBelow40SoundInternal();

    protected abstract Sound getConstantBelow60SoundInternal();

    protected abstract Sound getConstantBelow80SoundInternal();

    protected abstract Sound getConstant80SoundInternal();

    protected abstract Sound getInverseMetroSoundInternal();

    protected abstract Sound getAmbianceSoundInternal();

    /**
     * No spark sound by default.
     */
    protected Sound getSparkSoundInternal() {
        return null;
    }

    @Override
    public Sound getClosingDoorSound() {
        // If the hook returns null the field stays null and the hook is called again on the next
        // call.
        if (closingDoorSound == null) {
            closingDoorSound = getClosingDoorSoundInternal();
        }
        return closingDoorSound;
    }

    @Override
    public Sound getOpeningDoorSound() {
        if (openingDoorSound == null) {
            openingDoorSound = getOpeningDoorSoundInternal();
        }
        return openingDoorSound;
    }

    @Override
    public Sound getStartingSound() {
        if (startingSound == null) {
            startingSound = getStartingSoundInternal();
        }
        return startingSound;
    }

    @Override
    public Sound getAcceleratingSound() {
        if (acceleratingSound == null) {
            acceleratingSound = getAcceleratingSoundInternal();
        }
        return acceleratingSound;
    }

    @Override
    public Sound getBrakingSound() {
        if (brakingSound == null) {
            brakingSound = getBrakingSoundInternal();
        }
        return brakingSound;
    }

    @Override
    public Sound getStoppingSound() {
        if (stoppingSound == null) {
            stoppingSound = getStoppingSoundInternal();
        }
        return stoppingSound;
    }

    @Override
    public Sound getConstantBelow40Sound() {
        if (constantBelow40Sound == null) {
            constantBelow40Sound = getConstantBelow40SoundInternal();
        }
        return constantBelow40Sound;
    }

    @Override
    public Sound getConstantBelow60Sound() {
        if (constantBelow60Sound == null) {
            constantBelow60Sound = getConstantBelow60SoundInternal();
        }
        return constantBelow60Sound;
    }

    @Override
    public Sound getConstantBelow80Sound() {
        if (constantBelow80Sound == null) {
            constantBelow80Sound = getConstantBelow80SoundInternal();
        }
        return constantBelow80Sound;
    }

    @Override
    public Sound getConstant80Sound() {
        if (constant80Sound == null) {
            constant80Sound = getConstant80SoundInternal();
        }
        return constant80Sound;
    }

    @Override
    public Sound getInverseMetroSound() {
        if (inverseMetroSound == null) {
            inverseMetroSound = getInverseMetroSoundInternal();
        }
        return inverseMetroSound;
    }

    @Override
    public Sound getAmbianceSound() {
        if (ambianceSound == null) {
            ambianceSound = getAmbianceSoundInternal();
        }
        return ambianceSound;
    }

    @Override
    public Sound getSparkSound() {
        if (sparkSound == null) {
            sparkSound = getSparkSoundInternal();
        }
        return sparkSound;
    }

    /**
     * Default speed limit below which manageDoorOpening may start opening.
     */
    protected double getMaximumSpeedForDoorOpening() {
        return 100;
    }

    /**
     * When false, computeSpeed always returns 0.
     */
    protected boolean canMove() {
        return true;
    }

    @Override
    public double getTauxMinimalDeRecouvrementDesPortes() {
        return TAUX_MINIMAL_DE_RECOUVREMENT_DES_PORTES;
    }

    @Override
    public boolean peutReculer() {
        return false;
    }

    /**
     * Speed below which updateTrainTranslationAndDoors never applies suspension vibration.
     */
    protected double gerVibrationThreshold() {
        return VIBRATION_SPEED_THRESHOLD;
    }

    @Override
    public float getScalePassagers() {
        return 1;
    }

    /**
     * null means no door backgrounds: initDoors then creates none and places the leaves in front
     * of the body.
     */
    protected Image getBackgroundDoorImage() {
        return null;
    }

    /**
     * Must hold one entry per window when getBackgroundWindowImage is not null; its length sets
     * the window count.
     */
    protected int[] getOffsetXWindowWrtLeftDoor() {
        return null;
    }

    protected int[] getOffsetYWindowWrtLeftDoor() {
        return null;
    }

    protected Image getBackgroundWindowImage() {
        return null;
    }

    /**
     * Indexed per door pair; needed with at least one entry per pair when getBackgroundDoorImage
     * is not null.
     */
    protected int[] getOffsetXBackgroundDoorWrtLeftDoor() {
        return null;
    }

    protected int[] getOffsetYBackgroundDoorWrtLeftDoor() {
        return null;
    }

    @Override
    public boolean hasBackgroundImages() {
        // Only the door background counts here; a window background alone gives false.
        return getBackgroundDoorImage() != null;
    }
}
