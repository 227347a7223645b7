// Stand-in for the Easemob IM SDK 2.x (not served here): the base of the message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
