/*
 * Holds the one view a presenter drives, set once at construction and returned by getView() for
 * subclasses.
 */
package com.mitevex.humanetcore.presenters;

import android.support.annotation.NonNull;

import com.mitevex.humanetcore.views.BaseView;

public abstract class BasePresenter<T extends BaseView> {
    @NonNull private T mView;

    public BasePresenter(@NonNull T view) {
        this.mView = view;
    }

    @NonNull
    public T getView() {
        return mView;
    }
}
