/*
 * Singleton Provider that a holder class creates on the first getInstance call. Both get and the
 * static provideValue return ValueModule.secondValue(), checked by Checks.requireNonNull with a
 * message about null returns.
 */
package app.provider;

import inject.Checks;
import inject.Provider;

public final class SecondValueProvider implements Provider<Value> {
    private static final class SecondInstanceHolder {
        private static final SecondValueProvider INSTANCE = new SecondValueProvider();
    }

    public static SecondValueProvider getInstance() {
        return SecondInstanceHolder.INSTANCE;
    }

    public static Value provideValue() {
        return Checks.requireNonNull(
            ValueModule.secondValue()
            , "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    @Override
    public Value get() {
        return provideValue();
    }
}
