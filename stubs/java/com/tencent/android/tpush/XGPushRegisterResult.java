// Stand-in for the XG (Xinge) push SDK (not served here): the app only receives it as a parameter.
package com.tencent.android.tpush;

/**
 * Empty here; in the XG SDK it carries the token and account of the registration.
 */
public class XGPushRegisterResult {
}
