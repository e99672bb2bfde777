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
		boolean relevant = peerId == 1;
		if(!relevant) {
			return;
		}
		if(protocol == 3) {
			this.board.items = message.players;
			this.board.updateMaxScroll();
			if(this.phase == 1) {
				this.panel.setState(0);
				this.phase = 2;
			}
		}
		else if(protocol == 2) {
			this.panel.setState(2);
			this.server.stop();
			this.phase = 3;
		}
		else {
			if(protocol == 4) {
				this.server.clients = message.players;
				ActionMessage sb = message.state;
				Timeline cq = this.bean.timeline;
				cq.currentKey = 0;
				cq.count = 0;
				cq.held = 0;
				cq.entries.clear();
				cq.entries.put(cq.count,sb);
				cq.count += 1;
				this.timer2.setState(1);
				this.phase = 6;
			}
		}
	}
	
	public PlayerListSprite board;
	
	public DeckView background;
	
	public RecordListSprite score;
	
	public DialogView panel;
	
	public AnimationView timer2;
	
	public Link server;
	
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
		GameBean bean = this.bean;
		this.server = bean.link;
		this.background = new DeckView(this.bean);
		this.board = new PlayerListSprite(this.bean);
		this.board.init(LayoutData.guestPlayerListRect,100);
		this.board.setState(1);
		this.panel = new DialogView(this.bean);
		this.panel.setPosition(LayoutData.dialogPosition);
		this.score = new RecordListSprite(this.bean);
		this.score.setRecords(bean.saveData);
		this.score.setState(1);
		this.timer2 = new AnimationView(this.bean);
		this.timer2.setState(3);
	}

	@Override
	public void onBack() 
	{
		int p = this.phase;
		if(p == 3) {
			this.timer2.setState(1);
			this.phase = 5;
		}
		else if(p != 4 && p != 5) 
		{
			this.bean.uiHandler.sendEmptyMessage(8);
		}
	}

	@Override
	public void onDialogResult(int id) 
	{
		if (id == 8) 
		{
			this.panel.setState(1);
			Link socket2 = this.server;
			Message2 req2 = CardUtils.createMessage(2);
			req2.peerId = 1;
			socket2.queueRequest(req2);
			this.phase = 4;
		}
	}

	@Override
	public void refresh() 
	{
		int p = this.phase;
		if(p == 0) 
		{
			Link socket = this.server;
    		GameBean ms = this.bean;
            String address2 = ms.hostAddress;
            socket.listener = this;
            PeerInfo pl = new PeerInfo();
            pl.address = address2;
            pl.id = 1;
            socket.peers.put(1,pl);
            socket.start();
            Message2 req2 = CardUtils.createMessage(1);
            GameBean bs = this.bean;
            req2.text = bs.playerName;
            req2.value = bs.playerColor;
            Link socket2 = this.server;
            req2.peerId = 1;
            socket2.queueRequest(req2);
			this.panel.setState(3);
			this.phase = 1;
		}
		else if(p == 4) 
		{	
    		int i = this.frameCounter;
            if(i < 5) 
            {
            	this.frameCounter = i+1;
            }
            else 
            {
            	this.timer2.setState(1);
            	this.phase = 5;
            }
		}
		else if(p == 5) 
		{	
			if(this.timer2.state == 2)
			{
				this.server.stop();
				this.bean.mode = 2;
			}
		}
		else if(p == 6)
		{
			if(this.timer2.state == 2)
			{
				this.bean.mode = 7;
			}
		}
	}

	@Override
	public void tick(long timeStamp) 
	{
		this.panel.rotate();
    	this.timer2.updateFade(timeStamp);
	}

	@Override
	public void draw(Canvas canvas) 
	{
		this.background.drawIcon(canvas);
		this.board.draw(canvas);
		this.score.draw(canvas);
		this.panel.drawScene(canvas);
		this.timer2.draw(canvas);
	}

	@Override
	public void onTouch(float x, float y, MotionEvent event) 
	{
		if(this.phase == 3)
		{
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
        		this.timer2.setState(1);
        		this.phase = 5;
        	}
		}
	}
}
