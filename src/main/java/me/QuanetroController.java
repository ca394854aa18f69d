/*
 * Keeps a single ExternalDevice for the selected taximeter or OBD adapter and matches it to the
 * meter name and device address in the default SharedPreferences. refreshMeter() re-reads those
 * values, disconnects and destroys any current device, and then connects through connectMeter or
 * connectObd. It runs from the constructor, from setMeterSelection, and when the host reports
 * event 3. State listeners are kept in activeListeners and handed to each new device. Data
 * listeners and status or trip requests reach only a device that is a QuaneTro.
 */
package me;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import bluetooth.ConnectionState;

import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.dispatch.R;
import com.cyridor.taximeterconnection.generic.ExternalDevice;
import com.cyridor.taximeterconnection.obd.ObdDevice;
import com.cyridor.taximeterconnection.quanetro.AM32;
import com.cyridor.taximeterconnection.quanetro.CentrodyneS600;
import com.cyridor.taximeterconnection.quanetro.CentrodyneS700;
import com.cyridor.taximeterconnection.quanetro.MI400;
import com.cyridor.taximeterconnection.quanetro.Pulsar2030;
import com.cyridor.taximeterconnection.quanetro.QuaneTro;
import com.cyridor.taximeterconnection.quanetro.QuaneTroController;

import app.location.Command;

import java.util.HashSet;
import java.util.Set;

import app.rentenex.QuanetroController.MeterModel;

import app.jobs.JobController;

public class QuanetroController implements JobController.StateListener
{

	/**
	 * refreshMeter reads the driver status from this object, so it must be non-null before the
	 * constructor calls refreshMeter.
	 */
	final JobController host;

	private final Context context;

	private ExternalDevice meter;

	/**
	 * The model parsed from the stored name at the last refresh; unknown names become IN_APP.
	 */
	private MeterModel meterType;

	/**
	 * Set by setMeterSelection and may be null; it is read only for the S700 ping-on-hire flag.
	 */
	private DriverAppConfig.ExternalMeterFeature externalFeature;

	/**
	 * The Handler is bound to the constructing thread's Looper, so that thread needs one; the
	 * delayed reconnects run on it.
	 */
	private Handler handler = new Handler();

	/**
	 * These listeners are reapplied to every device instance, so they survive when the device is
	 * replaced.
	 */
	private Set<ExternalDevice.StateListener> activeListeners = new HashSet<ExternalDevice.StateListener>();


	public QuanetroController(JobController host, Context context)
	{

		this.host = host;
		this.context = context;

		// The first device is set up from preferences before this object starts listening to the
		// host.
		refreshMeter();
		host.addListener(this);
	}

	private void connectMeter(String address)
	{

		// An existing instance is reused, which refreshMeter allows only while the model is
		// unchanged.
		if (meter == null)
		{
			switch (meterType)
			{
				case CENTRODYNE_S600:
				{
					meter = new CentrodyneS600(context);
					break;
				}

				case CENTRODYNE_S700:
				{
					boolean pingOnHire = externalFeature != null && externalFeature.ping_on_hire;
					meter = new CentrodyneS700(pingOnHire, context);
					break;
				}

				case PULSAR_2030:
					meter = new Pulsar2030(context);
					break;

				case MITAX_400:
					meter = new MI400(context);
					break;

				case AM32:
					meter = new AM32(context);
					break;

				case GARDARIA_F:
				{
					meter = new QuaneTroController(context, "YOUR_DEVICE_KEY", false);
					break;
				}

				// A model without a case, such as IN_APP, leaves meter null, and nothing is
				// connected.
				default:
					meter = null;
			}
		}

		if (meter != null)
		{
			meter.setStateListeners(activeListeners);
			meter.setAddress(address);
			// The device is initiated only after it reports ready.
			meter.setCallback(new ExternalDevice.ReadyCallback()
			{
				@Override public void onReady()
				{

					meter.initiate();
				}
			});
		}

	}

	private void connectObd(String address)
	{

		// Always builds a fresh ObdDevice, replacing any current instance.
		meter = new ObdDevice(context);
		meter.setStateListeners(activeListeners);
		meter.setAddress(address);
		meter.setCallback(new ExternalDevice.ReadyCallback()
		{
			@Override public void onReady()
			{

				meter.initiate();
			}
		});
	}

	public static boolean isIntegrated(String name)
	{

		return isKnownMeterName(name) || isObdName(name);
	}

	public static boolean isKnownMeterName(String name)
	{

		return supportsMeterType(parseMeterType(name));
	}

	public static boolean supportsMeterType(MeterModel model)
	{

		return (model == MeterModel.PULSAR_2030 || model == MeterModel.CENTRODYNE_S700 || model == MeterModel.CENTRODYNE_S600 || model == MeterModel.MITAX_400 || model == MeterModel.AM32 || model == MeterModel.GARDARIA_F);
	}

	public static boolean isObdName(String name)
	{

		return "in_app_obd2".equals(name);
	}

	public static MeterModel parseMeterType(String name)
	{

		try
		{
			// Matches the upper-cased name to a MeterModel constant. Any failure, including a null
			// name, falls back to IN_APP; for example, "pulsar_2030" gives PULSAR_2030.
			return MeterModel.valueOf(name.toUpperCase());
		}
		catch (Throwable t)
		{
			return MeterModel.IN_APP;
		}
	}

	public void removeDataListener(QuaneTro.DataListener listener)
	{

		if (meter != null)
		{
			if (meter instanceof QuaneTro)
			{
				((QuaneTro) meter).removeListener(listener);
			}
		}
	}

	public ExternalDevice getMeter()
	{

		return meter;
	}

	public int getObdValue()
	{

		// Returns 0 unless the device is a connected ObdDevice.
		if (meter != null && meter instanceof ObdDevice && meter.getState().equals(ConnectionState.STATE_CONNECTED))
			return ((ObdDevice) meter).getValue();

		return 0;
	}

	public MeterModel getMeterType()
	{

		return meterType;
	}

	public QuaneTro getMeterDevice()
	{

		if (meter != null && meter instanceof QuaneTro)
		{
			return (QuaneTro) meter;
		}

		return null;
	}

	/**
	 * Active while a meter device exists and is connected.
	 */
	public boolean isActive()
	{

		return meter != null && meter.getState().equals(ConnectionState.STATE_CONNECTED);
	}

	public boolean isMeterSupported()
	{

		return supportsMeterType(meterType);
	}

	@Override public void onStateChanged(int event, Object extra)
	{

		switch (event)
		{
			// Only event 3 triggers a refresh; all other events are ignored.
			case 3:
				refreshMeter();
				break;
		}

	}

	public boolean isObdSelected()
	{

		return isObdName(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_main_key_quanetro), "in_app_gps"));
	}

	public void refreshMeter()
	{

		// When the preferences hold nothing, the name defaults to "in_app_gps" and the address to
		// null.
		String meterName = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_main_key_quanetro), "in_app_gps");
		final String meterAddress = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_main_key_quanetro_device_address), null);
		MeterModel oldMeterModel = meterType;

		meterType = parseMeterType(meterName);

		// The OBD path runs when the model is not a supported meter or the driver status is 2;
		// otherwise the meter path runs.
		if (!isMeterSupported() || host.getDriverStatus() == 2)
		{
			if (isObdSelected())
			{
				if (meterAddress != null)
				{
					if (meter != null)
					{
						meter.disconnect();
						meter.destroy();

						if (oldMeterModel != meterType)
						{
							meter = null;
						}

						// Reconnects one second later on the handler thread, after the old device
						// has been torn down.
						handler.postDelayed(new Runnable()
						{
							@Override public void run()
							{

								connectObd(meterAddress);
							}
						}, 1000);
					}
					else
					{
						connectObd(meterAddress);
					}

				}
			}
			// We're no longer interested in receiving updates from this particular meter, so disconnect
			else if (meter != null)
			{
				meter.disconnect();
				meter.destroy();
				meter = null;
			}
		}
		else
		{
			// With no stored address, the current device is left as it is.
			if (meterAddress != null)
			{
				if (meter != null)
				{
					meter.disconnect();
					meter.destroy();

					// A different meter model needs a new device instance
					if (oldMeterModel != meterType)
					{
						meter = null;
					}

					// With an unchanged model, connectMeter rewires the same instance after one
					// second.
					handler.postDelayed(new Runnable()
					{
						@Override public void run()
						{

							connectMeter(meterAddress);
						}
					}, 1000);
				}
				else
					connectMeter(meterAddress);
			}
		}
	}


	public void addListener(ExternalDevice.StateListener stateListener)
	{

		if (meter != null)
		{
			meter.addStateListener(stateListener);
		}

		// A HashSet, so adding the same listener twice keeps a single entry.
		activeListeners.add(stateListener);
	}

	/**
	 * Data listeners are not remembered; a listener added when there is no QuaneTro device is
	 * dropped.
	 */
	public void addDataListener(QuaneTro.DataListener received)
	{

		if (meter != null && meter instanceof QuaneTro)
		{
			((QuaneTro) meter).addListener(received);
		}
	}

	public void requestStatus()
	{

		if (meter != null && meter instanceof QuaneTro)
		{
			((QuaneTro) meter).sendCommand(new Command(Command.CommandType.REQUEST_STATUS));
		}
	}

	public void requestTripInfo()
	{

		if (meter != null && meter instanceof QuaneTro)
		{
			((QuaneTro) meter).sendCommand(new Command(Command.CommandType.REQUEST_TRIP_INFO));
		}
	}

	public void setMeterSelection(String meterName, DriverAppConfig.ExternalMeterFeature externalFeature)
	{

		if (meterName == null)
		{
			meterName = "in_app_gps";
		}

		// Stored before refreshMeter, so connectMeter sees the new feature settings.
		this.externalFeature = externalFeature;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		if (!sp.getString(context.getString(R.string.pref_main_key_quanetro), "in_app").equals(meterName))
		{
			// commit() writes synchronously, so refreshMeter reads the new name back.
			sp.edit().putString(context.getString(R.string.pref_main_key_quanetro), meterName).commit();
		}

		refreshMeter();
	}

	/**
	 * Has an effect only when the device is an ObdDevice, and obdStart works the same way.
	 */
	public void obdReset()
	{

		if (meter != null && meter instanceof ObdDevice)
		{
			((ObdDevice) meter).stopPolling();
		}
	}

	public void obdStart()
	{

		if (meter != null && meter instanceof ObdDevice)
		{
			((ObdDevice) meter).startPolling();
		}
	}

	public void addObserver(ExternalDevice.StateListener stateListener)
	{

		addListener(stateListener);
	}

	public void removeObserver(ExternalDevice.StateListener stateListener)
	{

		removeListener(stateListener);
	}

	public void removeListener(ExternalDevice.StateListener stateListener)
	{

		if (meter != null)
		{
			meter.removeStateListener(stateListener);
		}

		// Dropping the listener here keeps it from being attached to later devices.
		activeListeners.remove(stateListener);
	}

}
