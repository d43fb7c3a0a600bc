/*
 * Each frame, input reads up to two touch points, controller keys, the keyboard and an optional
 * gamepad. It ORs them into per-frame flags and passes those flags to the Control setters. It then
 * opens the minimap, fast-forward mode or the pause menu. draw renders the on-screen buttons from
 * the same flags and enabled states, so it shows the state from the latest input call.
 */
package control;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import script.ScriptManager;

import servicelocator.SL;

import utils.DrawUtils;
import utils.IActionResolver;
import utils.TextureLoader;

/**
 * Touch control for mobile devices. Also reads keyboard and gamepad input.
 */
public class MobileControl extends Control {
	private final TextureRegion buttonLeft, buttonRight, buttonA, buttonB, buttonMinimap, buttonMenu,
			buttonFF, buttonPressedBG;
	
	/**
	 * Width in pixels of each touch zone along the screen edges, and of each drawn button column.
	 */
	private final float buttonSize;
	
	private boolean left = false;
	private boolean right = false;
	private boolean actionA = false;
	private boolean actionB = false;
	private boolean openMinimap = false;
	private boolean openMenu = false;
	/**
	 * These keep their value across frames so the minimap and menu open on release, not on every
	 * frame a button is held.
	 */
	private boolean openMinimapPressed = false, openMinimapPressedGamepad = false, openMenuPressed = false;
	/**
	 * Cached in input and read by draw to choose the icon in the top-right corner.
	 */
	private boolean ffEnabled = false;
	
	public MobileControl(float buttonSize) {
		this.buttonSize = buttonSize;
		
		buttonLeft = TextureLoader.loadPacked("entities", "mobileButtonLeft");
		buttonRight = TextureLoader.loadPacked("entities", "mobileButtonRight");
		buttonA = TextureLoader.loadPacked("entities", "mobileButtonA");
		buttonB = TextureLoader.loadPacked("entities", "mobileButtonB");
		buttonMinimap = TextureLoader.loadPacked("entities", "mobileButtonMinimap");
		buttonMenu = TextureLoader.loadPacked("entities", "mobileButtonMenu");
		buttonFF = TextureLoader.loadPacked("entities", "mobileButtonFF");
		buttonPressedBG = TextureLoader.loadPacked("entities",
				"mobileButtonPressedBG");
    }

	public void input(IActionResolver ar) {
		// Reset every frame, so a flag is true only if some source reports it in this call.
		openMenu = false;
		openMinimap = false;
		actionB = false;
		actionA = false;
        right = false;
        left = false;
        
        ffEnabled = SL.get(ScriptManager.class).isFFAllowed();
        
         for(int i = 0; i < 2; i++) {
            if (Gdx.input.isTouched(i)) {
                int x = Gdx.input.getX(i);
                int y = Gdx.input.getY(i);
                // Touch y counts down from the top, so this is the lower half. With width 800 and
                // buttonSize 100, x 50 is left, 150 right, 750 A, 650 B, and 400 hits nothing.
                if (y > Gdx.graphics.getHeight() / 2.0f) {
                    if (x <= buttonSize) {
                        left = true; 
                    } else if (x <= buttonSize * 2) {
                        right = true; 
                    } else if (x >= Gdx.graphics.getWidth() - buttonSize) {
                        actionA = true; 
                    } else if (x >= Gdx.graphics.getWidth() - buttonSize * 2) {
                        actionB = true; 
                    }
                } else {
                   // In the upper half the right corner only records a minimap press and the left
                   // corner a menu press; the action fires later, on release.
                   if (x >= Gdx.graphics.getWidth() - buttonSize) {
                        openMinimapPressed = true;
                    } else if (x <= buttonSize) {
                        openMenuPressed = true;
                    } 
                }
            }
        }
        
        // Fires only once the screen is no longer touched, then clears the pending press so it
        // opens once.
        if (openMinimapPressed && !Gdx.input.isTouched()) {
        	openMinimap = true;
        	openMinimapPressed = false;
        }
        if (openMenuPressed && !Gdx.input.isTouched()) {
        	openMenu = true;
        	openMenuPressed = false;
        }
        
        /* Controller buttons */
        if (Gdx.input.isKeyPressed(Input.Keys.DPAD_CENTER)) {
            actionA = true; 
        }
        if (Gdx.input.isKeyPressed(Input.Keys.BUTTON_X)) {
            actionB = true; 
        }
        // When both arrow keys are held, left wins and right stays false.
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            left = true; 
        } else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            right = true; 
        }
        if (Gdx.input.isKeyPressed(Input.Keys.BUTTON_SELECT)) {
            openMinimap = true; 
        }
        if (Gdx.input.isKeyPressed(Input.Keys.BUTTON_MODE)) {
            openMenu = true; 
        }
        
        
        /* Keyboard */
        if (Gdx.input.isKeyPressed(Input.Keys.SPACE) || Gdx.input.isKeyPressed(Input.Keys.UP) || Gdx.input.isKeyPressed(Input.Keys.X)) {
            actionA = true; 
        }
        
        if (Gdx.input.isKeyPressed(Input.Keys.Y) || Gdx.input.isKeyPressed(Input.Keys.Z) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
            actionB = true; 
        }
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            left = true; 
        } else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            right = true; 
        }
        if (Gdx.input.isKeyPressed(Input.Keys.TAB)) {
            openMinimap = true; 
        }
        
        IGamepadInput gamepadInput = ar.getGamepadInput();
        if (gamepadInput != null) {
        	if (gamepadInput.getJump()) {
        		actionA = true;
        	}
        	if (gamepadInput.getShoot()) {
        		actionB = true;
        	}
        	if (gamepadInput.getLeft()) {
        		left = true;
        	}
        	if (gamepadInput.getRight()) {
        		right = true;
        	}
        	if (gamepadInput.getPause()) {
        		openMenu = true;
        	}
        	/* Open the minimap once the gamepad button is released */
        	if (gamepadInput.getMinimap()) {
        		openMinimapPressedGamepad = true;
        	} else if (openMinimapPressedGamepad) {
            	openMinimap = true;
            	openMinimapPressedGamepad = false;
            }
        }
        
        /* DONE WITH INPUT */ 
        setRight(right);
        setLeft(left);
        setActionA(actionA);
        setActionB(actionB);

        /* Minimap and pause menu */

        if (openMinimap) {
        	// While fast-forward is allowed, the minimap button enters fast-forward instead;
        	// isMinimapEnabled is checked only on the minimap path.
        	if (ffEnabled) {
        		/* Enter fast forward mode */
        		SL.get(ScriptManager.class).enterFFMode();
        	} else {
        		if (isMinimapEnabled()) {
        			openMinimap();
        		}
        	}
        }
        
        if (openMenu) {
        	openPauseMenu();
        }
        
	}
	
	public void draw(SpriteBatch sb, Camera camera, boolean showBottom) {
        // Coordinates are centred on the screen, so the left edge is minus half the width; these
        // halves use integer division.
        float leftEdge = -Gdx.graphics.getWidth()/2;
        float rightEdge = Gdx.graphics.getWidth()/2;
        float bottom = -Gdx.graphics.getHeight()/2;
        float top = Gdx.graphics.getHeight()/2;
        float offsetX = buttonSize / 2.0f;
        
        // The icon never draws wider than its texture region, while the pressed highlight fills
        // the whole buttonSize column and a quarter of the screen height.
        final float drawnButtonSize = Math.min(buttonSize, buttonLeft.getRegionWidth());
        final float bgHeight = Gdx.graphics.getHeight() / 4;

        if (showBottom) {
	        if (isLeftEnabled()) {
		        if (left) {
		        	DrawUtils.drawStretched(sb, buttonPressedBG, leftEdge,
		        			bottom, buttonSize, bgHeight);
		        }
		        // Icons sit 20 pixels above the bottom, centred in their columns. With buttonSize
		        // 100, the left icon is centred 50 in from the left edge and the right icon 150
		        // in; the right side is mirrored, matching the touch zones in input.
		        DrawUtils.drawStretched(sb, buttonLeft, leftEdge + offsetX - drawnButtonSize/2.0f, 20.0f + bottom, drawnButtonSize);
	        }
	        if (isRightEnabled()) {
		        if (right) {
		        	DrawUtils.drawStretched(sb, buttonPressedBG, leftEdge + 2.0f * offsetX, bottom,
		        			buttonSize, bgHeight);
		        }
		        DrawUtils.drawStretched(sb, buttonRight, 3.0f * offsetX + leftEdge - drawnButtonSize/2.0f, 20.0f + bottom, drawnButtonSize);
	        }
	        if (isActionAEnabled()) {
		        if (actionA) {
		        	DrawUtils.drawStretched(sb, buttonPressedBG, rightEdge - buttonSize, bottom, buttonSize, bgHeight);
		        }
		        DrawUtils.drawStretched(sb, buttonA, rightEdge - offsetX - drawnButtonSize/2.0f, 20.0f + bottom, drawnButtonSize);
	        }
	        if (isActionBEnabled()) {
		        if (actionB) {
		        	DrawUtils.drawStretched(sb, buttonPressedBG, rightEdge - buttonSize * 2.0f, bottom, buttonSize, bgHeight);
		        }
		        DrawUtils.drawStretched(sb, buttonB, rightEdge - 3.0f * offsetX - drawnButtonSize/2.0f, 20.0f + bottom, drawnButtonSize);
	        }
        }
        
        // The top-right slot shows the fast-forward icon when it is allowed, otherwise the minimap
        // icon if the minimap is enabled, matching how input routes that corner.
        if (ffEnabled) {
        	DrawUtils.drawStretched(sb, buttonFF, rightEdge-drawnButtonSize - 20.0f, top-20.0f-drawnButtonSize, drawnButtonSize);
        } else if (isMinimapEnabled()) {
        	DrawUtils.drawStretched(sb, buttonMinimap, rightEdge-drawnButtonSize - 20.0f, top-20.0f-drawnButtonSize, drawnButtonSize);
        }
        // The menu icon is drawn in the top-left corner regardless of showBottom or any enabled
        // flag.
        DrawUtils.drawStretched(sb, buttonMenu, 20.0f + leftEdge, top-20.0f-drawnButtonSize, drawnButtonSize);
	}
}
