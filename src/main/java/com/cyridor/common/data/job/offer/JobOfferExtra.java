/*
 * Plain data holder for offer extras: nested capacity counts, two integer times, a creator id and
 * a set of string tags, each created when the object is, so none starts null.
 */
package com.cyridor.common.data.job.offer;

import java.util.HashSet;
import java.util.Set;

public class JobOfferExtra {
    public static class Times {
        public int created;
        public int eta;
    }
    public static class Capacity {
        public int bags = 0;
        public int wc = 0;
        public int ppl = 0;
    }
    public static class Meta {
        public int creator_id;
    }
    public Capacity caps =new Capacity();
    public Times times = new Times();
    public Meta meta = new Meta();
    public Set<String> tags = new HashSet<>();
}
