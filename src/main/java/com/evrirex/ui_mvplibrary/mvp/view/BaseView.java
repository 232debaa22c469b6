package com.evrirex.ui_mvplibrary.mvp.view;

/**
 * Marker for the view side of a presenter pairing.
 */
public interface BaseView {
}
