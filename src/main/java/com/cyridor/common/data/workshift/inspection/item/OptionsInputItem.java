/*
 * Subtype for "@type" "options", carrying its choice strings, empty by default.
 */
package com.cyridor.common.data.workshift.inspection.item;

import java.util.ArrayList;
import java.util.List;

public class OptionsInputItem extends InputItem {
    public List<String> options = new ArrayList<>();
}
