/*
 * Holds a batch of chat messages and a separate count. The list is typed as ArrayList, so
 * setMsgList accepts only an ArrayList and not other List implementations.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PlanMsgListResult implements Serializable {
	private int msgCnt;
	private ArrayList<ChatMsg> msgList;
	

	public int getMsgCnt() {
		return msgCnt;
	}

	public ArrayList<ChatMsg> getMsgList() {
		return msgList;
	}

	public void setMsgCnt(int msgCnt) {
		this.msgCnt = msgCnt;
	}

	public void setMsgList(ArrayList<ChatMsg> msgList) {
		this.msgList = msgList;
	}

}
