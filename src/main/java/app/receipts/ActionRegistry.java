/*
 * Decides which receipt actions to offer for a row. Each Action2 constant is paired with a filter,
 * and availableActions returns, in enum order, the actions whose filter accepts the row. Both
 * actions currently use a filter that accepts every row.
 */
package app.receipts;

import com.cyridor.dispatch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionRegistry {
    ActionFilter defaultFilter = new ActionFilter() {
        @Override
        public boolean accepts(ReceiptRow row) {
            return true;
        }
    };

    HashMap<Action2, ActionFilter> handlers = new HashMap<>();
    public ActionRegistry() {
        this.handlers.put(Action2.VIEW, defaultFilter);
        this.handlers.put(Action2.PRINT_DUPLICATE, defaultFilter);
    }

    /**
     * Every Action2 constant needs an entry in handlers, because the lookup result is used without
     * a null check.
     */
    List<Action2> availableActions(ReceiptRow row) {
        List<Action2> actions = new ArrayList<>();
        for (Action2 action : Action2.values()) {
            if (this.handlers.get(action).accepts(row)) {
                actions.add(action);
            }
        }
        return actions;
    }

    public enum Action2 {
        VIEW(R.string.View),
        PRINT_DUPLICATE(R.string.Duplicate);

        final int labelRes;

        Action2(int labelRes) {
            this.labelRes = labelRes;
        }

        int getLabelRes() {
            return this.labelRes;
        }
    }

    interface ActionFilter {
        boolean accepts(ReceiptRow row);
    }
}
