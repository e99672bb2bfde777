/*
 * Holds the table state for a four-seat card game whose score is kept within 0 to 99, plus helpers
 * that decide plays. turn walks seats 0 to 3 in the clockwise direction, skipping seats listed in
 * order. A card's rank is its value modulo 13.
 */
package app.game.scene;

import app.layout.LayoutData;

import java.util.Random;
import java.util.Vector;

public class GameState {
	
	public static final int[] specialRanks = {3, 4, 9, 10, 11, 12};
	public static final int[] plusMinusChoices = {7, -1, 6, 4};
	
	public static final int pointsOf(int index)
	{
		return LayoutData.cardPoints[index % 13];
	}
	
	public static int kindOf(int value)
	{
		int rank = value % 13;
		int result = -1;
		for(int i=0;i<specialRanks.length;i++)
		{
			if(rank == specialRanks[i])
			{
				result = rank;
				break;
			}
		}
		return result;
	}
	
	public final void chooseTarget(int value,Move move)
	{
		int special = kindOf(value);
		int target;
		// Rank 4 picks a random seat that is still in and is not the current turn, mapped through
		// Move.ROTATIONS. At least one such seat must exist, since nextInt(0) throws.
		if(special == 4)
		{
			Vector<Integer> available = new Vector<Integer>();
			for(int i=0;i<4;i++)
			{
				boolean taken = isOut(i);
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
			int rank = pointsOf(value);
			// Example: score 95 and a 10-point card give 105, past 99, so target becomes 7 instead
			// of 6.
			boolean inRange = score + rank <= 99;
			target = inRange ? plusMinusChoices[2] : plusMinusChoices[0];
		}
		else
		{
			return;
		}
		move.target = target;
	}
	
	public final int plusMinusTarget(int value)
	{
		int rank = pointsOf(value);
		// Example: score 5 with a 10-point card gives 15, within 99, but 5-10 is below 0, so 6 is
		// returned.
		if(score + rank > 99)
		{
			return plusMinusChoices[0];
		}
		else if(score - rank < 0)
		{
			return plusMinusChoices[2];
		}
		else
		{
			return plusMinusChoices[1];
		}
	}
	
	public int singleSeatChoice(int[] values)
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
		// Returns a value only when exactly one entry is 1, 2 or 3; none or several give -1.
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

	public Vector<Integer> playableCards(int seat)
	{
		Vector<Integer> result = new Vector<Integer>();
		for(int i=0;i<hands[seat].size();i++)
		{
			int value = hands[seat].get(i);
			int rank = value % 13;
			int special = kindOf(value);
			boolean add = special != -1;
			// Non-special cards use their rank, not pointsOf, in this limit. Example: score 95 and
			// rank 5 give 101, so the card is left out.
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

	public int[] seatChoices(int startPos)
	{
		int[] positions = {1, 2, 3, 4};
		int index = startPos + 1;
		// Checks the three seats after startPos, wrapping past 3; an out seat's slot becomes -1,
		// and the fourth slot always stays 4.
		for(int i=0;i<3;i++)
		{
			if(index > 3)
			{
				index = 0;
			}
			if(isOut(index))
			{ 
				positions[i] = -1;
			}
			index++;
		}
		return positions;
	}
	
	public boolean isOut(int seat)
	{
		boolean result = false;
		for(int i=0;i<order.size();i++)
		{
			if(order.get(i) == seat)
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	public void advanceTurn()
	{
		stepTurn();
		// Skips out seats at most three more times, so with every seat out it stops after four
		// steps.
		for(int i=0;i<3;i++)
		{
			if(!isOut(turn))
			{
				break;
			}
			stepTurn();
		}
	}

	public final void stepTurn()
	{
		if(clockwise)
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
	public boolean clockwise;
	public ButtonState options;
	public Random random = new Random();
	public Vector<Integer> stock;
	public Vector<Integer>[] hands;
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
