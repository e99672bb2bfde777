/*
 * Plain holder pairing a timestamp with an array of names.
 */
package app.game.scene;

public class Payload
{
	public long timestamp;
	public String[] names;
}
