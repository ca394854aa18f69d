/*
 * Sends the driver to a destination in an external navigation app through ACTION_VIEW intents
 * pinned to that app's package, built on the URI prefix held in scheme; when the app is missing,
 * its store listing opens instead. showNavigationDialog stores the destination and address, then
 * starts coordinate navigation at once. createDialog offers a choice between address and
 * coordinates and reads those stored fields when an option is tapped.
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
import android.util.Log;

import app.dispatch3.GeoPoint;

import com.cyridor.dispatch.R;

import java.util.Locale;

public class SygicNavigation implements ActivityHost.NavigationDialogFactory
{
	/**
	 * Only the URI prefix can be changed; the intent package stays fixed.
	 */
	public String scheme="com.sygic.aura";
	
	GeoPoint destination;
	String address;
	
	private void navigateToAddress(Context context,String address)
	{
		// The address is URI-encoded after a search| marker so that spaces and separators survive.
		Uri uri=Uri.parse(this.scheme+"://search|"+Uri.encode(address));
		Log.d(getClass().getName(),uri.toString());

		try
		{
			Intent intent=new Intent(Intent.ACTION_VIEW,uri);
			intent.setPackage("com.sygic.aura");
			context.startActivity(intent);
		}
		catch (android.content.ActivityNotFoundException e)
		{
		    Intent intent = new Intent(Intent.ACTION_VIEW, 
		      Uri.parse("market://details?id=com.sygic.aura"));
		    context.startActivity(intent);
		}
	}
	
	private void navigateToCoordinate(Context context,GeoPoint coord)
	{
		// Longitude comes before latitude, and the null locale keeps "." as the decimal separator,
		// so lon 24.5, lat 60.1 gives coordinate|24.500000|60.100000|drive.
		Uri uri = Uri.parse(this.scheme+"://coordinate|"+String.format((Locale) null, "%f|%f|drive", coord.lon,coord.lat));

				try
				{
					Intent intent=new Intent(Intent.ACTION_VIEW,uri);
					intent.setPackage("com.sygic.aura");
					context.startActivity(intent);
				}
				catch (android.content.ActivityNotFoundException e)
				{
				    Intent intent = new Intent(Intent.ACTION_VIEW, 
				      Uri.parse("market://details?id=com.sygic.aura"));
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
		        // Both choices require a destination with coordinates; otherwise the tap does
		        // nothing.
		        if(destination!=null&&destination.hasCoordinates())
		        {
					if(item==0)
					{
						navigateToAddress(context,SygicNavigation.this.address);
					}
					else
					{
						navigateToCoordinate(context,SygicNavigation.this.destination);
					}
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

		navigateToCoordinate(activity,destinationCoordinate);
	}
}
