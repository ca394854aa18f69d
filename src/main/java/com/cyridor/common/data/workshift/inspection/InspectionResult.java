/*
 * Filled-in inspection: one key/label/value entry per item, an int filed value, a free-text
 * comment, and a signature result that stays null until set.
 */
package com.cyridor.common.data.workshift.inspection;

import java.util.ArrayList;
import java.util.List;

public class InspectionResult {
    public List<ItemResult> items=new ArrayList<>();
    public int filed;
    public SignatureResult signature=null;
    public String comment="";
    public static class ItemResult {
        public String key;
        public String label;
        public String value;
    }
    public static class SignatureResult {
        public String hash;
        public String doc_id;
    }
}
