/*
 * Shows a celebrity's biography by loading a bundled HTML page into a JavaScript-enabled WebView
 * and filling it from the celebrity record once the page finishes loading. onCreate reads the
 * celebrity_id extra and fetches the record. The WebView client's onPageFinished then sends the
 * header, the snapshot, the fun facts, one timeline entry per bio item and finally an
 * anchor-disabling call, each as a javascript: URL whose string arguments pass through jsString.
 * onResume titles the action bar with the celebrity name and records a bio view.
 */
package com.alralor.people.celebwatch.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.CelebrityBio;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.TrackingHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CelebrityBioActivity extends BaseFragmentActivity {

	public static final String BIO_URL = "file:///android_asset/celeb_biography.html";
	private WebView m_bioWebView;
	private Celebrity m_celebrity;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.celebrity_bio );

		CelebrityService celebrityService = new CelebrityService();
		Intent intent = getIntent();
		String celebId = intent.getStringExtra( "celebrity_id" );
		// With a missing or empty id, m_celebrity stays null: the page still loads but is never
		// filled, the title keeps the base activity's fixed text, and no view is tracked.
		if( celebId != null && celebId.length() > 0 ) {
			try {
				m_celebrity = celebrityService.getCelebrity( celebId );
			} catch( SQLException e ) {
				e.printStackTrace();
				// finish() does not end onCreate, so the WebView below is still set up and loaded
				// with m_celebrity null.
				finish();
			}
		}

		m_bioWebView = (WebView) findViewById( R.id.web_bio_view );

		WebSettings webSettings = m_bioWebView.getSettings();
		webSettings.setJavaScriptEnabled( true );

		WebChromeClient cClient = new WebChromeClient();
		m_bioWebView.setWebChromeClient( cClient );

		WebViewClient webViewClient = new BioWebViewClient();
		m_bioWebView.setWebViewClient( webViewClient );
		m_bioWebView.loadUrl( BIO_URL );
	}

	@Override
	public void onResume() {
		super.onResume();
		// super.onResume has already run the base class's private setupActionbar, which set the
		// fixed title; this call overwrites it with the celebrity name when one is loaded.
		setupActionbar();
		if( m_celebrity != null ) {
			TrackingHelper.trackCelebrityBioView( this, m_celebrity.getName() );
		}
	}

	private void setupActionbar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled( true );
		int titleId = getResources().getIdentifier( "action_bar_title", "id", "android" );
		TextView txtTitle = (TextView) findViewById( titleId );
		// appcompat's action bar has no android:id/action_bar_title view to style.
		if (txtTitle != null) {
		txtTitle.setTextColor( getResources().getColor( android.R.color.white ) );
		txtTitle.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Verlag-Book.otf" ) );
		txtTitle.setTextSize( getResources().getInteger( R.integer.actionbar_title_font_size ) );
		txtTitle.setGravity( Gravity.CENTER_VERTICAL );
		txtTitle.setPadding( 0, 0, 0, 7 );
		}

		if( m_celebrity != null ) {
			actionBar.setTitle( m_celebrity.getName() );
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.app_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean handled = true;

		switch( item.getItemId() ) {

			case android.R.id.home: {
				onBackPressed();
				break;
			}

			case R.id.menu_info: {
				NavigationUtils.startTermsOfServiceActivity( this );
				break;
			}

			default: {
				handled = super.onOptionsItemSelected( item );
				break;
			}
		}

		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private static String jsString( Object value ) {
		String text = String.valueOf( value );
		StringBuilder sb = new StringBuilder( text.length() );
		for( int i = 0; i < text.length(); i++ ) {
			char c = text.charAt( i );
			if( c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == 0x7f || c == 0x2028 || c == 0x2029 ) {
				sb.append( String.format( "\\u%04x", (int) c ) );
			} else {
				sb.append( c );
			}
		}
		return sb.toString();
	}

	private class BioWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished( WebView view, String url ) {  // Execute some JavaScript when the page finished loading
			super.onPageFinished( view, url );

			// Only the bio page itself is filled in, and only for a known celebrity; any other URL
			// that finishes loading is ignored.
			if( m_celebrity != null && url.equalsIgnoreCase( BIO_URL ) ) {
				String relationships = m_celebrity.getRelationships();
				Date birthdate = m_celebrity.getBirthDate();
				// The pattern gives the abbreviated month, a two-digit day and a four-digit year,
				// using the device's default locale.
				SimpleDateFormat sdf = new SimpleDateFormat( "MMM dd, yyyy" );
				// A null birth date or null relationships become empty strings, while birth place
				// goes through jsString as it is, so a null value reaches the page as the text
				// null.
				String javascriptString = String.format( "javascript:buildBioHeader( '%s', '%s', '%s');", jsString( birthdate == null ? "" : sdf.format( birthdate ) ),
					jsString( m_celebrity.getBirthPlace() ), jsString( relationships == null ? "" : relationships ) );
				m_bioWebView.loadUrl( javascriptString );

				m_bioWebView.loadUrl( String.format( "javascript:buildBioSnapshot( '%s');", jsString( m_celebrity.getSnapshot() ) ) );

				m_bioWebView.loadUrl( String.format( "javascript:buildFunFacts( '%s');", jsString( m_celebrity.getFunFacts() ) ) );

				// Each bio item becomes one call, passing its list index i as an unquoted number
				// in the last argument.
				for( int i=0; i < m_celebrity.getCelebrityBioList().size(); i++) {
					CelebrityBio b = m_celebrity.getCelebrityBioList().get( i );
					String year = b.getYear();
					m_bioWebView.loadUrl( String.format( "javascript:buildTimeline2( '%s', '%s', '%s', '%s', %d);",
							jsString( year == null ? "" : year ), jsString( b.getHeadline() ), jsString( b.getMediaString() ), jsString( b.getBody() ), i ) );
				}

				// Sent last, after every content call above has been queued on the WebView.
				m_bioWebView.loadUrl( String.format( "javascript:disableAnchorTags( );" ) );
			}
		}


		@Override
        public void onLoadResource( WebView view, String url ) {
			Log.d( "CelebrityBioActivity$BioWebViewClient.onLoadResource", "url = " + url );
			super.onLoadResource( view, url );
		}

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
        	Log.d( "CelebrityBioActivity$BioWebViewClient.shouldOverrideUrlLoading", "url = " + url );
            // Keeps the default result, so each URL loads inside this WebView; the override only
            // adds logging.
            return super.shouldOverrideUrlLoading( view, url );
        }

        @Override
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
            super.onReceivedError( view, errorCode, description, failingUrl );
            Log.d( "CelebrityBioActivity$BioWebViewClient.onReceivedError", "description = " + description );
        }
    }
}
