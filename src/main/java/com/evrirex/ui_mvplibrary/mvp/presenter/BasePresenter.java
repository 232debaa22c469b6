package com.evrirex.ui_mvplibrary.mvp.presenter;

import com.evrirex.ui_mvplibrary.mvp.view.BaseView;

/**
 * Presenter of a BaseView in the MVP base screens.
 */
public abstract class BasePresenter<V extends BaseView> {
}
