/*
 * Guest-side scene that joins a host over Link and waits for the game to start, driven by phase.
 * Phase 0 registers the host as peer 1, starts the link and sends the join message. Messages from
 * peer 1 then update the player list, end the session, or seed the timeline and fade into mode 7.
 * Leaving queues a message to the host, waits a few frames and fades, then stops the link and
 * switches to mode 2.
 */
package app.game.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import core.util.card.CardUtils;
import app.layout.LayoutData;
import game.ui.sprite.AnimationView;
import game.ui.sprite.DeckView;
import game.ui.sprite.DialogView;
import game.ui.sprite.PlayerListSprite;
import game.ui.sprite.RecordListSprite;
import ui.base.BaseScene;
import app.discovery.EventListener;
import app.discovery.Link;
import app.discovery.Message2;
import app.discovery.PeerInfo;

public class MultiplayerGame extends BaseScene implements EventListener {

	@Override
	public void onRequest(Message2 message,int peerId) {
		int protocol = message.protocol;
		// Only id 1 counts; findOrAddPeer gives any other address an id of 2 or more, so those
		// messages are ignored.
		boolean relevant = peerId == 1;
		if(!relevant) {
			return;
		}
		if(protocol == 3) {
			this.playerList.items = message.players;
			this.playerList.updateMaxScroll();
			if(this.phase == 1) {
				this.dialog.setState(0);
				this.phase = 2;
			}
		}
		else if(protocol == 2) {
			// Protocol 2 stops the link, and phase 3 then waits for a touch or back press to fade
			// out.
			this.dialog.setState(2);
			this.link.stop();
			this.phase = 3;
		}
		else {
			if(protocol == 4) {
				this.link.clients = message.players;
				Timeline timeline = this.bean.timeline;
				// The timeline is reset, so the received state becomes entry 0 and the current
				// entry.
				timeline.currentKey = 0;
				timeline.count = 0;
				timeline.held = 0;
				timeline.entries.clear();
				timeline.entries.put(timeline.count,message.state);
				timeline.count += 1;
				this.fader.setState(1);
				this.phase = 6;
			}
		}
	}
	
	public PlayerListSprite playerList;
	
	public DeckView backdrop;
	
	public RecordListSprite records;
	
	public DialogView dialog;
	
	public AnimationView fader;
	
	public Link link;
	
	public int frameCounter;
	
	public MultiplayerGame(GameBean bean) 
	{
		super(bean);
	}

	@Override
	public void onStartFailed(int failedId) 
	{

	}

	@Override
	public void enter() 
	{
		this.link = bean.link;
		this.backdrop = new DeckView(this.bean);
		this.playerList = new PlayerListSprite(this.bean);
		this.playerList.init(LayoutData.guestPlayerListRect,100);
		this.playerList.setState(1);
		this.dialog = new DialogView(this.bean);
		this.dialog.setPosition(LayoutData.dialogPosition);
		this.records = new RecordListSprite(this.bean);
		this.records.setRecords(bean.saveData);
		this.records.setState(1);
		this.fader = new AnimationView(this.bean);
		this.fader.setState(3);
	}

	@Override
	public void onBack() 
	{
		if(this.phase == 3) {
			this.fader.setState(1);
			this.phase = 5;
		}
		else if(this.phase != 4 && this.phase != 5) 
		{
			// onDialogResult handles id 8 by queueing message 2 to the host and entering phase 4.
			this.bean.uiHandler.sendEmptyMessage(8);
		}
	}

	@Override
	public void onDialogResult(int id) 
	{
		if (id == 8) 
		{
			this.dialog.setState(1);
			Message2 request = CardUtils.createMessage(2);
			request.peerId = 1;
			this.link.queueRequest(request);
			this.phase = 4;
		}
	}

	@Override
	public void refresh() 
	{
		if(this.phase == 0) 
		{
            // The host goes in at id 1, the only id onRequest accepts, since queueRequest drops
            // ids missing from peers. start() must come before queueRequest, which uses the
            // sender's lock.
            this.link.listener = this;
            PeerInfo host = new PeerInfo();
            host.address = this.bean.hostAddress;
            host.id = 1;
            this.link.peers.put(1,host);
            this.link.start();
            Message2 request = CardUtils.createMessage(1);
            request.text = this.bean.playerName;
            request.value = this.bean.playerColor;
            request.peerId = 1;
            this.link.queueRequest(request);
			this.dialog.setState(3);
			this.phase = 1;
		}
		else if(this.phase == 4) 
		{	
    		int i = this.frameCounter;
            // Waits five refresh calls after queueing the leave request, then starts the fade.
            if(i < 5) 
            {
            	this.frameCounter = i+1;
            }
            else 
            {
            	this.fader.setState(1);
            	this.phase = 5;
            }
		}
		else if(this.phase == 5) 
		{	
			// Waits until the fader reaches state 2 before stopping the link and switching to mode
			// 2.
			if(this.fader.state == 2)
			{
				this.link.stop();
				this.bean.mode = 2;
			}
		}
		else if(this.phase == 6)
		{
			if(this.fader.state == 2)
			{
				this.bean.mode = 7;
			}
		}
	}

	@Override
	public void tick(long timeStamp) 
	{
		this.dialog.rotate();
    	this.fader.updateFade(timeStamp);
	}

	@Override
	public void draw(Canvas canvas) 
	{
		this.backdrop.drawIcon(canvas);
		this.playerList.draw(canvas);
		this.records.draw(canvas);
		this.dialog.drawScene(canvas);
		this.fader.draw(canvas);
	}

	@Override
	public void onTouch(float x, float y, MotionEvent event) 
	{
		if(this.phase == 3)
		{
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
        		this.fader.setState(1);
        		this.phase = 5;
        	}
		}
	}
}
