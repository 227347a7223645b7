// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): SDK options; the app uses the defaults.
package com.hyphenate.chat;

public class EMOptions {
}
