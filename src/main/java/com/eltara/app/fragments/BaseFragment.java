/*
 * Base class for the app's fragments. It holds the hosting MainActivity, which the host must pass
 * in through setActivity, and a "Loading..." dialog created on first use and shared by
 * showProgressDialog and hideProgressDialog. It also offers a shortcut to the signed-in Firebase
 * user's ID.
 */
package com.eltara.app.fragments;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.eltara.app.activities.MainActivity;

/************************************************************************************************
 *
 * BaseFragment is the endpoint implementation for all fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Stays null until setActivity runs. Subclasses use it as the Intent context and to sign out.
     */
    public MainActivity _parentActivity = null;
    private ProgressDialog  mProgressDialog;

    public void setActivity( MainActivity activity ) {

        _parentActivity = activity;
    }

    // ------------------------------------------------------------------------------------------
    public void showProgressDialog() {

        // The dialog is built on the first call and reused afterwards. Because it isn't
        // cancelable, only hideProgressDialog closes it.
        if( mProgressDialog == null ) {

            mProgressDialog = new ProgressDialog( getActivity() );
            mProgressDialog.setCancelable( false );
            mProgressDialog.setMessage( "Loading..." );
        }

        mProgressDialog.show();
    }

    // ------------------------------------------------------------------------------------------
    @Override public void onPause() { super.onPause(); }

    // ------------------------------------------------------------------------------------------
    public void hideProgressDialog() {

        // Does nothing when the dialog was never created or is already hidden.
        if ( mProgressDialog != null && mProgressDialog.isShowing() ) {

            mProgressDialog.dismiss();
        }
    }

    public String getUid() {
        // Needs a signed-in user, because the current user is dereferenced directly.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }
}
