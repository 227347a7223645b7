// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): the base of the message bodies.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
