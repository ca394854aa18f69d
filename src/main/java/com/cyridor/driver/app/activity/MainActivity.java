/*
 * Hosts the driver's main screens in one fragment container. A root fragment tagged ROOT is chosen
 * from the session status and a connection check, and replaced only when its class changes; other
 * screens go on the back stack through showFragment. The root is re-evaluated on create, on
 * resume, on some session events and when new features change, and a new-features screen is pushed
 * over it while pending. Listeners registered in onCreate are released in onDestroy, along with
 * the SIP password checker.
 */
package com.cyridor.driver.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.FragmentReplacer;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.shift.MainMenuFragment;
import app.shift.FrontPageFragment;
import app.shift.NewFeaturesFragment;

import app.jobs.NewFeatures;
import app.jobs.SessionManager;

import app.sip.SipPasswordChecker;

import app.locale.LocaleHelper;

import verify.ConnectionVerifier;

public class MainActivity extends DriverAppActivity implements SessionManager.SessionListener, NewFeatures.NewFeaturesListener, FragmentReplacer
	{
		
		private DriverApp app;
		private SipPasswordChecker presenter;
		
        /**
         * Static, so it reflects the last MainActivity to pause or resume and can be read without
         * an instance.
         */
        private static boolean resumed;
		
        public static boolean isActivityResumed() {
            return resumed;
        }
        
		private void recreateActivity()
			{
				recreate();
			}

		public void hideKeyboard()
			{
				View view = getCurrentFocus();
				if (view != null)
					{
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
			}

		public void popBackStack()
			{
				hideKeyboard();
				getSupportFragmentManager().popBackStack();
			}

		public void goBack()
			{
				popBackStack();
			}

		public void showRootFragment()
			{
				try
					{
						// Status 1 plus a successful connection check selects the main menu; any
						// other case shows the front page. Exceptions are printed and the
						// new-features step below still runs.
						boolean shifted = app.getSessionManager().getSessionStatus()==1;
						Fragment frag;
						if (shifted && ConnectionVerifier.verifyConnection( getApplicationContext() ))
							frag = MainMenuFragment.newInstance();
						else
							frag = FrontPageFragment.newInstance();
						Fragment cur = getSupportFragmentManager().findFragmentByTag("ROOT");
						// Replacing only when the root is missing or of another class keeps
						// repeated calls from resetting an unchanged root.
						if (frag!=null)
							if (cur==null || !cur.getClass().isInstance(frag))
								{
									this.popBackStack();
									addFragment(R.id.fragment_container, frag, "ROOT");
								}		
					}
				catch (Exception e)
					{
						e.printStackTrace();
					}

			    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		         // Pushes the new-features screen when features exist, have not been shown, and
		         // that screen is not already in the container, so repeated calls don't stack it.
		         if (app.getNewFeatures().hasFeatures() && !app.getNewFeatures().hasShownNewFeatures() &&
		               (fragment == null || !(fragment instanceof NewFeaturesFragment))) {
		             replaceFragmentWithBackStack(R.id.fragment_container, NewFeaturesFragment.newInstance(), "NewFeaturesFragment");
		         }   
			}

		/**
		 * Unlike replaceFragmentWithBackStack, adds no back stack entry, so back does not return
		 * to the replaced fragment.
		 */
		public void addFragment(int resource, Fragment fragment, String tag)
			{
				hideKeyboard();
				getSupportFragmentManager().beginTransaction()
				.setTransition( 4099 )
				.replace(resource, fragment, tag)				
				.commit();
			}

		public void replaceFragmentWithBackStack(int resource, Fragment fragment, String tag)
			{
				hideKeyboard();
				getSupportFragmentManager().beginTransaction()
				.setTransition( 4099 )
				.replace(resource, fragment, tag)
				.addToBackStack(tag)
				.commit();
			}

		@Override
		public void showFragment(Fragment fragment, String id)
			{
				replaceFragmentWithBackStack(R.id.fragment_container, fragment, id);
			}
		

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
			{ 
				// Request code 1234 recreates the whole activity; other results go to the ROOT
				// fragment and then to the superclass.
				if (requestCode==1234)
					{
						recreateActivity();
					}
				else
					{
						Fragment frag = getSupportFragmentManager().findFragmentByTag("ROOT");
				    	if (frag!=null) frag.onActivityResult(requestCode, resultCode, data);
				    	super.onActivityResult(requestCode, resultCode, data);
					}
			}

		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate( savedInstanceState );
				setContentView( R.layout.activity_main );

				app = (DriverApp) getApplication();

				// Play services is checked only when the gmaps resource flag is set; a non-zero
				// status shows the library's error dialog.
				if ( getResources().getBoolean( R.bool.gmaps ) )
					{
						int status = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
						if ( status != 0 )
							{
								int requestCode = 0;
								com.google.android.gms.common.GooglePlayServicesUtil.showErrorDialogFragment( status, this, requestCode );
							}
					}

				// These registrations are undone in onDestroy so the destroyed activity stops
				// receiving callbacks.
				app.getSessionManager().addListener(this);
				presenter = new SipPasswordChecker(MainActivity.this, app.getSessionManager(),
						app.getSipClient(), true);
				app.getNewFeatures().setListener(this);

				showRootFragment();

			}

		@Override
		public boolean onCreateOptionsMenu(Menu menu)
			{
				getMenuInflater().inflate(R.menu.menu_main, menu);
				return true;
			}

		@Override
        protected void onDestroy()
            {
                presenter.stop();
                app.getSessionManager().removeListener(this);
                app.getNewFeatures().setListener(null);
                super.onDestroy();
            }

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
			{
				// There is no break or early return, so after popping, the item still reaches the
				// superclass handler.
				switch ( item.getItemId() )
					{
						case android.R.id.home:
							popBackStack();
					}
				return super.onOptionsItemSelected( item );
			}

		@Override
		protected void onPause()
			{
				super.onPause();
				resumed = false;
			}

		@Override
		protected void onResume()
			{
				super.onResume();
				// Language is applied before the root is chosen, and resumed is set only after
				// both.
				LocaleHelper.applyLanguage(getBaseContext());
				showRootFragment();
				resumed = true;
			}

        @Override
        public void onEvent(int event, Object data)
            {
                // Only events 1, 2 and 11 refresh the root; other events are ignored.
                switch (event) {
                    case 1:
                    case 2:
                    case 11:
						showRootFragment();
						break;
                }
            }

        @Override
        public void onFeaturesChanged()
            {
            	showRootFragment();
            }
    }
