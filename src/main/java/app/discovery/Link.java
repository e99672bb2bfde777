/*
 * Runs a TCP listener on port 9901 on its own thread and starts a PacketSender on another, keeping
 * peers keyed by remote address. The accept loop in run() reads one length-prefixed message per
 * connection with readRequest. It passes that message to the listener together with the peer id
 * that findOrAddPeer found or created. Outgoing messages go into pendingRequests, keyed by peer
 * id, under the sender's lock; findOrAddPeer and stop take the same lock. start() must run before
 * queueRequest or findOrAddPeer, because both use that lock.
 */
package app.discovery;

import android.util.Log;
import android.util.SparseArray;

import app.util.AppUtils;
import app.game.scene.ButtonState;
import app.game.scene.ChoiceState;
import app.game.scene.Move;
import app.game.scene.ActionMessage;
import app.game.scene.Row;
import core.util.card.CardUtils;
import ui.base.DataStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

public class Link implements Runnable {

	/**
	 * Stays null when binding fails; stop() closes it, so a blocked accept() throws and the loop
	 * in run() can exit.
	 */
	public ServerSocket serverSocket;
	public Thread thread;
	public volatile boolean running;
	public EventListener listener;
	/**
	 * Created by start(); its lock guards peers and pendingRequests in queueRequest, findOrAddPeer
	 * and stop.
	 */
	public PacketSender sender;
	//данные по клиенам 
	public SparseArray<PlayerInfo> clients = new SparseArray<PlayerInfo>();
	//подключёные клиенты
    public SparseArray<PeerInfo> peers = new SparseArray<PeerInfo>();
    //задания для пиров
    public SparseArray<Task> pendingRequests = new SparseArray<Task>();
	
    //поставить сообщение в очередь для пира
    public void queueRequest(Message2 message) {
        // Holds one pending task per peer: a newer message for the same id replaces one still
        // waiting, and a message for an id not in peers is dropped.
        PeerInfo pi;
        ReentrantLock lock = this.sender.lock;
        lock.lock();
        try 
        {
        	int i = message.peerId;
            pi = this.peers.get(i);
            if(pi != null) 
            {
                Task t = new Task(pi, message);
                pendingRequests.put(i, t);
            }
        }
        finally {
            lock.unlock();
        }
    }
    //сообщение всем 
    public void broadcast(Message2 message) {
    	// Each client gets its own copy with peerId set to that client's key, but the copies share
    	// the players, state and move objects. Clients without a matching peer are skipped by
    	// queueRequest.
    	for(int i = 0; i < this.clients.size(); i++) {
            PlayerInfo client = this.clients.valueAt(i);
            Message2 copy = new Message2(message.protocol, message.type);
            copy.text = message.text;
            copy.value = message.value;
            copy.players = message.players;
            copy.state = message.state;
            copy.move = message.move;
            copy.peerId = client.key;
            this.queueRequest(copy);
    	}
    }
    //запукать тред
    public final void start() {
    	// running is set before the accept thread starts, so its first check does not exit at
    	// once.
    	this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
        this.sender = new PacketSender(this);
        new Thread(this.sender).start();
    }
    //находим или создаём пира по адресу
    public final PeerInfo findOrAddPeer(Socket socket) {
    	// Peers are matched by remote IP only, so every connection from one host maps to the same
    	// id.
    	String address = socket.getInetAddress().getHostAddress();
        ReentrantLock lock = this.sender.lock;
        lock.lock();
        try 
        {
            int i = 0;
            while(i < this.peers.size()) 
            {
            	PeerInfo peer = this.peers.valueAt(i);
                if(peer.address.equals(address)) 
                {
                    return peer;
                }
                    
                i++;
            }
            PeerInfo peer2 = new PeerInfo();
            peer2.address = address;
            // New ids start at 2 and take the first free slot upward, so 0 and 1 are never handed
            // out here. Example: with ids 1, 2 and 3 taken, a new address gets 4.
            int i2 = 2;
            while(i2 >= 0 && this.peers.get(i2) != null) 
            {
                i2++;
            }
            peer2.id = i2;
            this.peers.put(i2, peer2);
            return peer2;
        }
        finally {
            lock.unlock();
        }
    }
    //читаем тело сообщения по мере поступления данных
    private static byte[] readBody(BufferedInputStream stream, int length) throws IOException {
        // Initial capacity is capped at 8192, so a large declared length does not allocate up
        // front; the buffer grows only as data arrives.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while(remaining > 0) 
        {
            // read may return fewer bytes than asked, so the loop runs until length bytes are in.
            // Example: 20000 bytes with full reads arrive as 8192, 8192 and 3616.
            int n = stream.read(buffer, 0, Math.min(buffer.length, remaining));
            if(n < 0) 
            {
                throw new EOFException("message truncated");
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
    //проверяем количество элементов по размеру сообщения
    private static int checkCount(int count, byte[] data) throws IOException {
        // Counts that are negative or larger than the body's byte length are rejected, which keeps
        // array sizes bounded by the received message size.
        if(count < 0 || count > data.length) 
        {
            throw new IOException("invalid element count: " + count);
        }
        return count;
    }
    //читаем сообщение из потока
    public final Message2 readRequest(BufferedInputStream stream) throws IOException {
    	Message2 message = new Message2();
        // Every message starts with a 4-byte body length, decoded with CardUtils.readInt.
        byte[] bytes = readBody(stream, 4);
        int i = CardUtils.readInt(bytes, 0);
        // A zero or negative length yields a message with protocol 0, and nothing more is read.
        if(i > 0) 
        {
        	bytes = readBody(stream, i);
            DataStream ds = new DataStream(bytes);
            // The header is protocol, peerId and type, in that order. The rest must be read in
            // exactly the order the sender wrote it, and unknown types keep only the header.
            message.protocol = ds.readInt();
            message.peerId = ds.readInt();
            message.type = ds.readInt();
            switch(message.type) 
            {
            case 1:{
                message.text = ds.readString();
                message.value = ds.readInt();
                break;
            }
            case 2:{
                message.readPlayers(ds);
                break;
            }
            case 3:{
            	message.readPlayers(ds);
            	message.state = new ActionMessage();
                message.state.stockSize = ds.readInt();
                message.state.phase = ds.readInt();
                message.state.score = ds.readInt();
                message.state.clockwise = ds.readBoolean();
                // Each variable-length list is a count followed by that many items.
                int size = checkCount(ds.readInt(), bytes);
                boolean[] array = new boolean[size];
                for(int k = 0; k < size; k++) 
                {
                	array[k] = ds.readBoolean();
                }
                message.state.seatsOut = array;
                message.state.hand = ds.readIntArray();
                ChoiceState ci = new ChoiceState();
                ci.ownPlace = ds.readInt();
                ci.seatTypes = ds.readIntArray();
                int size2 = checkCount(ds.readInt(), bytes);
                String[] array2 = new String[size2];
                for(int i2 = 0; i2 < size2; i2++) 
                {
                    array2[i2] = ds.readString();
                }
                ci.names = array2;
                message.state.ranking = ci;
                ButtonState bs = new ButtonState();
                bs.reverseTarget = ds.readInt();
                bs.seatTarget = ds.readInt();
                bs.tenTarget = ds.readInt();
                bs.twentyTarget = ds.readInt();
                bs.playable = ds.readIntArray();
                bs.seatChoices = ds.readIntArray();
                message.state.options = bs;
                message.state.lastMove = message.readMove(ds);
                int size3 = checkCount(ds.readInt(), bytes);
                Move[] array3 = new Move[size3];
                for(int i3 = 0; i3 < size3; i3++) 
                {
                	Move ms = new Move();
                    ms.card = ds.readInt();
                    ms.seat = ds.readInt();
                    array3[i3] = ms;
                }
                message.state.moves = array3;
                int size4 = checkCount(ds.readInt(), bytes);
                Row[] array4 = new Row[size4];
                for(int i4 = 0; i4 < size4; i4++) 
                {
                	Row it = new Row();
                    it.playerId = ds.readInt();
                    it.seatType = ds.readInt();
                    it.color = ds.readInt();
                    it.hasTurn = ds.readBoolean();
                    it.name = ds.readString();
                    it.cards = ds.readIntArray();
                    array4[i4] = it;
                }
                message.state.neighbors = array4;
                break;
            }
            case 4:{
                message.move = message.readMove(ds);
                message.value = ds.readInt();
                message.text = ds.readString();
                break;
            }
            }
        }
        else 
        {
        	message.protocol = 0;
        }
        return message;
    }
    //останавливаем сервер
    public void stop() {
    	if(this.running) 
    	{
    		// running is cleared first so the accept loop exits when close() below makes accept()
    		// throw.
    		this.running = false;
            try 
            {
                if(this.serverSocket != null) 
                {
                	this.serverSocket.close();
                }
            }
            catch(IOException e) {
                e.printStackTrace();
                Log.v("TEST", "stop e:" + e);
            }
    	}
        if(this.sender != null) 
        {
        	this.sender.running = false;
        }
        // If start() never ran there is no sender, so a fresh lock is used and the clearing still
        // happens under a lock.
        ReentrantLock lock = this.sender != null ? this.sender.lock : new ReentrantLock();
        lock.lock();
        try 
        {
            // Clearing peers also drops any host entry, so a new session must put it back before
            // queueing.
            this.clients.clear();
            this.peers.clear();
            this.pendingRequests.clear();
        }
        finally {
            lock.unlock();
        }
    }

	@Override
	public void run() {
		Socket clientSocket = null;
        BufferedInputStream input = null;
        DataOutputStream output = null;
        this.serverSocket = null;
        
        try 
        {
        	this.serverSocket = new ServerSocket(9901);
        }
        catch(IOException e) 
        {
            Log.v("TEST", AppUtils.newBuilderWith("serverSocket e:").append(e.toString()).toString());
            // serverSocket stays null here, so the loop below returns on its first check.
            this.listener.onStartFailed(0);
        }
        
        while(true) 
        {
        	if(!this.running || this.serverSocket == null) 
        	{
        		return;
        	}
        	clientSocket = null;
        	input = null;
        	output = null;
            try 
            {
                // accept() blocks; one message is read per connection, and the connection is
                // closed in finally before the next accept.
                clientSocket = this.serverSocket.accept();
                input = new BufferedInputStream(clientSocket.getInputStream());
                output = new DataOutputStream(clientSocket.getOutputStream());
                PeerInfo peer = this.findOrAddPeer(clientSocket);
                // Read errors, including a truncated body, are logged and only that connection is
                // dropped; the loop keeps accepting.
                Message2 request = this.readRequest(input);
                EventListener eventListener = this.listener;
                // The reported id comes from the remote address, not from the peerId field inside
                // the message.
                eventListener.onRequest(request, peer.id);
            }
            catch(IOException e) 
            {
            	e.printStackTrace();
            	Log.v("TEST", "run e:" + e.toString());
            }
            finally {
                try 
                {
                    if(input != null) 
                    {
                    	input.close();
                    }
                    if(output != null) 
                    {
                    	output.close();
                    }
                    if(clientSocket != null) 
                    {
                    	clientSocket.close();
                    }
                }
                catch(IOException e2) 
                {
                	e2.printStackTrace();
                }
            }
        }
	}
}
