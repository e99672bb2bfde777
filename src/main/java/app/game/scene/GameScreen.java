/*
 * Runs a four-seat card game on the host device. refresh() steps a phase machine through dealing,
 * turns, card effects, seats going out, ranking and leaving. onTouch feeds seat 0 from the screen,
 * and onRequest feeds remote players' join, move and leave messages. Each played card goes through
 * commitMove, and the MOVING phase applies its effect a few refreshes later before startTurn sets
 * up the next seat. GameState holds cards, turn, score and direction, while seats records who sits
 * where and what each hand shows. broadcastState and sendState send each remote player the table
 * rotated so their own seat comes first.
 */
package app.game.scene;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.layout.LayoutData;
import app.discovery.EventListener;
import app.discovery.Link;
import app.discovery.Message2;
import app.discovery.PlayerInfo;
import ui.base.BaseScene;
import ui.base.Button;
import ui.base.Speed;
import core.util.card.CardUtils;
import game.ui.sprite.ActionBarView;
import game.ui.sprite.AnimationView;
import game.ui.sprite.CardView;
import game.ui.sprite.Counter;
import game.ui.sprite.DeckView;
import game.ui.sprite.DialogView;
import game.ui.sprite.FoundationView;
import game.ui.sprite.MenuButtonView;
import game.ui.sprite.PileView;
import com.game.core.GameBean;

import java.util.Collections;
import java.util.Vector;

public class GameScreen extends BaseScene
		implements EventListener {
	/**
	 * One view per opponent seat; updateSeatViews reads seats[i + 1] for each, so there can be no
	 * more views than seats 1..3.
	 */
	public FoundationView[] seatViews;
	public AnimationView fader;
	public DialogView dialog;
	/**
	 * Floating copy of the hand card being dragged or held for target picking; its frame, target
	 * and savedState carry the pending move until commitMove or resetDrag.
	 */
	public CardView dragCard;
	public CardView deck;
	/**
	 * Shows the move just committed; MOVING hides it again once the move's effect is applied.
	 */
	public CardView lastMoveCard;
	public ActionBarView rankingBar;
	/**
	 * Card views per seat, index 0 being the local hand; layoutHand clears and rebuilds a seat's
	 * list on every call.
	 */
	public Vector<CardView>[] handViews;
	/**
	 * Rebuilt by layoutPlayedCards from gameState.moves, which keeps one move per seat.
	 */
	public Vector<CardView> playedCards;
	public PileView[] seatBadges;
	public PileView skipButton;
	public DeckView backdrop;
	
	public Button dropArea;
	public Counter scoreView;
	public MenuButtonView againButton;
	public GameState gameState;
	public ChoiceState standings;
	/**
	 * Seat table in host order 0..3; seatType 1 marks a human and 2 a computer, and cards holds
	 * what other players see of that hand.
	 */
	public Row[] seats;
	
	/**
	 * The same SparseArray as link.clients (assigned in enter), so a player added by onRequest
	 * appears here at once, keyed by player id.
	 */
	public SparseArray<PlayerInfo> playerInfos;
	public Link link;
	
	/**
	 * Step counter of the DEALING animation, also the number of cards shown per hand at that step.
	 */
	public int dealCount;
	/**
	 * Refresh counters used as short delays: outTicks for SEAT_OUT, leaveTicks for LEAVING,
	 * waitTicks for MOVING; each phase acts once its counter reaches 5.
	 */
	public int outTicks;
	public int leaveTicks;
	/**
	 * 1 while a hand card is being dragged in OWN_TURN, else 0; MOVE and UP events do nothing
	 * unless it is 1.
	 */
	public int dragging;
	public int waitTicks;
	
	/**
	 * Values of the inherited phase field that refresh, onTouch and onRequest switch on; OWN_TURN
	 * waits for touch input, REMOTE_TURN for a move message, and COMPUTER_TURN picks a move on the
	 * next refresh.
	 */
	private static final int NEW_ROUND = 0;
	private static final int OWN_TURN = 1;
	private static final int DEALING = 2;
	private static final int MOVING = 3;
	private static final int PICKING = 4;
	private static final int COMPUTER_TURN = 5;
	private static final int SEAT_OUT = 6;
	private static final int ROUND_OVER = 7;
	private static final int RANKING = 8;
	private static final int REMOTE_TURN = 9;
	private static final int LEAVING = 10;
	private static final int CLOSING = 11;
	
	/**
	 * Removes the card from hands[move.seat] (first matching id only) and records the move.
	 * Discard, draw, score and turn are left to the MOVING phase, and resetting waitTicks here
	 * starts that phase's delay.
	 */
	public final void commitMove(Move move) {
		int id = move.card;
		int target = move.target;
		GameState state = this.gameState;
		int seat = move.seat;
		for(int i = 0; i < state.hands[seat].size(); i++) {
			if(state.hands[seat].get(i).intValue() == id) {
				state.hands[seat].remove(i);
				break;
			}
		}
		this.gameState.lastMove = move;
		this.gameState.target = target;
		
		// refreshSeats must run before refreshCards, because other seats' card views are built
		// from Row.cards, which only refreshSeats recomputes.
		this.refreshSeats();
		this.updateSeatViews();
		this.refreshCards();
		this.lastMoveCard.load(move);
		this.dragCard.setState(0);
		// Mode 3 reaches clients as phase 6.
		this.broadcastState(3);
		this.waitTicks = 0;
	}
	
	/**
	 * Builds the options for the seat on turn and picks the phase that waits for its move:
	 * OWN_TURN for a human at seat 0, REMOTE_TURN for another human, COMPUTER_TURN for a computer,
	 * or SEAT_OUT at once for a human with no playable card.
	 */
	public final void startTurn() {
		GameState state = this.gameState;
		int turn = state.turn;
		// A fresh ButtonState each turn, so no target from the previous turn carries over.
		state.options = new ButtonState();
		Vector<Integer> cards = state.playableCards(turn);
		state.options.playable = CardUtils.toIntArray(cards);
		if(state.clockwise) {
			state.options.reverseTarget = 9;
		} else {
			state.options.reverseTarget = 8;
		}
		
		int[] choices = state.seatChoices(turn);
		state.options.seatChoices = choices;
		// singleSeatChoice yields -1 when no single seat applies, which makes onTouch open the
		// picker for a kind-4 card.
		state.options.seatTarget = state.singleSeatChoice(choices);
		// Targets for kinds 9 and 11; a -1 here likewise sends the card to the picker with
		// plusMinusChoices.
		state.options.tenTarget = state.plusMinusTarget(9);
		state.options.twentyTarget = state.plusMinusTarget(11);
		this.refreshSeats();
		this.refreshCards();
		int[] playable = this.gameState.options.playable;
		// 1 marks a human seat, 2 a computer seat
		if(seats[turn].seatType == 1) {
			if(playable.length == 0) {
				// A human seat with no playable card goes out; broadcast mode 6 reaches clients as
				// phase 5.
				this.markSeatOut(this.gameState.turn);
				this.broadcastState(6);
				this.phase = SEAT_OUT;
			} else {
				this.broadcastState(1);
				// Only seat 0 is played by touch here; onTouch accepts only the cards set to state
				// 6 in this loop.
				if(turn == 0) {
					for(int i = 0; i < this.handViews[0].size(); i++) {
						CardView view = this.handViews[0].get(i);
						for(int j = 0; j < playable.length; j++) {
							if(playable[j] == view.frame) {
								view.setState(6);
								view.posY = 500;
								break;
							}
						}
					}
					this.phase = OWN_TURN;
				} else {
					// Another human seat: nothing happens until onRequest accepts a type-5 message
					// from that player.
					this.phase = REMOTE_TURN;
				}
			}
		} else if(seats[turn].seatType == 2) {
			// The skip button is enabled only when seat 0 is out and every other human seat is out
			// too.
			boolean all = false;
			if(this.gameState.isOut(0)) {
				int i = 1;
				while(true) {
					if(i >= 4) {
						all = true;
						break;
					}
					if((seats[i].seatType == 1) 
							&& (!this.gameState.isOut(i))) {
						break;
					}
					i++;
				}
			}
			if(all) {
				// Once enabled, a tap on the skip button in onTouch jumps straight to RANKING.
				this.skipButton.setState(6);
			}
			this.broadcastState(1);
			// A computer seat with no playable card is put out in refresh, not here.
			this.phase = COMPUTER_TURN;
		}
		
		this.updateSeatViews();
	}
	
	/**
	 * Hides the touched hand card and moves its frame onto dragCard, keeping the card's state in
	 * savedState so resetDrag can restore it if the drop misses. The drag card is placed at the
	 * touch point minus LayoutData.dragOffset, the same offset ACTION_MOVE applies.
	 */
	public final void startDrag(CardView view, int x, int y) {
		this.dragCard.savedState = view.state;
		view.setState(0);
		CardView drag = this.dragCard;
		drag.frame = view.frame;
		int[] loc = LayoutData.dragOffset;
		drag.posX = x - loc[0];
		drag.posY = y - loc[1];
	}
	
	/**
	 * Marks the seat whose turn it is and refreshes names and colours from joined players; seats
	 * with no player revert to computer.
	 */
	public final void refreshSeats() {
		for(int i = 0; i < this.seats.length; i++) {
			Row info = this.seats[i];
			if(i == this.gameState.turn) {
				info.hasTurn = true;
			} else {
				info.hasTurn = false;
			}
			int playerId = info.playerId;
			PlayerInfo player = this.playerInfos.get(playerId);
			// A player id missing from link.clients, including a computer seat's id, turns the
			// seat into a computer seat on each call.
			if(player == null) {
				this.resetSeat(i);
			} else {
				String name = player.name;
				int color = player.color;
				this.seats[i].playerId = playerId;
				this.seats[i].color = color;
				this.seats[i].name = name;
				this.seats[i].seatType = 1;
			}
			
			GameState state = this.gameState;
			Vector<Integer> cards = state.hands[i];
			int count = cards.size();
			int[] values = new int[count];
			// Hands of out seats are shown face up; others reveal only their card count.
			if(state.isOut(i)) {
				values = CardUtils.toIntArray(cards);
			} else {
				// -53 marks a card shown face down
				for(int j = 0; j < count; j++) {
					values[j] = -53;
				}
			}
			info.cards = values;
		}
	}
	
	@Override
	public void onRequest(Message2 message, int playerId) {
		int type = message.protocol;
		// Unknown players may only join (type 1); a joiner during NEW_ROUND gets no reply, while one
		// arriving mid-game is sent the current view.
		if(this.link.clients.get(playerId) != null) {
			if(type != 1) {
				if(type != 5) {
					if(type == 2) {
						// The leaving player's seat becomes a computer seat; if the turn was
						// waiting for that player, the computer logic takes it on the next
						// refresh.
						int index = this.findSeat(playerId);
						if(index != -1) {
							this.resetSeat(index);
						}
						if(index == this.gameState.turn && this.phase == REMOTE_TURN) {
							this.phase = COMPUTER_TURN;
						}
						this.link.clients.remove(playerId);
						this.link.peers.remove(playerId);
						this.link.pendingRequests.remove(playerId);
						this.updateSeatViews();
					}
					return;
				}
				int index = this.findSeat(playerId);
				Move move = message.move;
				int cardId = move.card;
				boolean auth = false;
				// A move counts only from the seat on turn and only for a card in the playable
				// list built for the current turn.
				if(index != -1 && index == this.gameState.turn) {
					int[] movable = this.gameState.options.playable;
					for(int i = 0; i < movable.length; i++) {
						if(movable[i] == cardId) {
							auth = true;
							break;
						}
					}
				}
				if(auth) {
					move.seat = index;
					int target = move.target;
					// rotate a seat target from the sender's view to the table's
					if(target == 0 || target == 1 || target == 3 || target == 2) {
						// Example: a sender at seat 2 choosing target 1 in their view steps 1 → 2
						// → 3, table seat 3; buildLastMove applies the reverse rotation.
						for(int i = 0; i < index; i++) {
							target++;
							if(target > 3) {
								target = 0;
							}
						}
					}
					move.target = target;
					this.commitMove(move);
					this.phase = MOVING;
					return;
				}
			}
		} else {
			if(type != 1) {
				return;
			}
			// The joiner is only stored here; seats are handed out during NEW_ROUND seating.
			PlayerInfo player = new PlayerInfo();
			player.key = playerId;
			player.color = message.value;
			player.name = message.text;
			this.link.clients.put(playerId, player);
			if(this.phase == NEW_ROUND) {
				return;
			}
		}
		this.sendState(playerId);
	}
	
	public GameScreen(GameBean bean) {
		super(bean);
	}
	
	@Override
	public void enter() {
		int[][] positions = LayoutData.seatBadgePositions;
		int[][] viewPositions = LayoutData.seatViewPositions;
		this.link = this.bean.link;
		this.playerInfos = this.link.clients;
		this.link.listener = this;
		this.backdrop = new DeckView(this.bean);
		this.backdrop.setState(1);
		this.seatViews = new FoundationView[viewPositions.length];
		for(int i = 0; i < this.seatViews.length; i++) {
			FoundationView view = new FoundationView(this.bean);
			this.seatViews[i] = view;
			view.setPosition(viewPositions[i]);
		}
		this.deck = new CardView(this.bean);
		this.deck.setPosition(LayoutData.deckPosition);
		
		// Four hand lists, one per seat, filled by layoutHand.
		this.handViews = new Vector[4];
		for(int i = 0; i < this.handViews.length; i++) {
			this.handViews[i] = new Vector<>();
		}
		this.scoreView = new Counter(this.bean);
		this.scoreView.setState(1);
		this.scoreView.setPosition(LayoutData.scorePosition);
		this.scoreView.setValue(0);
		
		this.gameState = new GameState();
		this.playedCards = new Vector<>();
		this.dragCard = new CardView(this.bean);
		
		this.dropArea = new Button(this.bean);
		this.dropArea.setBounds(LayoutData.tableBounds); 
		
		this.lastMoveCard = new CardView(this.bean);
		this.seatBadges = new PileView[positions.length];
		for(int i = 0; i < this.seatBadges.length; i++) {
			this.seatBadges[i] = new PileView(this.bean);
			this.seatBadges[i].setPosition(positions[i]);
		}
		this.rankingBar = new ActionBarView(this.bean);
		this.rankingBar.setPosition(LayoutData.rankingPosition);
		this.againButton = new MenuButtonView(this.bean);
		this.againButton.setPosition(LayoutData.againPosition);
		this.againButton.setBounds(LayoutData.againBounds);
		this.skipButton = new PileView(this.bean);
		this.skipButton.setBounds(LayoutData.skipBounds);
		this.skipButton.setPosition(LayoutData.skipPosition);
		// Seat rows start empty; NEW_ROUND fills name, player id and type.
		this.seats = new Row[4];
		for(int i = 0; i < this.seats.length; i++) {
			this.seats[i] = new Row();
		}
		this.dialog = new DialogView(this.bean);
		this.dialog.setPosition(LayoutData.dialogPosition);
		this.standings = new ChoiceState();
		this.fader = new AnimationView(this.bean);
		this.fader.setState(3);
	}
	
	@Override
	public void onBack() {
		// Back does nothing once leaving has started; onDialogResult starts leaving on a result of
		// id 8.
		if(this.phase != LEAVING && this.phase != CLOSING) {
			this.bean.uiHandler.sendEmptyMessage(8);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Paint order is stacking order: backdrop first, the dragged card above the hands, and the
		// fader last so a fade covers everything.
		this.backdrop.drawIcon(canvas);
		for(FoundationView view: this.seatViews) {
			view.draw(canvas);
		}
		
		this.deck.draw(canvas);
		
		for(int i = 0; i < this.playedCards.size(); i++) {
			this.playedCards.get(i).draw(canvas);
		}
		
		for(int i = 0; i < this.handViews.length; i++) {
			for(int j = 0; j < this.handViews[i].size(); j++) {
				this.handViews[i].get(j).draw(canvas);
			}
		}
		
		this.scoreView.draw(canvas);
		for(PileView view: this.seatBadges) {
			view.drawIcon(canvas);
		}
		
		this.lastMoveCard.draw(canvas);
		this.dragCard.draw(canvas);
		this.skipButton.drawIcon(canvas);
		this.rankingBar.draw(canvas);
		this.againButton.draw(canvas);
		this.dialog.drawScene(canvas);
		this.fader.draw(canvas);
	}
	
	@Override
	public void onTouch(float fx, float fy, MotionEvent event) {
		// Only seat 0 is played here. DOWN starts a drag or a target pick in OWN_TURN, chooses a
		// target in PICKING, or restarts after ROUND_OVER. MOVE follows the finger, and UP commits
		// the drag when released over the table.
		int[] position = LayoutData.pickerPosition;
		int x = (int) fx;
		int y = (int) fy;
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// The skip button is checked before the phase, so it works in any phase while its
			// state is 6.
			if(this.skipButton.contains(x, y) && 
					(this.skipButton.state == 6)) {
				this.phase = RANKING;
				return;
			}
			if(this.phase == OWN_TURN) {
				for(int i = this.handViews[0].size() - 1; i >= 0; i--) {
					CardView view = this.handViews[0].get(i);
					// Only raised cards (state 6) are playable; scanning from the top card
					// first picks the card drawn over others.
					if(view.contains(x, y) && (view.state == 6)) {
						ButtonState options = this.gameState.options;
						int cardId = view.frame;
						// kindOf decides how the card is played: 3 uses reverseTarget, 4 targets a
						// seat, 9 and 11 add or subtract, and 10, 12 and -1 are dragged without
						// choosing a target; any other kind stays in the hand.
						int kind = GameState.kindOf(cardId);
						int value = GameState.pointsOf(cardId);
						// Score preview on the drag card; replaced with a negated value below when
						// the target is 7.
						this.dragCard.setScore(value);
						if(kind == 3) {
							this.startDrag(view, x, y);
							this.dragCard.target = options.reverseTarget;
							this.dragCard.setState(9);
						} else if(kind == 10) {
							this.startDrag(view, x, y);
							this.dragCard.setState(7);
						} else if(kind == 4) {
							// A seatTarget of -1 means there is no automatic target, so the card
							// is held at the picker position for the player to tap a target.
							if(options.seatTarget == -1) {
								// no target yet: let the player pick one
								this.dragCard.savedState = view.state;
								view.setState(0);
								this.dragCard.frame = cardId;
								this.dragCard.setPosition(position);
								this.dragCard.showChoices(options.seatChoices);
								this.dragCard.setState(10);
								this.phase = PICKING;
								return;
							}
							this.startDrag(view, x, y);
							this.dragCard.target = options.seatTarget;
							this.dragCard.setState(11);
						} else if(kind == 9 || kind == 11) {
							int target;
							if(kind == 9) {
								target = options.tenTarget;
							} else if(kind == 11) {
								target = options.twentyTarget;
							} else {
								target = -1;
							}
							if(target == -1) {
								this.dragCard.savedState = view.state;
								view.setState(0);
								this.dragCard.frame = cardId;
								this.dragCard.setPosition(position);
								this.dragCard.showChoices(GameState.plusMinusChoices);
								this.dragCard.setState(10);
								this.phase = PICKING;
								return;
							}
							this.startDrag(view, x, y);
							// Targets 6 and 7 are the add and subtract choices, and MOVING applies
							// the same sign: a 10-point card with target 7 shows -10 and lowers
							// the score by 10.
							if(target == 6) {
								this.dragCard.setScore(value);
							} else if(target == 7) {
								this.dragCard.setScore(-value);
							}
							this.dragCard.target = target;
							this.dragCard.setState(8);
						} else if(kind == -1 || kind == 12) {
							this.startDrag(view, x, y);
							this.dragCard.setState(8);
						} else {
							return;
						}
						this.dragging = 1;
						return;
					}
				}
				return;
			}
			if(this.phase == PICKING) {
				// choiceAt returns the tapped choice; 4 and -1 both cancel, restoring the hand
				// card and returning to OWN_TURN.
				int target = this.dragCard.choiceAt(x, y);
				if(target != 4 && target != -1) {
					Move move = new Move();
					move.card = this.dragCard.frame;
					move.target = target;
					this.commitMove(move);
					this.phase = MOVING;
				} else {
					this.resetDrag();
					this.phase = OWN_TURN;
				}
			} else if(this.phase == ROUND_OVER && this.againButton.contains(x, y)) {
				this.phase = NEW_ROUND;
			}
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if(this.phase == OWN_TURN && this.dragging == 1) {
				CardView drag = this.dragCard;
				int[] loc = LayoutData.dragOffset;
				drag.posX = x - loc[0];
				drag.posY = y - loc[1];
			}
		} else if(event.getAction() == MotionEvent.ACTION_UP && this.phase == OWN_TURN && this.dragging == 1) {
			// A drag counts only when released over the table area; otherwise the card returns to
			// its original state.
			if(this.dropArea.contains(x, y)) {
				Move move = new Move();
				move.card = this.dragCard.frame;
				move.target = this.dragCard.target;
				this.commitMove(move);
				this.phase = MOVING;
			} else {
				this.resetDrag();
			}
			// Cleared after each release, so later MOVE events no longer move the card.
			this.dragging = 0;
		}
	}
	
	/**
	 * Gives the hidden hand card back its saved state; ids 0..51 appear once each in the deck, so
	 * the frame match finds that one card.
	 */
	public final void resetDrag() {
		for(int i = 0; i < this.handViews[0].size(); i++) {
			CardView view = this.handViews[0].get(i);
			if(view.frame == this.dragCard.frame) {
				view.setState(this.dragCard.savedState);
				break;
			}
		}
		this.dragCard.setState(0);
	}
	
	/**
	 * -1 marks a player without a seat, such as one who joined after seating; the rotating build
	 * helpers then view the table from seat 0.
	 */
	public final int findSeat(int playerId) {
		for(int i = 0; i < this.seats.length; i++) {
			if(this.seats[i].playerId == playerId) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void onDialogResult(int id) {
		// Id 8 starts leaving: the dialog goes to state 1, and a type-2 message (the type
		// onRequest treats as leaving) goes to all clients. The multicast server's handler then
		// gets message 3, and LEAVING counts down before the fade.
		if(id == 8) {
			this.dialog.setState(1);
			this.link.broadcast(CardUtils.createMessage(2));
			this.bean.multicastServer.handler.sendEmptyMessage(3);
			this.phase = LEAVING;
		}
	}
	
	@Override
	public void refresh() {
		if(this.phase == NEW_ROUND) {
			GameState state = this.gameState;
			// A new round rebuilds GameState with a random starting seat and direction and cards
			// 0..51 in the stock. Five rounds of one card per seat then leave 20 cards in hands
			// and 32 in the stock.
			state.lastMove = new Move();
			state.options = new ButtonState();
			state.stock = new Vector<>();
			state.hands = new Vector[4];
			state.turn = state.random.nextInt(4);
			state.score = 0;
			state.clockwise = state.random.nextBoolean();
			state.order = new Vector<>();
			for(int i = 0; i < state.hands.length; i++) {
				state.hands[i] = new Vector<>();
			}
			state.discard = new Vector<>();
			for(int i = 0; i < 52; i++) {
				state.stock.add(i);
			}
			state.moves = new Vector<>();
			state.shuffle();
			for(int i = 0; i < state.hands.length; i++) {
				state.hands[i].clear();
			}
			for(int round = 0; round < 5; round++) {
				for(int i = 0; i < state.hands.length; i++) {
					state.hands[i].add(state.stock.get(0));
					state.stock.remove(0);
				}
			}
			
			// Up to four client keys fill ids; unused slots stay 0 and are seated as computers
			// unless a client has key 0.
			int count = this.playerInfos.size();
			int[] ids = new int[4];
			if(count > 4) {
				count = 4;
			}
			for(int i = 0; i < count; i++) {
				ids[i] = this.playerInfos.valueAt(i).key;
			}
			// Four random swaps mix the ids between seats.
			for(int i = 0; i < 4; i++) {
				int other = state.random.nextInt(4);
				int swap = ids[i];
				ids[i] = ids[other];
				ids[other] = swap;
			}
			// player id 1 always takes seat 0
			int first = ids[0];
			ids[0] = 1;
			// Example: ids [3, 0, 1, 0] become [1, 0, 3, 0], so players 1 and 3 trade seats.
			for(int i = 1; i < 4; i++) {
				if(ids[i] == 1) {
					ids[i] = first;
					break;
				}
			}
			for(int i = 0; i < this.seats.length; i++) {
				int playerId = ids[i];
				PlayerInfo player = this.playerInfos.get(playerId);
				String name;
				int seatType;
				if(player == null) {
					name = LayoutData.aiName;
					seatType = 2;
				} else {
					name = player.name;
					seatType = 1;
				}
				this.seats[i].name = name;
				this.seats[i].playerId = playerId;
				this.seats[i].seatType = seatType;
				this.seats[i].hasTurn = false;
				this.seats[i].cards = new int[0];
			}
			this.updateSeatViews();
			for(int i = 0; i < this.seatBadges.length; i++) {
				this.seatBadges[i].setState(0);
			}
			for(int i = 0; i < this.seatViews.length; i++) {
				this.seatViews[i].hasTurn = false;
			}
			this.skipButton.setState(0);
			this.lastMoveCard.setState(0);
			this.rankingBar.setState(0);
			this.againButton.setState(0);
			// Mode 2 reaches every client as phase 2.
			this.broadcastState(2);
			this.scoreView.setValue(this.gameState.score);
			this.scoreView.clockwise = this.gameState.clockwise;
			// moves is empty here, so this clears the played cards left from the previous round.
			this.layoutPlayedCards();
			this.dealCount = 0;
			this.phase = DEALING;
			return;
		}
		if(this.phase == DEALING) {
			// Each DEALING call shows one more step: the deck count comes from dealStockCounts,
			// seat 0 shows its first dealCount cards, and the other seats show as many face-down
			// cards. Since dealCount indexes hands[0], dealStockCounts may hold at most six
			// entries for a five-card hand.
			if(this.dealCount < LayoutData.dealStockCounts.length) {
				this.deck.setScore(LayoutData.dealStockCounts[this.dealCount]);
				this.deck.setState(3);
				Vector<Integer>[] hands = this.gameState.hands;
				int index = this.dealCount;
				int[] cards = new int[index];
				for(int i = 0; i < index; i++) {
					cards[i] = hands[0].get(i);
				}
				this.layoutHand(cards, 0);
				// The same array is reused for the face-down cards, so seat 0 must be laid out
				// before it is overwritten.
				for(int i = 0; i < index; i++) {
					cards[i] = -53;
				}
				for(int i = 1; i < 4; i++) {
					this.layoutHand(cards, i);
				}
				this.dealCount++;
			} else {
				GameState state = this.gameState;
				for(int i = 0; i < state.hands.length; i++) {
					// Hands are sorted once dealing ends; cards drawn in MOVING are appended at
					// the end.
					Collections.sort(state.hands[i]);
				}
				this.startTurn();
			}
			return;
		}
		if(this.phase == OWN_TURN) {
			return;
		}
		
		if(this.phase == MOVING) {
			// commitMove resets waitTicks, so the effect is applied on the sixth refresh after the
			// move; the first five only count up.
			if(this.waitTicks == 5) {
				GameState state = this.gameState;
				int cardId = state.lastMove.card;
				int kind = GameState.kindOf(cardId);
				// Adding the played card to discard before the refill check means an empty stock
				// is refilled with at least this card, so the draw below has a card to take.
				state.discard.add(cardId);
				Move move = new Move();
				move.card = cardId;
				move.seat = state.turn;
				// One move per seat is kept; layoutPlayedCards shows it at that seat's position.
				for(int j = 0; j < state.moves.size(); j++) {
					if(state.moves.get(j).seat == state.turn) {
						state.moves.remove(j);
					}
				}
				state.moves.add(move);
				// refill the stock from the discards and the hands of players who are out
				if(state.stock.size() == 0) {
					for(int i = 0; i < state.discard.size(); i++) {
						state.stock.add(state.discard.get(i));
					}
					state.discard.clear();
					// Shown played cards are cleared with the discard, since those cards go back
					// into the stock.
					state.moves.clear();
					for(int i = 0; i < state.order.size(); i++) {
						int outSeat = state.order.get(i);
						for(int j = 0; j < state.hands[outSeat].size(); j++) {
							state.stock.add(state.hands[outSeat].get(j));
						}
						state.hands[outSeat].clear();
					}
					state.shuffle();
				}
				state.hands[state.turn].add(state.stock.get(0));
				state.stock.remove(0);
				// Kind 3 flips the direction and leaves the score alone, and 12 sets the score to
				// 99. Kinds 9 and 11 add or subtract by the chosen target 6 or 7, and any other
				// kind adds its points. Example: score 40 and a 10-point kind-9 card with target 7
				// gives 30.
				if(kind == 3) {
					state.clockwise = !state.clockwise;
				} else if(kind != 9 && kind != 11) {
					if(kind == 12) {
						state.score = 99;
					} else {
						state.score += GameState.pointsOf(cardId);
					}
				} else {
					if(state.target == 6) {
						state.score += GameState.pointsOf(cardId);
					} else if(state.target == 7) {
						state.score -= GameState.pointsOf(cardId);
					}
				}
				// Kind 4 passes the turn to the chosen seat 0..3 instead of the next seat; a
				// target outside that range keeps the turn where it is.
				if(kind == 4) {
					if(state.target == 0) {
						state.turn = 0;
					} else if(state.target == 1) {
						state.turn = 1;
					} else if(state.target == 2) {
						state.turn = 2;
					} else if(state.target == 3) {
						state.turn = 3;
					}
				} else {
					state.advanceTurn();
				}
				this.layoutPlayedCards();
				this.scoreView.setValue(this.gameState.score);
				this.scoreView.clockwise = this.gameState.clockwise;
				this.lastMoveCard.setState(0);
				this.refreshCards();
				this.deck.setScore(this.gameState.stock.size());
				this.startTurn();
			} else {
				this.waitTicks++;
			}
			return;
		}
		
		if(this.phase == COMPUTER_TURN) {
			GameState state = this.gameState;
			Vector<Integer> cards = state.playableCards(state.turn);
			
			int bestValue = 0;
			int bestIndex = -1;
			Move move = new Move();
			// The computer plays its highest-weighted card by rank from computerWeights; if no
			// weight is above 0 it plays a random card.
			for(int i = 0; i < cards.size(); i++) {
				int cardId = cards.get(i);
				// cardId % 13 gives the rank index into the weight table, e.g. card 27 uses
				// computerWeights[1]. bestIndex holds the card id, not its position, and a tie
				// keeps the first card found.
				int value = LayoutData.computerWeights[cardId % 13];
				if(value > bestValue) {
					bestIndex = cards.get(i);
					bestValue = value;
				}
			}
			// -2 means the computer has no card to play
			if(cards.size() == 0) {
				move.card = -2;
			} else if(bestIndex == -1) {
				int index = state.random.nextInt(cards.size());
				move.card = cards.get(index);
				// chooseTarget fills in the move's target for the chosen card.
				state.chooseTarget(move.card, move);
			} else {
				state.chooseTarget(bestIndex, move);
				move.card = bestIndex;
			}
			move.seat = this.gameState.turn;
			if(move.card == -2) {
				this.markSeatOut(move.seat);
				this.phase = SEAT_OUT;
			} else {
				this.commitMove(move);
				this.phase = MOVING;
			}
			return;
		}
		
		if(this.phase == SEAT_OUT) {
			// markSeatOut zeroes outTicks, so play resumes on the sixth refresh. With fewer than
			// three seats out the next seat plays, and the third seat going out ends the round at
			// RANKING.
			if(this.outTicks != 5) {
				this.outTicks++;
				return;
			}
			if(this.gameState.order.size() < 3) {
				this.gameState.advanceTurn();
				this.startTurn();
				return;
			}
			this.phase = RANKING;
			return;
		}
		if(this.phase == RANKING) {
			// seats still playing come first, then the seats in the order they went out
			Vector<Integer> ranking = new Vector<>();
			Vector<Integer> order = this.gameState.order;
			for(int i = 0; i < order.size(); i++) {
				ranking.add(order.get(i));
			}
			for(int seat = 0; seat < 4; seat++) {
				boolean found = false;
				for(int i = 0; i < order.size(); i++) {
					if(order.get(i).intValue() == seat) {
						found = true;
						break;
					}
				}
				if(!found) {
					ranking.add(0, seat);
				}
			}
			int[] seatTypes = new int[4];
			String[] names = new String[4];
			int ownPlace = 0;
			int index = 0;
			for(int i = 0; i < ranking.size(); i++) {
				int seat = ranking.get(i);
				Row row = this.seats[seat];
				seatTypes[index] = row.seatType;
				names[index] = row.name;
				if(seat == 0) {
					ownPlace = index;
				}
				index++;
			}
			ChoiceState choice = this.standings;
			choice.ownPlace = ownPlace;
			choice.names = names;
			choice.seatTypes = seatTypes;
			choice.seatOrder = ranking;
			this.rankingBar.setRanking(choice);
			this.rankingBar.setState(1);
			this.againButton.setState(10);
			// Mode 7 reaches clients as phase 9.
			this.broadcastState(7);
			EventLog stats = this.bean.saveData;
			stats.gamesPlayed++;
			// ownPlace is the local seat's place in the ranking, counted as its finishing
			// position.
			stats.placeCounts[this.standings.ownPlace]++;
			// stats.append receives the names in ranking order.
			stats.append(this.standings.names);
			this.phase = ROUND_OVER;
			return;
		}
		if(this.phase == LEAVING) {
			int ticks = this.leaveTicks;
			// Waits five refreshes after the leave message before starting the fade. CLOSING then
			// waits for the fader to reach state 2 before stopping the multicast server and the
			// link and setting bean.mode to 2.
			if(ticks < 5) {
				this.leaveTicks = ticks + 1;
				return;
			}
			this.fader.setState(1);
			this.phase = CLOSING;
			return;
		}
		if(this.phase == CLOSING) {
			if(this.fader.state == 2) {
				this.bean.multicastServer.stop();
				this.link.stop();
				this.bean.mode = 2;
			}
		}
	}
	
	/**
	 * Builds a fresh face-up view per recorded move at that seat's entry in
	 * LayoutData.playedCardPositions, using host seat numbers.
	 */
	public final void layoutPlayedCards() {
		Vector<Move> moves = this.gameState.moves;
		this.playedCards.clear();
		for(int i = 0; i < moves.size(); i++) {
			Move move = moves.get(i);
			CardView view = new CardView(this.bean);
			view.frame = move.card;
			view.setPosition(LayoutData.playedCardPositions[move.seat]);
			view.setState(1);
			this.playedCards.add(view);
		}
	}
	
	/**
	 * Sends each client a view rotated to that client's seat by queuing a type-4 message on the
	 * link. mode picks the phase sent: 2→2, 3→6, 6→5 and 7→9. Mode 1 sends 4 after the round, 3 to
	 * the player on turn and 1 to others, and other modes leave phase as ActionMessage created it.
	 */
	public final void broadcastState(int mode) {
		for(int i = 0; i < this.playerInfos.size(); i++) {
			int playerId = this.playerInfos.valueAt(i).key;
			int seat = this.findSeat(playerId);
			ActionMessage states = new ActionMessage();
			states.score = this.gameState.score;
			states.stockSize = this.gameState.stock.size();
			states.hand = this.buildHand(seat);
			states.clockwise = this.gameState.clockwise;
			states.seatsOut = this.buildSeatsOut(seat);
			// Seat -1 means a player without a seat, who gets the ranking without an own
			// place (ownPlace stays -1).
			states.ranking = this.buildRanking(seat);
			states.options = this.buildOptions(seat);
			states.lastMove = this.buildLastMove(seat);
			states.moves = this.buildMoves(seat);
			states.neighbors = this.buildNeighbors(seat);
			
			if(mode == 2) {
				states.phase = 2;
			} else if(mode == 1) {
				int turn = this.gameState.turn;
				if(this.phase == ROUND_OVER) {
					states.phase = 4;
				} else if(this.seats[turn].playerId == playerId) {
					states.phase = 3; 
				} else {
					states.phase = 1;
				}
			} else if(mode == 3) {
				states.phase = 6;
			} else if(mode == 6) {
				states.phase = 5;
			} else if(mode == 7) {
				states.phase = 9;
			}
			Message2 message = CardUtils.createMessage(4);
			message.players = this.link.clients;
			message.state = states;
			message.peerId = playerId;
			this.link.queueRequest(message);
		}
	}
	
	/**
	 * Entry i tells whether the seat i places after the viewer is out; for viewer seat 2, entries
	 * 0..3 describe seats 2, 3, 0, 1.
	 */
	public final boolean[] buildSeatsOut(int seat) {
		if(seat == -1) {
			seat = 0;
		}
		boolean[] seatsOut = new boolean[4];
		int activeSeat = seat;
		int i = 0;
		while(i < 4) {
			if(this.gameState.isOut(activeSeat)) {
				seatsOut[i] = true;
			}
			activeSeat++;
			if(activeSeat > 3) {
				activeSeat = 0;
			}
			i++;
		}
		return seatsOut;
	}
	
	/**
	 * The three seats after the viewer, wrapping past 3; viewer 2 gets seats 3, 0, 1. The Row
	 * objects themselves go into the array.
	 */
	public final Row[] buildNeighbors(int seat) {
		Row[] neighbors = new Row[3];
		if(seat == -1) {
			for(int i = 0; i < 3; i++) {
				neighbors[i] = this.seats[i + 1];
			}
		} else {
			int turn = seat;
			for(int i = 0; i < 3; i++) {
				turn++;
				if(turn >= this.seats.length) {
					turn = 0;
				}
				neighbors[i] = this.seats[turn];
			}
		}
		return neighbors;
	}
	
	/**
	 * Each move's seat is turned into the viewer's numbering, (seat - viewer) mod 4, by stepping
	 * down once per viewer seat. Example: viewer 1 sees seat 0 as 3 and seat 2 as 1.
	 */
	public final Move[] buildMoves(int seat) {
		if(seat == -1) {
			seat = 0;
		}
		Vector<Move> moves = this.gameState.moves;
		Move[] results = new Move[moves.size()];
		for(int i = 0; i < results.length; i++) {
			Move image = moves.get(i);
			results[i] = new Move();
			results[i].card = image.card;
			int index = image.seat;
			for(int j = 0; j < seat; j++) {
				index--;
				if(index < 0) {
					index = 3;
				}
			}
			results[i].seat = index;
		}
		return results;
	}
	
	/**
	 * Same rotation as buildMoves for both the mover and a seat target; targets outside 0..3
	 * pass through unchanged.
	 */
	public final Move buildLastMove(int seat) {
		if(seat == -1) {
			seat = 0;
		}
		Move move = this.gameState.lastMove;
		Move result = new Move();
		int movingIndex = move.seat;
		for(int j = 0; j < seat; j++) {
			movingIndex--;
			if(movingIndex < 0) {
				movingIndex = 3;
			}
		}
		int index = move.target;
		// Example: viewer 3 sees target seat 1 as 2 (1 → 0 → 3 → 2), undoing the rotation
		// onRequest applies to that player's moves.
		if(index == 0 || index == 1 || index == 3 || index == 2) {
			for(int j = 0; j < seat; j++) {
				index--;
				if(index < 0) {
					index = 3;
				}
			}
		}
		
		result.target = index;
		result.card = move.card;
		result.seat = movingIndex;
		return result;
	}
	
	/**
	 * Shares the names and seatTypes arrays of standings and finds the viewer's place in
	 * seatOrder; a seat not in the ranking, including -1, gets ownPlace -1.
	 */
	public final ChoiceState buildRanking(int seat) {
		ChoiceState choice = new ChoiceState();
		choice.names = this.standings.names;
		choice.seatTypes = this.standings.seatTypes;
		int index = -1;
		for(int i = 0; i < this.standings.seatOrder.size(); i++) {
			int rankedSeat = this.standings.seatOrder.get(i);
			if(seat == rankedSeat) {
				index = i;
				break;
			}
		}
		choice.ownPlace = index;
		return choice;
	}
	
	/**
	 * Playable cards and seat choices are computed for the viewer's seat. The reverse, ten and
	 * twenty targets are copied from the options of the seat on turn.
	 */
	public final ButtonState buildOptions(int seat) {
		ButtonState states;
		if(seat == -1) {
			seat = 0;
		}
		GameState state = this.gameState;
		states = state.options;
		ButtonState button = new ButtonState();
		int[] choices = state.seatChoices(seat);
		button.playable = CardUtils.toIntArray(state.playableCards(seat));
		button.seatChoices = choices;
		button.reverseTarget = states.reverseTarget;
		button.twentyTarget = states.twentyTarget;
		button.tenTarget = states.tenTarget;
		button.seatTarget = state.singleSeatChoice(choices);
		return button;
	}
	
	@Override
	public void onStartFailed(int failedId) {
	}

	@Override
	public void tick(long ms) {
		if(this.phase == OWN_TURN) {
			for(int i = 0; i < this.handViews[0].size(); i++) {
				CardView view = this.handViews[0].get(i);
				view.advanceGlow();
			}
		}
		this.dialog.rotate();
		this.fader.updateFade(ms);
	}

	public final int[] buildHand(int seat) {
		// A viewer without a seat gets seat 0's card count, all -53; a seated viewer gets its own
		// hand's ids.
		if(seat == -1) {
			int cards = this.gameState.hands[0].size();
			int[] result = new int[cards];
			for (int i = 0; i < result.length; ++i) {
				result[i] = -53;
			}
			return result;
		}
		return CardUtils.toIntArray(this.gameState.hands[seat]);
	}
	
	public final void sendState(int dest) {
		// Sends one player the same rotated view as broadcastState, from onRequest. The phase is
		// derived from the current phase and is 1 outside ROUND_OVER and REMOTE_TURN.
		int seat = this.findSeat(dest);
		ActionMessage states = new ActionMessage();
		states.score = this.gameState.score;
		states.stockSize = this.gameState.stock.size();
		states.hand = this.buildHand(seat);
		states.clockwise = this.gameState.clockwise;
		states.seatsOut = this.buildSeatsOut(seat);
		states.ranking = this.buildRanking(seat);
		states.options = this.buildOptions(seat);
		states.lastMove = this.buildLastMove(seat);
		states.moves = this.buildMoves(seat);
		states.neighbors = this.buildNeighbors(seat);
		
		if(this.phase == ROUND_OVER) {
			states.phase = 4; 
		} else if(this.phase == REMOTE_TURN) {
			int turn = this.gameState.turn;
			if(this.seats[turn].playerId == dest) {
				states.phase = 3;
			} else {
				states.phase = 1;
			}
		} else {
			states.phase = 1;
		}
		
		Message2 message = CardUtils.createMessage(4);
		message.players = this.link.clients;
		message.state = states;
		message.peerId = dest;
		this.link.queueRequest(message);
	}

	public final void markSeatOut(int index) {
		// Inserting at the front keeps order newest-out first, which RANKING reads; MOVING's
		// refill returns these seats' hands to the stock.
		this.outTicks = 0;
		this.gameState.order.add(0, index);
		this.seatBadges[index].setState(5);
		this.refreshCards();
	}
	
	public final void resetSeat(int index) {
		// Makes the seat a computer seat with id 0, colour -1 and the shared computer name; cards
		// and hasTurn are left as they were.
		this.seats[index].playerId = 0;
		this.seats[index].color = -1;
		this.seats[index].name = LayoutData.aiName;
		this.seats[index].seatType = 2;
	}
	
	/**
	 * Seat 0 uses its real cards; other seats use their shown cards, face down unless that seat is
	 * out.
	 */
	public final void refreshCards() {
		int index = 0;
		int[] cards = CardUtils.toIntArray(this.gameState.hands[index]);
		this.layoutHand(cards, index);
		for(int i = 1; i < this.seats.length; i++) {
			cards = this.seats[i].cards;
			this.layoutHand(cards, i);
		}
	}
	
	public final void layoutHand(int[] cards, int index) {
		// bounds holds x, y, the length to spread cards over, the largest gap allowed and the
		// layout kind. The gap is capped at bounds[3], and when capped the row is centred.
		// Example: length 400 with 5 cards gives gap 100; a cap of 60 gives gap 60 and offset (400
		// - 240) / 2 = 80.
		int gap;
		int offset;
		int[] bounds = LayoutData.handRects[index];
		if (cards.length > 1) {
			gap = bounds[2] / (cards.length - 1);
		} else {
			// With one card, the row is centred only if half the length exceeds the cap; otherwise
			// the card sits at x.
			gap = bounds[2] / 2;
		}
		if (gap > bounds[3]) {
			gap = bounds[3];
			offset = (bounds[2] - (cards.length - 1) * gap) / 2;
		} else {
			offset = 0;
		}
		this.handViews[index].clear();
		for(int i = 0; i < cards.length; i++) {
			CardView view = new CardView(this.bean);
			int cardId = cards[i];
			// bounds[4] selects the row layout: 1 own hand, 13 horizontal, 14 vertical
			if (bounds[4] == 1) {
				// Only the own hand gets touch bounds, which the contains checks in onTouch use.
				view.setBounds(LayoutData.cardBounds);
				view.posX = gap * i + (bounds[0] + offset);
				view.posY = bounds[1];
				view.frame = cardId;
				view.setState(1);
			} else if (bounds[4] == 13) {
				view.posX = gap * i + (bounds[0] + offset);
				view.posY = bounds[1];
				if (cardId == -53) {
					view.setState(13);
				} else {
					view.frame = cardId;
					view.setState(16);
				} 
			} else if (bounds[4] == 14) {
				view.posX = bounds[0];
				view.posY = gap * i + (bounds[1] + offset);
				if (cardId == -53) {
					view.setState(14);
				} else {
					view.frame = cardId;
					view.setState(15);
				}
			}
			this.handViews[index].add(view);
		}
	}
	
	/**
	 * Seat views cover only seats 1..3; seat 0 is the local hand.
	 */
	public final void updateSeatViews() {
		for(int i = 0; i < this.seatViews.length; i++) {
			Row info = this.seats[i + 1];
			this.seatViews[i].hasTurn = info.hasTurn;
			// The seat type doubles as the view state, 1 for human and 2 for computer, and a reset
			// seat's colour -1 goes into the paint as well.
			this.seatViews[i].setState(info.seatType);
			this.seatViews[i].colorPaint = new Speed(info.color);
			this.seatViews[i].label = info.name;
		}
	}
}
