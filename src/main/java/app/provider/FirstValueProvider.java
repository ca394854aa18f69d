/*
 * Singleton Provider whose instance is created by a holder class on the first getInstance call.
 * get delegates to provideValue, which returns ValueModule.firstValue() after passing it through
 * Checks.requireNonNull with a message about null returns.
 */
package app.provider;

import inject.Checks;
import inject.Provider;

public final class FirstValueProvider implements Provider<Value> {
    private static final class InstanceHolder {
        private static final FirstValueProvider INSTANCE = new FirstValueProvider();
    }

    public static FirstValueProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static Value provideValue() {
        return Checks.requireNonNull(
            ValueModule.firstValue()
            , "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    @Override
    public Value get() {
        return provideValue();
    }
}
