/*
 * Shows the rating screen for one job passed as a JSON string in the "job" extra. Any failure to
 * parse the job or start the fragment finishes the activity.
 */
package com.cyridor.driver.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.shift.RatingFragment;

import app.dispatch3.HailedJob;

import json.JsonObject2;

public class PassengerRatingActivity extends DriverAppActivity
	{
		private DriverApp app;
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate( savedInstanceState );
				setContentView( R.layout.activity_passenger_rating );
				app = (DriverApp) getApplication();

				try
					{
						Intent intent = getIntent();
						// A missing extra or invalid JSON throws here and lands in the catch
						// below.
						HailedJob job = new HailedJob(new JsonObject2( intent.getStringExtra("job") ));
						
						getSupportFragmentManager().beginTransaction()
							.replace(
									R.id.fragment_container,
									RatingFragment.newInstance( job )
									)
							.commit();		

					}
				catch (Exception e)
					{
						finish();
					}
			}

		@Override
		protected void onDestroy()
			{
				// Pending ratings are cleared whenever the activity is destroyed, including when
				// parsing failed and no rating was given.
				app.getPendingRatingManager().clear();
				super.onDestroy();
			}
		
		@Override
		protected void onPause()
			{
				super.onPause();
			}

		@Override
		protected void onResume()
			{
				super.onResume();
			}

	}
