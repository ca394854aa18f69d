/*
 * List of tariff groups, each with an id, a name and an is_public flag that defaults to false.
 */
package com.cyridor.common.data.tariff;

import java.util.ArrayList;
import java.util.List;

public class TariffGroups {
    public List<TariffGroup> groups = new ArrayList<TariffGroup>();

    public static class TariffGroup {
        public int id;
        public String name;
        public boolean is_public = false;
    }
}
