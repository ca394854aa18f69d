/*
 * Holds three separate integer lists, each starting empty; no code here keeps their sizes equal.
 */
package com.cyridor.common.data.quanetro;

import java.util.ArrayList;

public class QuanetroLogData {
    public ArrayList<Integer> dmm = new ArrayList<>();
    public ArrayList<Integer> dms = new ArrayList<>();
    public ArrayList<Integer> time = new ArrayList<>();
}
