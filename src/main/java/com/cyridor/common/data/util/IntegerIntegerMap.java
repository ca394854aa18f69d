/*
 * Concrete Integer-to-Integer HashMap subclass that adds no behaviour.
 */
package com.cyridor.common.data.util;

import java.util.HashMap;

public class IntegerIntegerMap extends HashMap<Integer,Integer>{}
