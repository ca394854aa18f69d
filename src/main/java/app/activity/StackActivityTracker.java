/*
 * Keeps activities on a Stack and answers both lookups by scanning from the most recently pushed
 * entry downward, skipping any activity whose isFinishing() returns true.
 */
package app.activity;

import com.cyridor.driver.app.context.DriverAppActivity;

import java.util.Stack;

public class StackActivityTracker implements ActivityTracker {
    Stack<DriverAppActivity> stack=new Stack<DriverAppActivity>();

    @Override
    public void remove(DriverAppActivity tda) {
        // Stack.remove(Object) drops only the first element equal to tda; nothing happens if it is
        // absent.
        stack.remove(tda);
    }

    @Override
    public DriverAppActivity findByName(String name) {
        // The newest activity that is not finishing and whose local class name contains the given
        // substring wins; null comes back when none matches or the stack is empty.
        for (int i = stack.size() - 1; i >= 0; --i) {
            DriverAppActivity s = stack.get(i);
            if (s.isFinishing()) continue;
            if (s.getLocalClassName().contains(name)) {
                return s;
            }
        }
        return null;
    }

    @Override
    public DriverAppActivity top() {
        for (int i = stack.size() - 1; i >= 0; --i) {
            DriverAppActivity s = stack.get(i);
            if (s.isFinishing()) continue;
            return s;
        }
        return null;
    }

    @Override
    public void push(DriverAppActivity activity) {
        stack.push(activity);
    }
}
