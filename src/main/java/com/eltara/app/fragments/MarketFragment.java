/*
 * Hosts a WebView that shows a market web page and keeps its history across pauses and view
 * recreation. onCreateView configures the view, then either loads the start page or restores the
 * state that onPause saved into _webViewBundle. onSaveInstanceState and onActivityCreated carry
 * the same state through the framework bundle when the fragment itself is recreated. canGoBack and
 * goBack expose the WebView history to the host, and MarketViewClient keeps link clicks inside the
 * same view.
 */
package com.eltara.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltara.app.R;

/************************************************************************************************
 *
 * MarketFragment
 *
 * Use the [MarketFragment.newInstance] factory method to create instances.
 */
public class MarketFragment extends BaseFragment {

    private static final String TAG = "MarketFragment";
    private WebView _marketView = null;
    /**
     * Filled by onPause and read by onCreateView. It lives only as long as this fragment instance,
     * so it bridges a destroyed and recreated view while the fragment object is kept.
     */
    private Bundle  _webViewBundle = null;

    /**
     * newInstance.
     */
    public static MarketFragment newInstance( String param1, String param2 ) {

        MarketFragment fragment = new MarketFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    // ------------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState( Bundle outState ) {

        super.onSaveInstanceState( outState );

        // The null check covers a fragment whose view was never created.
        if( _marketView != null ) _marketView.saveState( outState );
    }

    // ------------------------------------------------------------------------------------------
    /**
     * onActivityCreated(Bundle) is called when the fragment's activity has been created and this fragment's
     * view hierarchy instantiated
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {

        super.onActivityCreated( savedInstanceState );

        // Runs after onCreateView, so a restore from the framework bundle replaces whatever
        // onCreateView loaded or restored.
        if( _marketView != null && savedInstanceState != null ) _marketView.restoreState( savedInstanceState );
    }

    // ------------------------------------------------------------------------------------------
    @Override
    public void onCreate( Bundle savedInstanceState ) { super.onCreate( savedInstanceState ); }

    // ------------------------------------------------------------------------------------------
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.fragment_market, container, false );

        // Setup the web view.
        _marketView = view.findViewById( R.id.marketView );

        // Conigure listeners.
        _marketView.setWebViewClient( new MarketViewClient() );

        // WebView settings.
        _marketView.getSettings().setLoadsImagesAutomatically( true );
        _marketView.getSettings().setJavaScriptEnabled( true );
        _marketView.getSettings().setSupportZoom( false );
        _marketView.getSettings().setAllowFileAccess( false );
        _marketView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );

        // Load the URL or restore an already loaded page.
        if( _webViewBundle == null )
            _marketView.loadUrl( "https://market.example/" );
        else
            _marketView.restoreState( _webViewBundle );

        // Return the create view hierarchy.
        return view;
    }

    // ------------------------------------------------------------------------------------------
    @Override
    public void onPause() {

        super.onPause();

        // Create a new bundle.  This will save explicit state information related
        // to the webb view.
        _webViewBundle = new Bundle();
        // A new Bundle on each pause means only the latest WebView state is kept. This relies on
        // onCreateView having set _marketView.
        _marketView.saveState( _webViewBundle );
    }

    // ------------------------------------------------------------------------------------------
    public boolean canGoBack() { return _marketView.canGoBack(); }

    // ------------------------------------------------------------------------------------------
    public void goBack() { _marketView.goBack(); }

    // ------------------------------------------------------------------------------------------
    // Market view web client.
    private class MarketViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            // Every requested URL is loaded in this WebView, and returning true tells the
            // framework the request is handled, so links don't open in another app.
            view.loadUrl( url );
            return true;
        }
    }
}
