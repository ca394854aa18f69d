/*
 * Order lifecycle states; isOpen is true only for NOT_STARTED and IN_PROGRESS.
 */
package com.cyridor.common.data.order;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum GeneralState {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED,
    CANCELLED,
    RESERVED;

    /**
     * COMPLETED, CANCELLED and RESERVED are absent here, so isOpen returns false for them.
     */
    static Set<GeneralState> openStates = new HashSet<>(Arrays.asList(GeneralState.NOT_STARTED, GeneralState.IN_PROGRESS));
    public boolean isOpen() {
        return openStates.contains(this);
    }
}
