package com.cyridor.common.data.vehicle;

/**
 * A vehicle option's and a provider's vehicle type; nothing here reads its fields, which the shared mapper skips.
 */
public class VehicleType
{
}
