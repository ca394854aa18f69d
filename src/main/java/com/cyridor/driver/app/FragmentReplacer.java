/*
 * Lets a fragment host swap its displayed fragment, keyed by an id string.
 */
package com.cyridor.driver.app;

import androidx.fragment.app.Fragment;

public interface FragmentReplacer 
	{
		public void showFragment(Fragment fragment, String id);
	}
