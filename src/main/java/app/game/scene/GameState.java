package app.game.scene;

import app.layout.LayoutData;

import java.util.Random;
import java.util.Vector;

public class GameState {
	
	public static final int[] specialValues = {3, 4, 9, 10, 11, 12};
	public static final int[] fallbackValues = {7, -1, 6, 4};
	
	public static final int rankOf(int index)
	{
		return LayoutData.cardPoints[index % 13];
	}
	
	public static int kindOf(int value)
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
	
	public final void fillMove(int value,Move move)
	{
		int special = kindOf(value);
		int target;
		if(special == 4)
		{
			Vector<Integer> available = new Vector<Integer>();
			for(int i=0;i<4;i++)
			{
				boolean taken = isActive(i);
				if(!taken && turn != i)
				{
					available.add(i);
				}
			}
			int index = random.nextInt(available.size());
			int direction = available.get(index);
			target = Move.ROTATIONS[direction];
		}
		else if(special == 11 || special == 9)
		{
			int rank = rankOf(value);
			boolean inRange = score + rank <= 99;
			target = inRange ? fallbackValues[2] : fallbackValues[0];
		}
		else
		{
			return;
		}
		move.target = target;
	}
	
	public final int targetIndex(int value)
	{
		int rank = rankOf(value);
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
	
	public int countFaceUp(int[] values)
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

	public Vector<Integer> pileCards(int direction)
	{
		Vector<Integer> result = new Vector<Integer>();
		for(int i=0;i<piles[direction].size();i++)
		{
			int value = piles[direction].get(i);
			int rank = value % 13;
			int special = kindOf(value);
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

	public int[] faceFlags(int startPos)
	{
		int[] positions = {1, 2, 3, 4};
		int index = startPos + 1;
		for(int i=0;i<3;i++)
		{
			if(index > 3)
			{
				index = 0;
			}
			if(isActive(index))
			{ 
				positions[i] = -1;
			}
			index++;
		}
		return positions;
	}
	
	public boolean isActive(int direction)
	{
		boolean result = false;
		for(int i=0;i<order.size();i++)
		{
			if(order.get(i) == direction)
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	public void advanceTurn()
	{
		advanceIndex();
		for(int i=0;i<3;i++)
		{
			if(!isActive(turn))
			{
				break;
			}
			advanceIndex();
		}
	}

	public final void advanceIndex()
	{
		if(flipped)
		{
			turn++;
			if(turn > 3)
			{
				turn = 0;
			}
		}
		else
		{
			turn--;
			if(turn < 0)
			{
				turn = 3;
			}
		}
	}

	public int turn;
	public int target;
	public int score;
	public boolean flipped;
	public ButtonState buttons;
	public Random random = new Random();
	public Vector<Integer> stock;
	public Vector<Integer>[] piles;
	public Vector<Integer> discard;
	public Vector<Integer> order;
	public Vector<Move> moves;
	public Move lastMove;

	public void shuffle()
	{
		int size = stock.size();
		for(int i=0;i<size;i++)
		{
			int j = i + random.nextInt(size - i);
			int tmp = stock.get(i);
			stock.set(i,stock.get(j));
			stock.set(j, tmp);
		}
	}
}
