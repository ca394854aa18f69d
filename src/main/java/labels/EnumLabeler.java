/*
 * Maps values of one enum type to Android string resource IDs and returns the resolved string.
 * Values without a mapping fall back to "X-" plus their name.
 */
package labels;

import android.content.Context;

import java.util.EnumMap;

public abstract class EnumLabeler< T extends Enum<T> > implements Labeler<T> {
    final Context context;
    final Class<T> enumType;
    final EnumMap<T,Integer> labels;
    public EnumLabeler(Context pContext, Class<T> pEnumType) {
        context = pContext;
        enumType = pEnumType;
        labels = new EnumMap<>(enumType);
    }
    public void addLabel(T pValue, Integer pLabelID) {
        labels.put(pValue, pLabelID);
    }

    @Override
    public String label(T pData) {
        Integer lValue = labels.get(pData);
        // ID 0 is treated as unmapped, since Android never assigns resource ID 0.
        if(lValue==null || lValue==0)
            return("X-"+pData.toString());
        return context.getString(lValue);
    }

    public boolean matches(Object pMaybeMyType) {
        return enumType.isInstance(pMaybeMyType);
    }
}
