/*
 * Pointer listener whose initLayer and four pointer callbacks all have empty bodies, so
 * registering it changes no state and draws nothing.
 */
package metro.lib;

import playn.core.Image;
import playn.core.Pointer;

public class Button implements Pointer.Listener {

    public void initLayer(Image baseImage) {
    }

    @Override
    public void onPointerStart(Pointer.Event event) {
    }

    @Override
    public void onPointerEnd(Pointer.Event event) {
    }

    @Override
    public void onPointerDrag(Pointer.Event event) {
    }

    @Override
    public void onPointerCancel(Pointer.Event event) {
    }
}
