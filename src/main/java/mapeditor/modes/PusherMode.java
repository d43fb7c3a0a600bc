package mapeditor.modes;

import camera.Camera;

import utils.Screen;

/**
 * Places a camera pusher at curPos, with the distances stepped as in AttractorMode.
 */
public class PusherMode extends AttractorMode {

    @Override
    public Screen handleClick(Camera c) {
        c.getPushers_().add(new Camera.Pusher(curPos, near, far));
        return null;
    }
}
