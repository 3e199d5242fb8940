/*
 * Base fragment whose onPause clears the isAlive flag that subclasses set; onBackPressed is an
 * empty hook.
 */
package com.privero.tradelock.UserInterface;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    protected boolean isAlive = false;
    @Override
    public void onPause() {
        super.onPause();
        isAlive = false;
    }

    public void onBackPressed(){

    }


}
