/*
 * Supplies AppExceptionModifier objects with no dependencies: create() returns the one factory
 * held in InstanceHolder, and get() goes through newInstance(), so each call yields a fresh
 * modifier.
 */
package com.fenvevo.base.analytics.observability.modifiers;

public final class AppExceptionModifier_Factory implements inject.InjectProvider {
    public static AppExceptionModifier_Factory create() {
        return InstanceHolder.getInstance();
    }

    public static AppExceptionModifier newInstance() {
        return new AppExceptionModifier();
    }

    @Override
    public AppExceptionModifier get() {
        return newInstance();
    }

    public static final class InstanceHolder {
        /**
         * The JVM builds this when InstanceHolder is first initialized, on the first getInstance()
         * call.
         */
        private static final AppExceptionModifier_Factory INSTANCE = new AppExceptionModifier_Factory();

        private InstanceHolder() {
        }

        static AppExceptionModifier_Factory getInstance() {
            return INSTANCE;
        }
    }
}
