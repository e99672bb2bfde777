/*
 * Holds a target, card and seat, plus a fixed table 0 to 3.
 */
package app.game.scene;

public class Move {
    public static final int[] ROTATIONS = {0,1,2,3};

    public int target, card, seat;
}
