/*
 * Abstract activity, anchored to the bottom of the screen, that shows a list of choices and
 * reports the one the driver taps. Subclasses supply the items, their layouts and view holders,
 * and handle selection and cancel. Each onResume rebuilds the list from getItems and finishes the
 * activity when there is nothing to show. Taps flow from each row's click listener into the
 * adapter's PublishSubject, and the subscription made in onCreate forwards them to onItemSelected
 * on the main thread until onDestroy disposes it.
 */
package com.cyridor.driver.app.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.context.DriverAppActivity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.DisposableObserver;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class ChoiceListActivity extends DriverAppActivity
	{
		
		
		@BindView(R.id.itemRecycler)
		RecyclerView itemRecycler;

		@BindView(R.id.cancelButton)
		Button cancelButton;

		/**
		 * Created in onCreate and disposed in onDestroy; it is the only link from adapter clicks
		 * to onItemSelected.
		 */
		private DisposableObserver subscription;
		private ChoiceItemAdapter adapter = new ChoiceItemAdapter();
		
		/**
		 * A zero-duration translate down by the view's height with fill-after, so the view is
		 * hidden at once rather than animated.
		 */
		public static void slideOut(View layout) 
			{
			    Animation a = new TranslateAnimation(0, 0, 0, layout.getHeight());
			    a.setDuration(0);
			    a.setFillAfter(true);
			    layout.startAnimation(a);
			    layout.setVisibility(View.GONE);
			}

		/**
		 * Moves the view up from one height below its place over 250 ms after a 50 ms delay; the
		 * height must already be measured for any movement to show.
		 */
		public static void slideIn(View layout) 
			{
			    Animation a = new TranslateAnimation(0, 0, layout.getHeight(), 0);
			    a.setStartOffset(50);
			    a.setDuration(250);
			    a.setFillAfter(true);
			    layout.startAnimation(a);
			    a.setInterpolator(new DecelerateInterpolator());
			    layout.setVisibility(View.VISIBLE);
			}

		@Override
		protected void onCreate(Bundle savedInstanceState) 
			{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_choice_list);
				ButterKnife.bind(this);

				// Pins the window to the bottom edge of the screen at full width.
				Window window = getWindow();
			   	WindowManager.LayoutParams wlp = window.getAttributes();
			   	wlp.gravity = Gravity.BOTTOM;
			   	wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			   	window.setAttributes(wlp);

				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCancel();
					}
				});

				itemRecycler.setAdapter(adapter);
				LinearLayoutManager love = new LinearLayoutManager(this);
				itemRecycler.setLayoutManager(love);
				itemRecycler.setNestedScrollingEnabled(false);
				RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
				itemAnimator.setAddDuration(1000);
				itemAnimator.setRemoveDuration(1000);
				itemRecycler.setItemAnimator(itemAnimator);
				// 8 dp converted to pixels for the current density, e.g. 16 px at a density of
				// 2.0.
				itemRecycler.addItemDecoration(new SpacingDecoration((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())));

				// Clicks are observed on the main thread so onItemSelected can touch views; errors
				// and completion are ignored.
				subscription = adapter.getClickRelay().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(
						new DisposableObserver<ChoiceItem>() {
							@Override
							public void onNext(ChoiceItem choiceItem) {
								onItemSelected(choiceItem);
							}

							@Override
							public void onError(Throwable e1) { }

							@Override
							public void onComplete() { }
						});

				// The list is hidden before the first layout and slid in once layout has given it
				// a real height; the listener removes itself so the slide runs only once.
				slideOut(itemRecycler);
				itemRecycler.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						itemRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						slideIn(itemRecycler);
					}
				});
			}

		@Override
		protected void onDestroy() {
			// Disposing stops clicks from reaching onItemSelected after the activity is gone.
			subscription.dispose();
			super.onDestroy();
		}

		protected abstract int getItemLayoutId(int viewType);
		protected abstract ChoiceViewHolder createViewHolder(View layout, int viewType);
		protected abstract List<? extends ChoiceItem> getItems();
		protected abstract void onItemSelected(ChoiceItem item);
		protected abstract void onCancel();

		@Override
		protected void onResume()
			{
				super.onResume();
				// Clearing first keeps items from being added twice when the activity resumes
				// again.
				adapter.clearItems();
				List<? extends ChoiceItem> items = getItems();
				// A null or empty list shows a short toast and finishes the activity without
				// displaying anything.
				if (items==null || items.size()==0)
					{
						Toast.makeText(this, R.string.Nothing_to_display, Toast.LENGTH_SHORT).show();
						finish();
					}
				else
					{
						adapter.addItems((List) items);
					}
			}

		public static abstract class ChoiceViewHolder extends RecyclerView.ViewHolder
			{
				public ChoiceViewHolder(View itemView) {
					super(itemView);
				}

				/**
				 * The item binds its own data into the holder type it declares.
				 */
				public void bind(ChoiceItem item) {
					item.bind(this);
				}
			}

		/**
		 * getItemType is used as the RecyclerView view type, which is passed back to
		 * getItemLayoutId and createViewHolder.
		 */
		public interface ChoiceItem<V extends  ChoiceViewHolder> 
			{
				int getItemType();
				void bind(V holder);
			}

		public class SpacingDecoration extends RecyclerView.ItemDecoration {

			private int spacing;

			public SpacingDecoration(int spacing)
				{
					this.spacing = spacing;
				}

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
									   RecyclerView.State state) {

				// Left & Right
				outRect.left = 0;
				outRect.right = 0;

				// Vertical spacing below every item, above the first one only
				outRect.bottom = spacing;
				// Only position 0 gets top spacing, so the gap between rows is one spacing, not
				// two.
				if (parent.getChildAdapterPosition(view)==0) {
					outRect.top = spacing;
				}
			}
		}

		public class ChoiceItemAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {

			/**
			 * Owned by the adapter; filled by addItems and emptied by clearItems.
			 */
			private List<ChoiceItem> items;

			private final PublishSubject<ChoiceItem> clickRelay;

			public ChoiceItemAdapter() {
				this.items = new ArrayList<>();
				this.clickRelay = PublishSubject.create();
			}

			public void addItems(List<ChoiceItem> items) {
				int prevItemsCount = this.items.size();
				this.items.addAll(items);
				notifyItemRangeInserted(prevItemsCount, this.items.size());
			}

			public void clearItems() {
				this.items.clear();
				notifyDataSetChanged();
			}

			/**
			 * hide() exposes the subject as a plain Observable, so callers can subscribe but not
			 * emit.
			 */
			public Observable<ChoiceItem> getClickRelay() {
				return clickRelay.hide();
			}

			@Override
			public void onBindViewHolder(ChoiceViewHolder holder, int position) {
				final ChoiceItem item = items.get(position);
				holder.bind(item);
				// The listener is reset on each bind so a recycled row reports the item it
				// currently shows.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickRelay.onNext(item);
					}
				});
			}

			@Override
			public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				View itemView = inflater.inflate(getItemLayoutId(viewType), parent, false);
				// Delegates to the subclass; the layout was inflated from getItemLayoutId for the
				// same view type.
				return ChoiceListActivity.this.createViewHolder(itemView, viewType);
			}

			@Override
			public int getItemCount() {
				return items.size();
			}

			@Override
			public int getItemViewType(int position) {
				return items.get(position).getItemType();
			}
		}		
	}
