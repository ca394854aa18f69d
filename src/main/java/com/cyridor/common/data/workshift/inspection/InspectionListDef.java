/*
 * Definition of an inspection form: title, subtitle, the ordered input items to fill in, and
 * whether a signature is required.
 */
package com.cyridor.common.data.workshift.inspection;

import com.cyridor.common.data.workshift.inspection.item.InputItem;

import java.util.ArrayList;
import java.util.List;

public class InspectionListDef {
    public String title = "";
    public String sub_title = "";
    public List<InputItem> items = new ArrayList<>();
    public boolean require_signature;

}
