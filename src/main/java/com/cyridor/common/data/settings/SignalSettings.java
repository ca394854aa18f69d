package com.cyridor.common.data.settings;

/**
 * The signal group of the UI settings; nothing here reads its fields, which the shared mapper skips.
 */
public class SignalSettings
{
}
