/*
 * Enumerates the SIP stack implementations. Each constant pairs its implementation class with a
 * factory method that builds a new instance from a context and an event handler. getImplClass lets
 * callers see which class a constant builds without creating one.
 */
package app.sip;

import android.content.Context;

import com.cyridor.dispatch.sip.AbstractSipPhoneManager;

import app.sip2.SipPhoneManager;
import app.sip3.SipEventHandler;
import sip.PjSipBackend;

public enum SipBackend {
    PJSIP(PjSipBackend.class) {
        @Override
        public AbstractSipPhoneManager createBackend(Context context,SipEventHandler handler) {
            return new PjSipBackend(context, handler);
        }
    },
    ANDROID(SipPhoneManager.class) {
        @Override
        public AbstractSipPhoneManager createBackend(Context context, SipEventHandler handler) {
            return new SipPhoneManager(context, handler);
        }
    };

    /**
     * Set once by the constructor, and equal to the type that the constant's createBackend
     * constructs.
     */
    private final Class<? extends AbstractSipPhoneManager> implClass;


    public final Class<? extends AbstractSipPhoneManager> getImplClass() {
        return implClass;
    }

    SipBackend(Class<? extends AbstractSipPhoneManager> implClass) {
        this.implClass = implClass;
    }

    /**
     * Returns a new backend instance.
     *
     * @param context context associated with the instance.
     */
    public abstract AbstractSipPhoneManager createBackend(Context context, SipEventHandler bus);
}
