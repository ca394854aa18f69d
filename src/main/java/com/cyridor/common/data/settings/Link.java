package com.cyridor.common.data.settings;

/**
 * A link of the receipt settings; nothing here reads its fields, which the shared mapper skips.
 */
public class Link
{
}
