/*
 * Holds four int targets and two int arrays that start empty, not null.
 */
package app.game.scene;

public class ButtonState {
    public int reverseTarget, seatTarget, tenTarget, twentyTarget;
    public int[] playable = new int[0];
    public int[] seatChoices = new int[0];
}
