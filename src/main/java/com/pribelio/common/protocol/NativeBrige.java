/*
 * Static native entry points: five build byte-array packets from account, credential, session key
 * and message arguments, getBufferCmd returns an int for a given body, and receiveMsg turns a
 * packet into an untyped Object.
 */
package com.pribelio.common.protocol;

public class NativeBrige {
	public static native byte[] getFriendListPacket(String account,int uin);
	public static native byte[] getSendMsgPacket(String account,String sessionKey,int toPeerUin,byte[] msgBody,int msgTime,int msgId);
	public static native byte[] getLoginPacket(String account,String password,String deviceToken);
	public static native byte[] getRegisterPacket(String account,String password,String deviceToken);
	public static native byte[] getReceiveMsgPacket(String account,String sessionKey,long timestamp,int maxNums);
	
	public static native int getBufferCmd(byte[] body);
	public static native Object receiveMsg(byte[] packet);
}
