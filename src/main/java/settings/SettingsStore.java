/*
 * Wraps one backing store, created here or passed in and returned by d(). It reads and writes the
 * tariff, mode, scale and zones entries under fixed keys. When the lookup returns null, the tariff
 * and zones getters build a new value and pass it to U1 under the same key before wrapping it.
 */
package settings;

import app.pdf.cos.d_2;
import app.pdf.cos.h_2;
import app.pdf.cos.i_2;
import yh.c_2;

public class SettingsStore implements c_2
{
    public final static String STATE_SHIFT = "S";
    public final static String STATE_DRIVER = "D";
    private final d_2 store;


    public SettingsStore()
    {
        store = new d_2();
    }

    public SettingsStore(d_2 bridge)
    {
        store = bridge;
    }

    @Override
    public d_2 d()
    {
        return store;
    }

    public ei.a_2 getTariff()
    {
        // The cast expects an sh.a_2 under this key; any other stored type throws
        // ClassCastException.
        sh.a_2 cArray = (sh.a_2) store.o0(i_2.c1);
        if (cArray == null)
        {
            cArray = new sh.a_2();
            cArray.D(h_2.g);
            cArray.D(h_2.g);
            cArray.D(h_2.g);

            store.U1(i_2.c1, cArray);
        }

        return new ei.a_2(cArray.I0(), ei.d_2.b);
    }

    public String getMode()
    {
        return store.B1(i_2.V7, STATE_SHIFT);
    }

    public float getScale()
    {
        return store.V0(i_2.P9, 1);
    }

    public di.a_2 getZones() {
        sh.a_2 cArray = (sh.a_2) store.o0(i_2.i2);
        if (cArray == null)
        {
            cArray = new sh.a_2();
            cArray.D(h_2.k);

            store.U1(i_2.i2, cArray);
        }

        // The stored value is passed to D of a fresh outer sh.a_2, and the outer one, not the
        // stored value, is wrapped with index 0.
        var outer = new sh.a_2();
        outer.D(cArray);
        return new di.a_2(outer, 0);
    }

    public void setTariff(ei.a_2 tariff)
    {
        // A null tariff passes null to U1 under the same key.
        sh.a_2 cArray = tariff != null ? tariff.b() : null;

        store.U1(i_2.c1, cArray);
    }

    public void setMode(String mode)
    {
        store.Y1(i_2.V7, mode);
    }

    public void setScale(float scale)
    {
        store.P1(i_2.P9, scale);
    }

    public void setZones(sh.a_2 zones)
    {
        store.U1(i_2.i2, zones);
    }
}
