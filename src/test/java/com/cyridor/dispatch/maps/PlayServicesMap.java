// Stands in for the map that Google Play services draws for the Maps SDK: the device here has no
// Play services, so the SDK's SupportMapFragment never delivers a map and its
// BitmapDescriptorFactory is never initialized. These test shadows hand the fragment's callers the
// SDK's own GoogleMap over a delegate that keeps what is put on it (markers with their current
// positions, polylines with their points) and make marker icons from resources.
package com.cyridor.dispatch.maps;

import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class PlayServicesMap {
    /** The map the next SupportMapFragment hands out. */
    static PlayServicesMap current = new PlayServicesMap();

    /** Each marker's position as it is now (markers follow setPosition). */
    final List<LatLng[]> markers = new ArrayList<>();
    final List<List<LatLng>> polylines = new ArrayList<>();
    final GoogleMap map = new GoogleMap((IGoogleMapDelegate) delegate(IGoogleMapDelegate.class, this::onMap));

    synchronized List<LatLng> markerPositions() {
        List<LatLng> out = new ArrayList<>();
        for (LatLng[] position : markers) {
            out.add(position[0]);
        }
        return out;
    }

    private synchronized Object onMap(Method method, Object[] args) {
        if (method.getName().equals("addMarker")) {
            LatLng[] position = {((MarkerOptions) args[0]).getPosition()};
            markers.add(position);
            return delegate(method.getReturnType(), (m, a) -> onMarker(position, m, a));
        }
        if (method.getName().equals("addPolyline")) {
            polylines.add(new ArrayList<>(((PolylineOptions) args[0]).getPoints()));
        }
        return defaultAnswer(method);
    }

    private Object onMarker(LatLng[] position, Method method, Object[] args) {
        synchronized (this) {
            if (method.getReturnType() == LatLng.class) {
                return position[0];
            }
            if (args != null && args.length == 1 && args[0] instanceof LatLng) {
                position[0] = (LatLng) args[0];
            }
        }
        return defaultAnswer(method);
    }

    interface Answer {
        Object answer(Method method, Object[] args);
    }

    /** A delegate of the SDK's interface type; calls it does not keep get zero, false or an empty delegate. */
    static Object delegate(Class<?> type, Answer answer) {
        InvocationHandler handler = (proxy, method, args) -> {
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return type.getSimpleName() + " of the stand-in map";
                default:
                    return answer.answer(method, args);
            }
        };
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    static Object defaultAnswer(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type.isInterface() && IInterface.class.isAssignableFrom(type)) {
            return delegate(type, (m, a) -> defaultAnswer(m));
        }
        return null;
    }

    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            GoogleMap map = current.map;
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        protected static BitmapDescriptor fromResource(int resourceId) {
            return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
        }
    }
}
