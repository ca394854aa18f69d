package com.cyridor.common.data.user;

/**
 * Why the driver may not start a shift ("shift_block" of the shift start info); reason 0 means
 * nothing blocks it.
 */
public class ShiftBlock {
    public int reason = 0;
}
