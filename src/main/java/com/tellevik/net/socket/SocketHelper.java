/*
 * Sends a byte payload over a TCP socket behind a length prefix, then reads back a reply framed
 * the same way. `send` builds the prefix with `formatLength` and writes prefix plus payload in one
 * write. `receive` reads exactly `lengthByte` bytes, decodes them with `parseLength`, and then
 * reads that many payload bytes through `read`. The fields `timeout`, `lengthFormat`,
 * `lengthEndian` and `lengthByte` are shared by both directions, so the peer must use the same
 * framing settings.
 */
package com.tellevik.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DecimalFormat;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketHelper{

	private static Log log = LogFactory.getLog(SocketHelper.class);
	/**
	 * Socket timeouts are in milliseconds, so this is 100 seconds.
	 */
	public static final int DEFAULT_TIMEOUT = 1000 * 100;

	public static final int LENGTH_FORMAT_HEX = 1;
	public static final int LENGTH_FORMAT_CHAR = 2;

	public static final int LENGTH_ENDIAN_BIG = 1;
	public static final int LENGTH_ENDIAN_LITTLE = 2;

	
	private int timeout = DEFAULT_TIMEOUT;
	
	private int lengthFormat = LENGTH_FORMAT_CHAR;
	private int lengthEndian = LENGTH_ENDIAN_BIG;
	/**
	 * Width of the length prefix in bytes, used both when writing and when reading; with CHAR
	 * format it is also the minimum digit count.
	 */
	private int lengthByte = 4;
	
	
	/**
	 * Repeats `str` `level` times, for example ("0", 4) gives "0000", which serves as the
	 * zero-padded DecimalFormat pattern.
	 */
	private String multiply(String str,int level){
		StringBuffer buf = new StringBuffer();
		
		for(int i=0;i<level;i++){
			buf.append(str);
		}
		
		return buf.toString();
	}
	/**将长度值格式化成指定的字节数
	 * @param len
	 * @return
	 * @throws Exception
	 */
	private byte[] formatLength(int len) throws Exception{
		byte[] data = null;
		
		// CHAR format writes the length as zero-padded decimal digits, for example 42 with a width
		// of 4 becomes the bytes of "0042".
		if(lengthFormat ==LENGTH_FORMAT_CHAR){
			String str = multiply("0",lengthByte);
			DecimalFormat format = new DecimalFormat(str);
			data = format.format(len).getBytes("UTF-8");
			
		}else if(lengthFormat ==LENGTH_FORMAT_HEX){
			// HEX format fills the bytes low-order first and then reverses them, so 300 with 4
			// bytes ends as 00 00 01 2C (big-endian).
			data = new byte[lengthByte];
			int value = len;
			for(int i =0;i<lengthByte;i++){
				data[i] = (byte)(value & 0xFF);
				value = value>>8;
			}
			// Any bits left after `lengthByte` shifts mean the length does not fit in the prefix.
			if(value != 0){
				throw new Exception("长度位超长");
			}
			ArrayUtils.reverse(data);
		}
		
		// Only the CHAR branch can exceed the width here: 12345 with a width of 4 gives five
		// digits and is rejected.
		if(data.length >lengthByte){
			throw new Exception("长度位超长");
		}
		
		// Little-endian is produced by reversing the big-endian result of either format.
		if(lengthEndian == LENGTH_ENDIAN_LITTLE){
			ArrayUtils.reverse(data);
		}
		
		return data;
	}
	
	private int parseLength(byte[] data) throws Exception{

		if(data.length >lengthByte){
			throw new Exception("长度位超长");
		}
		
		// Reverses the caller's array in place; `receive` passes a freshly read array.
		if(lengthEndian == LENGTH_ENDIAN_LITTLE){
			ArrayUtils.reverse(data);
		}
		
		int result = -1;
		
		if(lengthFormat ==LENGTH_FORMAT_CHAR){
			String str = multiply("0",lengthByte);
			DecimalFormat format = new DecimalFormat(str);
			// Parses the decimal digits back, so "0042" yields 42.
			result = format.parse(new String(data,"UTF-8")).intValue();
			
		}else if(lengthFormat ==LENGTH_FORMAT_HEX){
			// Accumulates big-endian bytes, masking each with 0xFF so that high bytes are not
			// sign-extended; 00 00 01 2C gives 300.
			int value = 0;
			for(int i =0;i<data.length;i++){
				value = value << 8;
				value += data[i] &0xFF;
			}
			return value;
		}
		return result;
		
	}
	
	/**发送接收方法
	 * @param ip
	 * @param port
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public byte[] sendAndReceive(String ip,int port,byte[] data) throws Exception{
		Socket sock=null;
		try{
			// Each call opens its own connection, and the finally block closes it whether the
			// exchange succeeds or throws.
			sock = new Socket(ip,port);
			sock.setSoTimeout(timeout);
			byte[] buffer =sendAndReceive(sock,data);
			return buffer;
		}catch(Exception ex){
			throw ex;
		}finally{
			if(null != sock) {
				sock.close();
			}
		}
	}


	/**发送接收数据，
	 * @param sock
	 * @param data
	 * @return 
	 * @throws Exception
	 */
	public byte[] sendAndReceive(Socket sock,byte[] data) throws Exception{
		try{
			// The request is written completely before the blocking read of the framed reply
			// begins.
			send(sock,data);
			byte[] responseData = receive(sock);
			return responseData;
		}catch(IOException ex){
			throw ex;
		}
	}
	
	/**将数据发送
	 * @param sock
	 * @param data 发送数据
	 * @throws Exception
	 */
	public void send(Socket sock,byte[] data) throws Exception{
		OutputStream out = null;
		try{

			//先将发送数据组装成发送格式
			byte[] lenData = formatLength(data.length);

			log.debug("发送长度:"+data.length);
			
			//长度位与数据拼接成发送报文
			byte[] sendData = ArrayUtils.addAll(lenData, data);

			// Re-applies the configured timeout, because the socket may come from a caller who set
			// another one.
			sock.setSoTimeout(timeout);

			out =sock.getOutputStream();
			// The prefix and the payload go out in a single write of one concatenated array.
			out.write(sendData);
			out.flush();
		}catch(Exception ex){
			throw ex;
		}

	}
	
	/**接收数据
	 * @param sock
	 * @return
	 * @throws Exception
	 */
	public byte[] receive(Socket sock) throws Exception{
		InputStream in = null;
		try{
			in = sock.getInputStream();
			// The prefix must be read in full before the payload length is known.
			int receiveLength = parseLength(read(sock,lengthByte));
			
			log.debug("接收长度:"+receiveLength);
			
			byte[] receiveData = read(sock,receiveLength);
			return receiveData;
			
		}catch(Exception ex){
			throw ex;
		}
	}

	/**读取指定长度的字节
	 * @param sock
	 * @param byteSize
	 * @return
	 * @throws Exception
	 */
	private byte[] read(Socket sock,int byteSize) throws Exception{
		byte[] bufferArr = new byte[byteSize];
		int off = 0;
		InputStream in = sock.getInputStream();

		
		// A single `InputStream.read` may return fewer bytes than requested, so the loop keeps
		// reading until the buffer is full; a size of 0 returns an empty array.
		while(off<bufferArr.length){
			log.debug("off:"+off);

			int read = in.read(bufferArr, off, bufferArr.length-off);

			
			log.debug("read:"+read);
			
			// -1 means the peer closed its output; sending urgent data throws if the connection
			// itself is gone, and otherwise an IOException reports how many bytes had arrived.
			if(read == -1){
				
				//向socket写一个字节的紧急数据，连接断开时会抛出异常
				sock.sendUrgentData(0);
				
				log.debug("测试连接是否断开");
				
				//对方已关闭发送端，不会再有数据
				String msg = new StringBuffer("连接已关闭,已接收:").append(off).append("/").append(byteSize).toString();
				throw new IOException(msg);
				
			}
			off += read;

		}
		return bufferArr;
	}

	public static void main(String[] args) throws Exception{

		byte[] bytearr = "TMS0001".getBytes();
		
		SocketHelper helper = new SocketHelper();
		helper.setLengthByte(4);

		helper.send(null, bytearr);
	}
	

	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public int getLengthFormat() {
		return lengthFormat;
	}
	public void setLengthFormat(int lengthFormat) {
		this.lengthFormat = lengthFormat;
	}
	public int getLengthEndian() {
		return lengthEndian;
	}
	public void setLengthEndian(int lengthEndian) {
		this.lengthEndian = lengthEndian;
	}
	public int getLengthByte() {
		return lengthByte;
	}
	public void setLengthByte(int lengthByte) {
		this.lengthByte = lengthByte;
	}

}
