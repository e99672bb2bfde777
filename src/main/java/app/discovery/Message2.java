/*
 * Encodes and decodes discovery and game packets as length-prefixed binary frames. serialize
 * writes a common header and then a body chosen by type. It builds these in a DataStream and
 * copies them into one array behind the length. parse reads back the header and, for type 1 only,
 * the text and value. readPlayers and readMove decode their parts from a DataStream, and types 2
 * and 3 share writePlayers so both carry the same players block.
 */
package app.discovery;

import android.util.SparseArray;

import app.game.scene.ActionMessage;
import app.game.scene.Move;

import core.util.card.CardUtils;

import ui.base.DataStream;

/**
 * message sent by the p2p network
 *
 */
public class Message2 {

    //basic info
    public int protocol;
    /**
     * PacketSender sets this from the target peer's id on every send attempt, just before
     * serialize.
     */
    public int peerId;
    /**
     * Selects the body layout: 1, 2, 3 and 4 have bodies, and any other value is sent as the
     * header alone.
     */
    public int type;

    //type 1
    public String text;
    /**
     * Sent after text for type 1, and after the move for type 4.
     */
    public int value;

    //type 2
    public SparseArray<PlayerInfo> players;

    //type 3
    public ActionMessage state;

    //type 4
    public Move move;

    /* default constructor */
    public Message2() {

    }


    /* constructor specifying protocol and type*/
    public Message2(int protocol, int type) {
        this.protocol = protocol;
        this.type = type;
    }


    /**
     * Frame layout is a 4-byte length prefix, then protocol, peerId and type, then the body for
     * that type. The field order here must match every reader.
     */
    public byte[] serialize(){
        DataStream bos = new DataStream();

        bos.writeInt(protocol);
        bos.writeInt(peerId);
        bos.writeInt(type);

        if (type==1) {
            bos.writeString(text);
            bos.writeInt(value);
        } else if (type==2){
            writePlayers(bos);
        } else if (type==3) {
            // Type 3 starts with the same players block as type 2, so a reader can decode it with
            // readPlayers before the state fields.
            writePlayers(bos);
            bos.writeInt(state.stockSize);
            bos.writeInt(state.phase);
            bos.writeInt(state.score);
            bos.writeBoolean(state.clockwise);

            // state and everything reached from it must be non-null here, including ranking,
            // options, lastMove and every moves and neighbors entry. Arrays not written with
            // writeIntArray get an explicit count before their elements.
            int length = state.seatsOut.length;
            bos.writeInt(length);
            for (int i = 0; i < length; i++) {
                bos.writeBoolean(state.seatsOut[i]);
            }

            bos.writeIntArray(state.hand);
            bos.writeInt(state.ranking.ownPlace);
            bos.writeIntArray(state.ranking.seatTypes);

            length = state.ranking.names.length;
            bos.writeInt(length);
            for (int i = 0; i < length; i++) {
                bos.writeString(state.ranking.names[i]);
            }

            bos.writeInt(state.options.reverseTarget);
            bos.writeInt(state.options.seatTarget);
            bos.writeInt(state.options.tenTarget);
            bos.writeInt(state.options.twentyTarget);
            bos.writeIntArray(state.options.playable);
            bos.writeIntArray(state.options.seatChoices);

            bos.writeInt(state.lastMove.card);
            bos.writeInt(state.lastMove.seat);
            bos.writeInt(state.lastMove.target);

            length = state.moves.length;
            bos.writeInt(length);
            for (int i = 0; i < length; i++) {
                bos.writeInt(state.moves[i].card);
                bos.writeInt(state.moves[i].seat);
            }

            length = state.neighbors.length;
            bos.writeInt(length);
            for (int i = 0; i < length; i++) {
                bos.writeInt(state.neighbors[i].playerId);
                bos.writeInt(state.neighbors[i].seatType);
                bos.writeInt(state.neighbors[i].color);
                bos.writeBoolean(state.neighbors[i].hasTurn);
                bos.writeString(state.neighbors[i].name);
                bos.writeIntArray(state.neighbors[i].cards);
            }

        } else if (type==4) {
            // readMove decodes only these first three ints. The value and text that follow are
            // left for the caller.
            bos.writeInt(move.card);
            bos.writeInt(move.seat);
            bos.writeInt(move.target);
            bos.writeInt(value);
            bos.writeString(text);
        }

        // The prefix holds the body size without its own 4 bytes; a header-only frame gives 12 and
        // a 16-byte array.
        int length = bos.size;
        byte[] out = new byte[bos.size+4];
        byte[] size = CardUtils.intToBytes(length);
        // The prefix is copied first and then each chunk in list order, so the output keeps the
        // order of the writes above.
        bos.copyInto(out, size);

        int index;
        for (index=0; index<bos.chunks.size(); index++){
            bos.copyInto(out, bos.chunks.get(index));
        }
        return out;
    }


    public void parse(byte[] data){
        // Offsets move in 4-byte steps, matching the header that serialize writes.
        int start = 0;
        // total length, not used
        CardUtils.readInt(data, start);

        start += 4;
        protocol = CardUtils.readInt(data, start);

        start += 4;
        peerId = CardUtils.readInt(data, start);

        start += 4;
        // For any type other than 1, text and value keep whatever they held before.
        type = CardUtils.readInt(data, start);

        if (type==1) {
            start += 4;
            int length = CardUtils.readInt(data, start);
            // The text and the 4-byte value after it must end inside data. start points at the
            // length field, so start + 4 + length + 4 must not pass data.length. With a 10000-byte
            // buffer and start 16, length may be at most 9976. A bad length returns with only the
            // header fields set.
            if (length < 0 || length > data.length - start - 8) {
                return;
            }
            // Bytes are decoded with the platform default charset.
            text = new String(data, start+4, length);
            start += 4+length;

            value = CardUtils.readInt(data, start);

        }
    }

    /**
     * This replaces players with a new map. A repeated key keeps the last entry, and a count of zero
     * or less leaves the map empty.
     */
    public final void readPlayers(DataStream bis){
        players = new SparseArray<>();
        int count = bis.readInt();
        int key;
        int color;
        String name;
        for (int i=0; i<count; i++) {
            key = bis.readInt();
            color = bis.readInt();
            name = bis.readString();
            PlayerInfo player = new PlayerInfo();
            player.key = key;
            player.color = color;
            player.name = name;
            players.put(key, player);
        }
    }


    /**
     * players must be set. Each entry is written as key, color, name, in SparseArray index order,
     * matching readPlayers.
     */
    public final void writePlayers(DataStream bis){
        int size = players.size();
        bis.writeInt(size);
        for (int i=0; i<size; i++) {
            PlayerInfo player = players.valueAt(i);
            int key = player.key;
            int color = player.color;
            String name = player.name;
            bis.writeInt(key);
            bis.writeInt(color);
            bis.writeString(name);
        }

    }


    /**
     * Reads card, seat and target in that order; the stream must be positioned just after the
     * type-4 header.
     */
    public final Move readMove(DataStream dis) {
        Move move = new Move();
        move.card = dis.readInt();
        move.seat = dis.readInt();
        move.target = dis.readInt();
        return move;
    }




}
