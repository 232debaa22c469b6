/*
 * Contract for a fragment wrapper: it exposes its Fragment, an extra setup hook that takes saved
 * state, and hide and show.
 */
package com.evrirex.ui_mvplibrary.interfaces;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface IFragment {

    public Fragment getFragment();

    public void ext(Bundle savedInstanceState);

    public void hide();

    public void show();

}
