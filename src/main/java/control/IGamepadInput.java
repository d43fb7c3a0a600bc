/*
 * Reports which gamepad buttons are held, as read by MobileControl.input through IActionResolver.
 */
package control;

/**
 * Gamepad input state
 * 
 */
public interface IGamepadInput {
    public boolean getUp(); 
    public boolean getDown(); 
    public boolean getLeft(); 
    public boolean getRight(); 
    public boolean getJump(); 
    public boolean getShoot(); 
    
    public boolean getMinimap();  
    public boolean getPause(); 
}
