/*
 * Backs the chat ListView, keeping the message list and building one row view per message. A row
 * comes from the optional ChatRowProvider if it yields one, otherwise it is chosen by message type
 * and direction. Appending, removing and scrolling refreshes are posted to the main thread through
 * HandlerDispatcher, while addMessages prepends on the caller's thread. Built-in view types are 0
 * to 13, and provider types are moved above them so that ListView recycles each kind of row
 * separately.
 */
package com.pribelio.doctor.hxchat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.hxchat.view.EaseChatMessageList;
import com.pribelio.doctor.hxchat.view.chatrow.ChatRowProvider;
import com.pribelio.doctor.hxchat.view.chatrow.EaseChatRow;
import com.pribelio.doctor.hxchat.view.chatrow.EaseChatRowBigExpression;
import com.pribelio.doctor.hxchat.view.chatrow.EaseChatRowFile;
import com.pribelio.doctor.hxchat.view.chatrow.EaseChatRowImage;
import com.pribelio.doctor.hxchat.view.chatrow.EaseChatRowText;
import com.pribelio.doctor.hxchat.view.chatrow.EaseChatRowVideo;
import com.pribelio.doctor.hxchat.view.chatrow.EaseChatRowVoice;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * message adapter
 * 
 * 
 */
public class EaseMessageAdapter extends BaseAdapter{

	/**
	 * Taken from the username argument and passed to every built-in row.
	 */
	private String conversationId;
	
	private Context context;
	
	/**
	 * Changed in place by every add and remove; getMessages hands out this same list.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	
	private ListView listView;
	
	private boolean showUserNick;
	private boolean showAvatar;
	private Drawable rightAvatar;
	private Drawable leftAvatar;
	
	private ChatRowProvider chatRowProvider;
	private EaseChatMessageList.ItemClickListener itemListener;
	private boolean showSenderName;

	public EaseMessageAdapter(Context context, String username, EMConversation currentConversation, ListView listView){
		this.context = context;
		this.listView = listView;
		this.conversationId = username;
	}
	
	
	/**
	 * The provider is consulted first and, when it returns a row, is called a second time for the
	 * row that is used. Unmatched types return null, which getView turns into a blank view.
	 */
	protected EaseChatRow createChatRow(Context context, EMMessage message, int position){
		EaseChatRow chatRow = null;
		if(chatRowProvider != null && chatRowProvider.createChatRow(message, position, this) != null){
			chatRow = chatRowProvider.createChatRow(message, position, this);
		}else{
		    switch (message.getType()) {
                case TXT:
                    // 识别大表情
                    chatRow = message.getBooleanAttribute("em_is_big_expression", false) ? new EaseChatRowBigExpression(context, message, position, this, showSenderName, conversationId)
                            : new EaseChatRowText(context, message, position, this, showSenderName, conversationId);
                    break;
                case FILE:
                    chatRow = new EaseChatRowFile(context, message, position, this, showSenderName, conversationId);
                    break;
                case IMAGE:
                    chatRow = new EaseChatRowImage(context, message, position, this, showSenderName, conversationId);
                    break;
                case VOICE:
                    chatRow = new EaseChatRowVoice(context, message, position, this, showSenderName, conversationId);
                    break;
                case VIDEO:
                    chatRow = new EaseChatRowVideo(context, message, position, this, showSenderName, conversationId);
                    break;
                default:
                    break;
            }
		}
		return chatRow;
	}
	
	
	/**
	 * 获取指定位置的消息, 越界时返回null
	 * @param position
	 * @return
	 */
	public EMMessage getMessage(int position){
		// Positions at or past the end return null instead of throwing.
		return messages == null||position>=messages.size() ? null : messages.get(position);
	}

	/**
	 * 刷新页面, 跳到最顶端
	 */
	public void refreshToTop() {
        // Refreshing and jumping to row 0 are posted together so the selection applies to the
        // updated list.
        HandlerDispatcher.postOnMain(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                listView.setSelection(0);
            }
        });
	}

	public void setLeftAvatar(Drawable leftAvatar){
		this.leftAvatar = leftAvatar;
	}
	
	public void setItemListener(EaseChatMessageList.ItemClickListener listener){
		this.itemListener = listener;
	}

	public void setChatRowProvider(ChatRowProvider provider){
		this.chatRowProvider = provider;
	}
	
	/**
	 * Wraps the single message in a list and appends it with a scroll to the bottom; null is
	 * ignored.
	 */
	public void addMessage(EMMessage message){
	    if(message != null){
	        List<EMMessage> list = new ArrayList<EMMessage>();
	        list.add(message);
	        appendMessages(list, true);
	    }
	}

	/**
	 * Only the first message with a matching id is removed, and the loop stops there. An unknown
	 * id changes nothing and triggers no refresh.
	 */
	public void removeMessageById(final String msgId){
	    HandlerDispatcher.postOnMain(new Runnable() {
	        @Override
            public void run() {
	            for(int i=0; i < messages.size(); i++){
	                EMMessage message = messages.get(i);
	                if(msgId.equals(message.getMsgId())){
	                    messages.remove(i);
	                    notifyDataSetChanged();
	                    break;
	                }
	            }
            }
        });
    }
	/**
	 * Inserts the batch at the head in its own order. For messages [C,D] and msgs [A,B], A goes to
	 * index 0 giving [A,C,D], then B to index 1 giving [A,B,C,D]. Unlike the other mutators this
	 * runs on the calling thread, and both branches below end in the same refresh.
	 */
	public void addMessages(List<EMMessage> msgs){
		if(messages == null||msgs==null){
			return;
		}
		boolean isNull =false;
		if(msgs.size()==0){
			isNull = true;
		}
		LogUtil.verbose("luwei","list.size-->"+msgs.size());
		for (int i = 0; i < msgs.size(); i++) {
			LogUtil.verbose("luwei","list["+i+"]-->"+msgs.get(i).getMsgId());
		}
		for (int i = 0; i < msgs.size(); i++) {
			messages.add(i,msgs.get(i));
		}
		for (int i = 0; i < messages.size(); i++) {
			LogUtil.verbose("luwei","messages["+i+"]-->"+messages.get(i).getMsgId());
		}
		if(isNull){
			notifyDataSetChanged();
			LogUtil.verbose("luwei","Thread1 -->"+Thread.currentThread());
			if(messages!=null&&messages.size()>0){
			}
		}else{
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The parameter shadows the field, so the adapter's list is reached through
	 * EaseMessageAdapter.this. Null or empty input returns without a refresh or a scroll.
	 */
	public void appendMessages(final List<EMMessage> messages, final boolean toBottom){
	    HandlerDispatcher.postOnMain(new Runnable() {
            @Override
            public void run() {
            	if(messages == null||messages.size()<=0){
            		return;
            	}
        		for (int i = 0; i < messages.size(); i++) {
        			EaseMessageAdapter.this.messages.add(messages.get(i));
				}
                if(toBottom && EaseMessageAdapter.this.messages != null && EaseMessageAdapter.this.messages.size() > 0){
                	// The selection index is the last position of the enlarged list, and it is set
                	// before the refresh.
                	listView.setSelection(EaseMessageAdapter.this.messages.size() - 1);
                }
                notifyDataSetChanged();
            }
        });
    }
	
	public void setShowSenderName(boolean showSenderName){
		this.showSenderName = showSenderName;
	}

    /**
     * The refresh is posted first and the scroll follows, so the last row exists when it is
     * selected.
     */
    public void refreshToBottom(){
        HandlerDispatcher.postOnMain(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                LogUtil.verbose("luwei","Thread1 -->"+Thread.currentThread());
                if(messages != null && messages.size() > 0){
                    listView.setSelection(messages.size() - 1);
                }
            }
        });
    }

	public void setRightAvatar(Drawable rightAvatar) {
		this.rightAvatar = rightAvatar;
	}

	public void setShowUserName(boolean showUserNick){
		this.showUserNick = showUserNick;
		
	}
	
	public void setShowAvatar(boolean showAvatar){
		this.showAvatar = showAvatar;
		
	}
	
	
	public boolean isShowUserName(){
		return this.showUserNick;
	}
	
	public boolean isShowAvatar(){
		return this.showAvatar;
	}
	
	public Drawable getLeftAvatar(){
		return this.leftAvatar;
	}
	
	public Drawable getRightAvatar(){
		return this.rightAvatar;
	}
	
	public List<EMMessage> getMessages(){
	    return messages;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Built-in types are received text 0, sent text 1, sent image 2, received image 5, voice 7 or
	 * 6, video 9 or 8, file 11 or 10, and big expression 13 or 12; 3 and 4 are not produced here.
	 * A provider type t above 0 becomes 13 + t, so t = 1 maps to 14 and never meets a built-in
	 * type.
	 */
	@Override
	public int getItemViewType(int position) {
		EMMessage message = getMessage(position);
		if (message == null) {
			return -1;
		}
		
		if(chatRowProvider != null && chatRowProvider.getViewType(message) > 0){
			return 13 + chatRowProvider.getViewType(message);
		}
		
        if (message.getType() == EMMessage.Type.TXT) {
            return message.getBooleanAttribute("em_is_big_expression", false) ? (message.direct() == EMMessage.Direct.RECEIVE ? 13 : 12)
                    : (message.direct() == EMMessage.Direct.RECEIVE ? 0 : 1);
        }
        if (message.getType() == EMMessage.Type.IMAGE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 5 : 2;
        }
        if (message.getType() == EMMessage.Type.VOICE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 7 : 6;
        }
        if (message.getType() == EMMessage.Type.VIDEO) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 9 : 8;
        }
        if (message.getType() == EMMessage.Type.FILE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 11 : 10;
        }
        // -1 is AdapterView's ignore type, so such views are never handed back for recycling.
        return -1;// invalid
    }
	

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
        EMMessage message = getMessage(position);
        // A recycled view arrives only for the same view type, so it is the same kind of row and
        // just needs rebinding.
        if (convertView == null) {
            convertView = createChatRow(context, message, position);
            // No row could be built for this message, so a blank view fills the slot.
            if (convertView == null) {
                return new View(context);
            }
        }
        ((EaseChatRow) convertView).setUpView(message, position, itemListener);
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
	    // Must cover the highest type: with n provider types the largest is 13 + n, so the count
	    // is 14 + n, and 14 without a provider.
	    return (chatRowProvider != null && chatRowProvider.getViewTypeCount() > 0) ? 14 + chatRowProvider.getViewTypeCount() : 14;
	}
}
