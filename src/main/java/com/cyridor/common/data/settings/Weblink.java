package com.cyridor.common.data.settings;

/**
 * A web link of the drawer settings; nothing here reads its fields, which the shared mapper skips.
 */
public class Weblink
{
}
