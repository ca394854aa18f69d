/*
 * Shows a five-star rating form for the passenger of a hailed job and submits the chosen rating
 * with a comment. The job is passed as a JSON string in the fragment arguments: newInstance writes
 * it, and onCreateView parses it back and fills in the passenger name. Tapping a star stores a
 * score from 1 to 5 in rating. Submitting sends jobId, rating and comment to the pending rating
 * manager and hides the form behind a progress bar until the callback restores the form or closes
 * the activity.
 */
package app.shift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import app.dispatch3.HailedJob;
import app.jobs.PendingRatingManager;
import json.JsonException;
import json.JsonObject2;

public class RatingFragment extends Fragment
{
	private DriverApp driverApp;

	private View ratingView;
	
	private TextView passengerNameView;
	
	private ImageView ratingStar0;
	private ImageView ratingStar1;
	private ImageView ratingStar2;
	private ImageView ratingStar3;
	private ImageView ratingStar4;
	
	private EditText commentField;
	private Button submitButton;

	private ProgressBar submitProgress;
	
	private HailedJob job;

	/**
	 * Score of the last tapped star, 1 to 5. It stays 0 until a star is tapped, and submit sends
	 * whatever value it holds.
	 */
	private int rating;

	/**
	 * The job is stored as a JSON string because a Bundle cannot hold it directly. Throws if the
	 * job cannot be serialized.
	 */
	public static RatingFragment newInstance(HailedJob job) throws JsonException
	{
		RatingFragment f = new RatingFragment();
		Bundle args = new Bundle();
		args.putString("job", job.toJson().toString());
		f.setArguments(args);
		return f;
	}

	/**
	 * Needs onCreateView to have bound passengerNameView and parsed job first.
	 */
	public void showPassengerName() 
	{
		passengerNameView.setText(this.job.client.name);
	}

	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);

		// Caches the application object and assumes the hosting activity's application is a
		// DriverApp.
		this.driverApp = (DriverApp)this.getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) 
	{
    	View v = inflater.inflate(R.layout.fragment_passenger_rating, container, false);

    	this.passengerNameView = (TextView) v.findViewById(R.id.fragment_passenger_rating_passenger_name);
    	
    	this.ratingStar0 = (ImageView) v.findViewById(R.id.fragment_passenger_rating_star_0);
    	this.ratingStar1 = (ImageView) v.findViewById(R.id.fragment_passenger_rating_star_1);
    	this.ratingStar2 = (ImageView) v.findViewById(R.id.fragment_passenger_rating_star_2);
    	this.ratingStar3 = (ImageView) v.findViewById(R.id.fragment_passenger_rating_star_3);
    	this.ratingStar4 = (ImageView) v.findViewById(R.id.fragment_passenger_rating_star_4);
    	

    	
    	this.commentField = (EditText) v.findViewById(R.id.fragment_passenger_rating_comment);

    	this.submitButton = (Button) v.findViewById(R.id.fragment_passenger_rating_submit_comment);
    	this.submitProgress = (ProgressBar) v.findViewById(R.id.fragment_passenger_rating_submit_progress);

    	this.ratingView = v.findViewById(R.id.fragment_passenger_rating_view);
    	
    	submitButton.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				// Swaps the form for the progress bar until the rating manager's callback answers.
				ratingView.setVisibility(View.GONE);
				submitProgress.setVisibility(View.VISIBLE);

				driverApp.getPendingRatingManager().submitRating(job.jobId, rating, commentField.getText().toString(), new PendingRatingManager.RatingCallback()
				{
					@Override
					public void onFailure()
					{
						// On failure, shows the form again with the entered comment and stars
						// still in place, so the driver can submit again.
						ratingView.setVisibility(View.VISIBLE);
						submitProgress.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess()
					{
						// On success, closes the whole hosting activity, not only this fragment.
						getActivity().finish();
					}
				});
			}
		});

    	View.OnClickListener ratingSelector = new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// Maps the tapped view to a score. A view that is none of the five stars leaves r
				// at 0, which clears every star and resets the rating to 0.
				int r = 0;
				if (v == ratingStar0) r= 1;
				else if (v == ratingStar1) r = 2;
				else if (v == ratingStar2) r = 3;
				else if (v == ratingStar3) r = 4;
				else if (v == ratingStar4) r = 5;
				
				// Clears all five stars first, so picking a lower score after a higher one turns
				// the extra stars off.
				ratingStar0.setImageResource(R.drawable.star_unselected);
				ratingStar1.setImageResource(R.drawable.star_unselected);
				ratingStar2.setImageResource(R.drawable.star_unselected);
				ratingStar3.setImageResource(R.drawable.star_unselected);
				ratingStar4.setImageResource(R.drawable.star_unselected);
				
				// select every star up to the clicked one
				switch(r)
				{
				// The cases fall through. For r = 3 the switch enters at case 3, lights stars 2, 1
				// and 0, and stops at the break after case 1. For r = 0 no case matches.
				case 5:
					ratingStar4.setImageResource(R.drawable.star_selected);
				case 4:
					ratingStar3.setImageResource(R.drawable.star_selected);
				case 3:
					ratingStar2.setImageResource(R.drawable.star_selected);
				case 2:
					ratingStar1.setImageResource(R.drawable.star_selected);
				case 1:
					ratingStar0.setImageResource(R.drawable.star_selected);
					break;
				}
				
				rating = r;
				return;
			}
		};
		
		ratingStar0.setOnClickListener(ratingSelector);
		ratingStar1.setOnClickListener(ratingSelector);
		ratingStar2.setOnClickListener(ratingSelector);
		ratingStar3.setOnClickListener(ratingSelector);
		ratingStar4.setOnClickListener(ratingSelector);
    	
    	try 
    	{
    		// If the argument is missing or cannot be parsed, the activity is closed and the view
    		// is returned without a job, so showPassengerName is skipped.
    		String job_json = this.getArguments().getString("job");
			this.job = new HailedJob(new JsonObject2(job_json));
		} 
    	catch (Exception e) 
    	{
    		this.getActivity().finish();
    		return v;
		}
    	
    	showPassengerName();
    	
    	return v;
	}
	
	@Override	
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
}
