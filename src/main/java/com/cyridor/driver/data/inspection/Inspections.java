/*
 * Holds the pre and post inspection list definitions, both null until set.
 */
package com.cyridor.driver.data.inspection;

import com.cyridor.common.data.workshift.inspection.InspectionListDef;

public class Inspections {
    public InspectionListDef pre = null;
    public InspectionListDef post = null;
}
