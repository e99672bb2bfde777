package ui.base;

import core.util.card.CardUtils;
import java.util.Vector;

/**
 * Holds a read index (data, pos) or a write list (chunks, size). Both use the same layout: an int
 * length written before each array or string body.
 */
public class DataStream {

	public Vector<byte[]> chunks;
	public int size;
	public byte[] data;
	public int pos;

	/**
	 * 使用已有的字节数据初始化 DataStream实例
	 * @param data 待读取的字节数据
	 */
	public DataStream(byte[] data)
	{
		this.data = data;
		pos = 0;
	}
	
	/**
	 * 初始化 DataStream实例
	 */
	public DataStream()
	{
		chunks = new Vector<byte[]>();
	}

	/**
	 * 从数据流中读取一个布尔值
	 * @return   布尔值
	 */
	public boolean readBoolean() {
		// Only a byte of exactly 1 reads as true. writeBoolean emits 0 or 1.
		byte by = data[ pos++];
		return  by == 1;
	}
	
	/**
	 * 从数据流中读取一个Int值
	 * @return   Int值
	 */
	public int readInt() {
		int ret = CardUtils.readInt(data, pos);
		// Every int takes 4 bytes. writeInt adds the same 4 to size.
		pos += 4;
		return ret;
	}
	
	/**
	 * 从数据流中读取一个Int数组，流中的数组开始处为一个Int值，表示后面的数组长度
	 * @return   Int数组值
	 */
	public int[] readIntArray( )  {
		final int length = readInt(); 
		// The count comes from the stream. A negative value throws NegativeArraySizeException.
		final int[] result = new int[length];
		for ( int i = 0 ; i < length ; i++ ) {
			result[i] = readInt();
		}
		return result;
	}

	/**
	 * 从数据流中读取一个字符串，流中的数紧接着的是一个Int值，表示字符串的长度
	 * @return  字符串
	 */
	public String readString() {
		final int length = readInt();
		// The length is a byte count, not a char count. It is decoded with the platform default
		// charset, the same one getBytes uses in writeString.
		String result = new String(data, pos, length);
		pos += length;
		return result;
	}
	
	/**
	 * 分块的将字节写入一个字节数组中
	 * @param dst 目标数组
	 * @param b 源数组
	 */
	public final void copyInto(byte[] dst, byte[] b) 
	{
		// Writes at the shared pos index and leaves pos past the copied bytes, so dst needs room
		// for pos + b.length.
		for (int i = 0; i < b.length; i++) 
			dst[pos++] = b[i];
	}
	
	/**
	 * 从数据流中写入一个布尔值
	 * @param value 布尔值
	 */
	public void writeBoolean(boolean value) {
		final byte[] ba = { (byte) 0 };
		if (value)
			ba[0] = (byte) 1;
		chunks.add(ba);
		size++;
	}
	
	/**
	 * 从数据流中写入一个Int数组，流中的数组开始处为一个Int值，表示后面的数组长度
	 * @param array Int数组
	 */
	public void writeIntArray(int[] array) {
		final int length = array.length;
		writeInt(length);
		for ( int i = 0 ; i < length ; i++ ) {
			writeInt(array[i]);
		}	
	}
	
	/**
	 * 从数据流中写入一个Int值
	 * @param number Int值
	 */
	public void writeInt(int number) {
		final byte[] ba = CardUtils.intToBytes(number);
		chunks.add(ba);
		size += 4;
	}

	/**
	 * 从数据流中写入一个字符串，流中的数紧接着的是一个Int值，表示字符串的长度
	 * @param str 字符串
	 */
	public void writeString(String str) {
		final byte[] ba = str.getBytes();
		final int len = ba.length;
		// The prefix must come before the bytes. For example, "ab" adds a 4-byte length 2 plus 2
		// bytes, so size grows by 6.
		writeInt(len);
		chunks.add(ba);
		size += len;
	}
}
