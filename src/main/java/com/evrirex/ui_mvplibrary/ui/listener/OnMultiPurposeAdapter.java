package com.evrirex.ui_mvplibrary.ui.listener;

import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

/**
 * OnMultiListener with every callback a no-op, so users override only what they need (and may
 * call super).
 */
public class OnMultiPurposeAdapter extends SimpleMultiListener {
}
