/*
 * Display record for a vehicle, holding identity, created and updated timestamps, the owning
 * company, a shared flag and a views tree of top and present image slots. The nested objects are
 * built eagerly, so views.top.images exists on a fresh instance. The image strings start null, and
 * the top size starts at standard.
 */
package com.cyridor.common.data.vehicle;

public class VehicleDisplayInfo {
    public String id;
    public String name;
    public long ts_created;
    public long ts_updated;
    public int company_id;
    public boolean shared=false;

    public Views views = new Views();

    public static class Views{
        public TopView top = new TopView();
        public PresentView present = new PresentView();
    }

    public static class PresentView{
        public PresentImageResources images = new PresentImageResources();
    }

    public static class TopView{
        public Size size=Size.standard;
        public TopImageResources images = new TopImageResources();
    }

    public static class PresentImageResources{
        public String composite;
    }

    public static class TopImageResources{
        public String base;
        public String detail;
        public String shadow;
    }

    public enum Size{
        small,
        standard,
        large
    }
}
