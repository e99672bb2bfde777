package app.game.scene;

import app.layout.LayoutData;

import java.util.Random;
import java.util.Vector;

public class GameState {
	
	public static final int[] specialValues = {3, 4, 9, 10, 11, 12};
	public static final int[] fallbackValues = {7, -1, 6, 4};
	
	public static final int lookupValue(int index)
	{
		return LayoutData.rankCodes[index % 13];
	}
	
	public static int findSpecial(int value)
	{
		int rank = value % 13;
		int result = -1;
		for(int i=0;i<specialValues.length;i++)
		{
			if(rank == specialValues[i])
			{
				result = rank;
				break;
			}
		}
		return result;
	}
	
	public final void assignColor(int value,Move move)
	{
		int special = findSpecial(value);
		int colIndex;
		if(special == 4)
		{
			Vector<Integer> available = new Vector<Integer>();
			for(int i=0;i<4;i++)
			{
				boolean taken = isTaken(i);
				if(!taken && turnIndex != i)
				{
					available.add(i);
				}
			}
			int index = random.nextInt(available.size());
			int direction = available.get(index);
			colIndex = Move.ROTATIONS[direction];
		}
		else if(special == 11 || special == 9)
		{
			int rank = lookupValue(value);
			boolean inRange = score + rank <= 99;
			colIndex = inRange ? fallbackValues[2] : fallbackValues[0];
		}
		else
		{
			return;
		}
		move.colIndex = colIndex;
	}
	
	public final int checkLimit(int value)
	{
		int rank = lookupValue(value);
		if(score + rank > 99)
		{
			return fallbackValues[0];
		}
		else if(score - rank < 0)
		{
			return fallbackValues[2];
		}
		else
		{
			return fallbackValues[1];
		}
	}
	
	public int pickSingleSpecial(int[] values)
	{
		int result = -1;
		int count = 0;
		for(int i=0;i<values.length;i++)
		{
			if(values[i] == 1 
			|| values[i] == 2
			|| values[i] == 3)
			{
				count++;
			}
		}
		if(count < 2)
		{
			for(int i=0;i<values.length;i++)
			{
				if(values[i] == 1 
				|| values[i] == 2
				|| values[i] == 3)
				{
					result = values[i];
					break;
				}
			}
		}
		return result;
	}

	public Vector<Integer> collectPlayable(int direction)
	{
		Vector<Integer> result = new Vector<Integer>();
		for(int i=0;i<lists[direction].size();i++)
		{
			int value = lists[direction].get(i);
			int rank = value % 13;
			int special = findSpecial(value);
			boolean add = special != -1;
			if(!add && rank + score + 1 <= 99)
			{
				add = true;
			}
			if(add)
			{
				result.add(value);
			}
		}
		return result;
	}

	public int[] maskOccupied(int startPos)
	{
		int[] positions = {1, 2, 3, 4};
		int index = startPos + 1;
		for(int i=0;i<3;i++)
		{
			if(index > 3)
			{
				index = 0;
			}
			if(isTaken(index))
			{ 
				positions[i] = -1;
			}
			index++;
		}
		return positions;
	}
	
	public boolean isTaken(int direction)
	{
		boolean result = false;
		for(int i=0;i<taken.size();i++)
		{
			if(taken.get(i) == direction)
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	public void skipTaken()
	{
		advanceIndex();
		for(int i=0;i<3;i++)
		{
			if(!isTaken(turnIndex))
			{
				break;
			}
			advanceIndex();
		}
	}

	public final void advanceIndex()
	{
		if(clockwise)
		{
			turnIndex++;
			if(turnIndex > 3)
			{
				turnIndex = 0;
			}
		}
		else
		{
			turnIndex--;
			if(turnIndex < 0)
			{
				turnIndex = 3;
			}
		}
	}

	public int turnIndex;
	public int moves;
	public int score;
	public boolean clockwise;
	public ButtonState rule;
	public Random random = new Random();
	public Vector<Integer> pool;
	public Vector<Integer>[] lists;
	public Vector<Integer> discards;
	public Vector<Integer> taken;
	public Vector<Move> items;
	public Move current;

	public void shuffle()
	{
		int size = pool.size();
		for(int i=0;i<size;i++)
		{
			int j = random.nextInt(size);
			int tmp = pool.get(i);
			pool.set(i,pool.get(j));
			pool.set(j, tmp);
		}
	}
}
