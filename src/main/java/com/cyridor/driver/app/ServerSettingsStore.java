/*
 * Persists and loads the app's server settings. Saving writes them as JSON under one key of a
 * private preferences file, and clearing empties that file. Reading tries a JSON file on external
 * storage first, then the preferences, then a fixed https default, so a file on the device takes
 * precedence over anything saved through saveSettings.
 */
package com.cyridor.driver.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.driver.settings.ServerSettings;

import app.serialize.JsonMapper;

import json.JsonObject2;

import java.io.File;
import java.io.IOException;

import util.FileUtils;

public class ServerSettingsStore
	{


		/**
		 * A null context makes this a silent no-op; the IOException comes from JSON serialization,
		 * and apply() writes in the background.
		 */
		public static void saveSettings(Context context, ServerSettings settings) throws IOException
			{
				if (context!=null)
					{
						SharedPreferences settingsFile = context.getSharedPreferences("server_settings", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = settingsFile.edit();
						edit.putString("settings", CommonJSONMapper.get().writeValueAsString(settings));
						edit.apply();
					}
			}

		/**
		 * Removes every key in the preferences file, not only the settings entry.
		 */
		public static void clearSettings(Context context)
			{
				if (context!=null)
					{
						SharedPreferences settingsFile = context.getSharedPreferences("server_settings", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = settingsFile.edit();
						edit.clear();
						edit.apply();
					}
			}

		/**
		 * Never returns null, and each source is tried only when the one before it yielded
		 * nothing.
		 */
		public static ServerSettings getSettings(Context context)
			{
				ServerSettings settings = loadFromFile();
				if (settings==null) settings = loadFromPreferences(context);
				if (settings==null) settings = new ServerSettings("https", "admin.fleet.example");
				return settings;
			}

		/**
		 * Returns null for a null context, a missing entry or JSON that fails to parse; parse
		 * errors are only printed.
		 */
		public static ServerSettings loadFromPreferences(Context context)
			{
				if (context!=null)
					{
						SharedPreferences settingsFile = context.getSharedPreferences("server_settings", Context.MODE_PRIVATE);
						String json = settingsFile.getString("settings", null);
						if (json!=null)
							try {
								return CommonJSONMapper.get().readValue(json, ServerSettings.class);
							} catch (IOException e)
							{
								e.printStackTrace();
							}
					}
				return null;
			}

		public static ServerSettings loadFromFile()
			{
				File rootFile = Environment.getExternalStorageDirectory();
				// A missing or unreadable file is logged and treated as absent.
				String deviceKeyPath = rootFile+"/.tcdriver/server_settings.json";
				String json;
				try {
					json = FileUtils.readText( deviceKeyPath );
				} catch (IOException e) {
					Log.i("DriverApp", "No local file for server settings");
					return null;
				}
				try
					{
						// Parsed with a different JSON mapper than the preferences path uses; any
						// exception, or a null result, gives null.
						ServerSettings settings = JsonMapper.fromJsonNode(new JsonObject2( json ), ServerSettings.class);
						if (settings!=null)
							return settings;
					}
				catch (Exception e)
					{
						Log.i("DriverApp", "Could not load server settings from file: "+e.getMessage());
					}
				return null;
			}

	}
