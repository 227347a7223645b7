package com.pribelio.doctor.app;

/**
 * Base of the chat screens and of BaseMvpActivity: everything they use comes from
 * BaseCommonActivity.
 */
public class BaseFragmentActivity extends BaseCommonActivity {
}
