package com.evrirex.ui_mvplibrary.interfaces;

import android.os.Bundle;

/**
 * Callbacks from views, adapters and dialog fragments to whoever hosts them. Each carries an
 * action code and an optional Bundle; the meaning of the codes is agreed between caller and host.
 */
public interface OnAppListener {

    /**
     * From a view to its screen. 1024 asks the screen to close; 1025 reports a tap on the loading
     * overlay.
     */
    public interface OnViewListener {
        /**
         * ext may be null.
         */
        public void onInteractionView(int action, Bundle ext);
    }

    /**
     * From an adapter to its owner.
     */
    public interface OnAdapterListener {
        /**
         * Action codes are agreed with the owner; ext may be null.
         */
        public void onInteractionAdapter(int action, Bundle ext);
    }

    /**
     * From a dialog fragment to its owner.
     */
    public interface OnFragmentListener {
        /**
         * data carries an object alongside the Bundle, which need not fit in a Bundle.
         */
        public void onInteractionFragment(int action, Object data, Bundle ext);
    }
}
