/*
 * Opens a destination in an external navigation app through ACTION_VIEW intents pinned to its
 * package, building query URIs on the prefix in scheme and falling back to the app's store listing
 * when it is not installed. showNavigationDialog stores the destination and address and asks the
 * activity to show dialog dialogId. The chooser built by createDialog reads the stored fields when
 * an option is tapped and logs an analytics event after launching.
 */
package app.dispatch.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import app.dispatch3.GeoPoint;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyridor.dispatch.R;

import java.util.Locale;

public class WazeNavigation implements ActivityHost.NavigationDialogFactory
{
	public String scheme="waze";
	
	GeoPoint destination;
	String address;

	private void navigateToAddress(Context context,String address)
	{
		// The address goes in the q parameter, URI-encoded.
		launch(context, scheme+"://?q="+Uri.encode(address));
	}
	
	private void navigateToCoordinate(Context context,GeoPoint coord)
	{
		// Latitude comes first, and the null locale keeps "." as the separator, so lat 60.1, lon
		// 24.5 gives ?ll=60.100000,24.500000.
		launch(context, scheme+"://?ll="+String.format((Locale) null, "%f,%f", coord.lat,coord.lon));
	}
	
	private void launch(Context context, String uri){
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.setPackage("com.waze");
			context.startActivity(intent);
		}
		catch (android.content.ActivityNotFoundException e)
		{
		        Intent intent = new Intent(Intent.ACTION_VIEW, 
		          Uri.parse("market://details?id=com.waze"));
		        context.startActivity(intent);
		}
	}

	@Override
	public Dialog createDialog(final Context context,int requestCode)
	{
		Resources res=context.getResources();

		final CharSequence[] items={res.getString(R.string.Address),res.getString(R.string.Coordinates)};

		final AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle(R.string.Navigate_to);
		builder.setItems(items,new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int item)
			{
		        // The address option needs an address and the coordinates option coordinates;
		        // without them the choice is ignored.
		        if(item==0?address!=null:destination!=null&&destination.hasCoordinates())
		        {
					if(item==0)
					{
						navigateToAddress(context,WazeNavigation.this.address);
					}
					else
					{
						navigateToCoordinate(context,WazeNavigation.this.destination);
					}

					// Logged after either launch, including the store fallback, with the scheme as
					// the provider.
					FirebaseAnalytics logger = FirebaseAnalytics.getInstance(context);
					Bundle params = new Bundle();
					params.putString("Provider", scheme);
					logger.logEvent("navigation_start", params);
		        }
			}

		});
		
		builder.setCancelable(true);
		return builder.create();
	}

	@Override
	public void showNavigationDialog(Activity activity, GeoPoint destinationCoordinate, String destinationAddress, int dialogId)
	{
		this.destination=destinationCoordinate;
		this.address=destinationAddress;
		
		// The stored fields are set before the dialog appears, since its click handler reads them
		// later.
		activity.showDialog(dialogId);
	}
}
