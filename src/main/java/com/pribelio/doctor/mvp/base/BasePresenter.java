/*
 * Keeps a view reference that subclasses use between attachView and detachView, which clears it.
 */
package com.pribelio.doctor.mvp.base;

public abstract class BasePresenter<T> {

    public T view;

    public void detachView() {
        view = null;
    }

    public void attachView(T view) {
        this.view = view;
    }
}
