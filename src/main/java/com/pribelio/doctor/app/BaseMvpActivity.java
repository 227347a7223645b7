/*
 * Ties a presenter to the activity's lifecycle: createPresenter builds it once in onCreate, each
 * onResume attaches the activity as its view, and onDestroy detaches it before the base teardown.
 */
package com.pribelio.doctor.app;

import android.os.Bundle;

import com.pribelio.doctor.mvp.base.BasePresenter;

public abstract class BaseMvpActivity<V, T extends BasePresenter<V>> extends BaseFragmentActivity {
    public T presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    public abstract T createPresenter();

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.attachView((V) this);
    }

}
