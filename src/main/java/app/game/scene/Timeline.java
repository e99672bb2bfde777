/*
 * Stores received game states by integer key; getCurrent returns the one at currentKey, or null.
 */
package app.game.scene;

import android.util.SparseArray;

public class Timeline {

	public SparseArray<ActionMessage> entries = new SparseArray<ActionMessage>();
	public int count;
	public int held;
	public int currentKey;
	public ActionMessage getCurrent()
	{
		return entries.get(currentKey);
	}
}
