package com.evrirex.ui_mvplibrary.ui.activity;

import com.evrirex.ui_mvplibrary.mvp.presenter.BasePresenter;
import com.evrirex.ui_mvplibrary.mvp.view.BaseView;

/**
 * Screen paired with a presenter of its view.
 */
public abstract class BaseMvpActivity<V extends BaseView, P extends BasePresenter<V>> extends BaseActivity {
}
