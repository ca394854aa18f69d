/*
 * Holds the list of feature entries to present, each an id with optional image and text resources,
 * plus a shared-preferences flag recording whether the prompt was shown. setFeatures replaces the
 * list, markShown writes the flag and tells the single listener, and isEnabled is true whenever
 * the list is non-empty.
 */
package app.jobs;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewFeatures {
	private Application application;
	private List<Feature> features= new ArrayList<>();
	private NewFeaturesListener listener;

	public NewFeatures(Application application) {
		this.application= application;
	}

	public static abstract class Feature {
		public int featureId;

		public Feature(int featureId) {
			this.featureId= featureId;
		}
	}
	
	public static class FeatureImage extends Feature {
		public int imageResId;
		public int textResId;
		
		public FeatureImage(int featureId, int imageResId, int textResId) {
			super(featureId);
			this.imageResId= imageResId;
			this.textResId= textResId;
		}
	}
	
	public interface NewFeaturesListener {
		public void onFeaturesChanged();
	}
	
	public List<Feature> getFeatures() {
		// Returns the live list, so changes made by the caller affect what hasFeatures reports.
		return features;
	}
	
	public boolean isEnabled() {
		return hasFeatures();
	}

	public boolean hasFeatures() {
		return features.size() > 0;
	}
	
	/**
	 * Check if the new features prompt has already been shown.
	 */
	public boolean hasShownNewFeatures() {
		boolean has_shown= application.getSharedPreferences("new_features_name",0).getBoolean("new_features_has_shown", false);
		return has_shown;
	}	

	public void setListener(NewFeaturesListener listener) {
		this.listener= listener;
	}
	
	public void setFeatures(Feature... features) {
		this.features.clear();
		
		// A null or empty argument leaves the list empty after the clear above.
		if ((features != null) && (features.length > 0)) {
			this.features.addAll(Arrays.asList(features));
		}
	}
	
	/**
	 * Specify if has been shown. 
	 */
	public void markShown(boolean has_shown) {
		this.application.getSharedPreferences("new_features_name",0).edit().putBoolean("new_features_has_shown", has_shown).apply();
		
		// The listener is told after every write, whether or not the flag changed.
		if (this.listener != null) {
			this.listener.onFeaturesChanged();
		}
	}
}
