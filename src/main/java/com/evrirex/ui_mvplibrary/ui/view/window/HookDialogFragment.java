package com.evrirex.ui_mvplibrary.ui.view.window;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;

/**
 * The members of BaseDialogFragment that have to be declared in Java for its Kotlin users:
 * <ul>
 * <li>the onCreate(Context) hook: Kotlin sees a Java parameter as a platform type, so subclasses
 * may override it with either Context or Context? (a Kotlin declaration accepts only one);</li>
 * <li>the listener with a real setListener method, which Kotlin callers call by that name (a
 * Kotlin property's setter cannot be called that way from Kotlin).</li>
 * </ul>
 */
public abstract class HookDialogFragment extends DialogFragment {

    /**
     * Null until setListener is called; nothing here takes it from the host.
     */
    private OnAppListener.OnFragmentListener listener;

    /**
     * Called from onViewCreated with the fragment's context, once the content layout exists.
     */
    protected abstract void onCreate(Context context);

    public OnAppListener.OnFragmentListener getListener() {
        return listener;
    }

    /**
     * Passing null clears it, so users of getListener must check for null.
     */
    public void setListener(OnAppListener.OnFragmentListener listener) {
        this.listener = listener;
    }
}
