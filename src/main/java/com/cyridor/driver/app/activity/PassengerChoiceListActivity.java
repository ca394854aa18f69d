/*
 * Lists a job's passengers so the driver can call one. The job id arrives as an intent extra and
 * the job is looked up in onCreate, before the inherited onResume asks getItems for one row per
 * client info. Rows with a phone number get the button color and call on tap; rows without one are
 * gray and ignore taps. A company setting can blank the number text while the row stays callable.
 */
package com.cyridor.driver.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyridor.common.data.job.extra.JobClientInfo;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import app.serialize.FareUtils;

import app.dispatch3.HailedJob;

import java.util.ArrayList;
import java.util.List;

public class PassengerChoiceListActivity extends ChoiceListActivity
	{
		private HailedJob job;
		private DriverApp app;
		
		/**
		 * Stores the id under "job_id", the key onCreate requires.
		 */
		public static Intent createIntent(Activity activity, long job_id)
			{
				Intent intent = new Intent(activity, PassengerChoiceListActivity.class);
	       		intent.putExtra("job_id",  job_id);
	       		return intent;
			}

		public class JobClientInfoChoiceViewHolder extends ChoiceListActivity.ChoiceViewHolder {

			@BindView(R.id.card)
			CardView card;

			@BindView(R.id.nameText)
			TextView nameText;

			@BindView(R.id.phoneText)
			TextView phoneText;

			/**
			 * Keeps the card's original foreground so a recycled holder can restore it after a row
			 * without a phone set it to null.
			 */
			private Drawable foreground;

			public JobClientInfoChoiceViewHolder(View itemView) {
				super(itemView);
				ButterKnife.bind( this, itemView );
			}
		}

		public class JobClientInfoItem implements ChoiceListActivity.ChoiceItem<JobClientInfoChoiceViewHolder> {
			private JobClientInfo clientInfo;

			public JobClientInfoItem(JobClientInfo clientInfo) {
				this.clientInfo = clientInfo;
			}

			@Override
			public int getItemType() {
				// A single view type, so every row uses the same layout and holder.
				return 1;
			}

			@Override
			public void bind(JobClientInfoChoiceViewHolder holder) {
				holder.nameText.setText(clientInfo.name);
				boolean hasPhone = clientInfo.phone!=null && clientInfo.phone.length()>0;
				if (holder.card.getForeground()!=null) {
					holder.foreground = holder.card.getForeground();
				}
				if (hasPhone) {
					holder.card.setForeground(holder.foreground);
					holder.card.setCardBackgroundColor( getResources().getColor(R.color.blue_button_new));
					holder.phoneText.setText(clientInfo.phone);
				} else {
					holder.card.setForeground(null);
					holder.card.setCardBackgroundColor( getResources().getColor(R.color.gray));
					holder.phoneText.setText(R.string.No_number_available);
				}

				// Only the text is blanked; color and tap behavior still follow whether a phone
				// exists.
				if (!app.getSessionManager().getCompanySettings().showPassengerPhone) {
					holder.phoneText.setText("");
				}
			}


		}
		
		@Override
		protected List<? extends ChoiceItem> getItems()
			{
				List<JobClientInfo> infos  =  FareUtils.getClientInfos( job );
				List<JobClientInfoItem> items = new ArrayList<>();
				for (JobClientInfo info : infos)
					{
						items.add( new JobClientInfoItem( info ) );
					}
				return items;
			}

		@Override
		protected int getItemLayoutId(int viewType) {
			return R.layout.item_passenger_phone;
		}

		@Override
		protected ChoiceViewHolder createViewHolder(View layout, int viewType) {
			return new JobClientInfoChoiceViewHolder(layout);
		}

		@Override
		protected void onCancel() {
			finish();
		}

		@Override
		protected void onItemSelected(ChoiceItem item)
			{
				JobClientInfoItem pitem = (JobClientInfoItem) item;
				// Taps on rows without a phone are ignored and the list stays open.
				if (pitem.clientInfo.phone!=null && pitem.clientInfo.phone.length()>0)
					{
						app.placeCall(this, pitem.clientInfo.phone, pitem.clientInfo.name, job.jobId );
						finish();
					}
			}
	
		@Override
		protected void onCreate(Bundle savedInstanceState) 
			{
				super.onCreate(savedInstanceState);
				app = DriverApp.fromActivity( this );
	
				// A missing extra crashes the activity instead of showing an empty list.
				if (!getIntent().hasExtra("job_id"))
					throw new RuntimeException("Activity requires extra 'job_id'");
	
				long job_id = getIntent().getExtras().getLong("job_id");
	
				job = app.getJobManager().getJob( job_id );
				// An unknown id shows a toast and finishes.
				if (job==null)
					{
						Toast.makeText(this, R.string.Job_is_unavailable, Toast.LENGTH_SHORT).show();
						finish();
					}
			}
	}
