/*
 * Builds a factory from two initializers for the same model class. It checks that a
 * ViewModelProvider gets its instance from the later initializer and keeps it in the store, and
 * that the factory refuses a class with no initializer.
 */
package viewmodel.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;

/** A factory built by InitializerViewModelFactoryBuilder serves a ViewModelProvider. */
public class InitializerViewModelFactoryTest {

    /**
     * Takes its start value only through the constructor, so start shows which initializer built
     * the instance: 1 from the first, 7 from the second.
     */
    public static class CounterModel extends ViewModel {
        final int start;

        CounterModel(int start) {
            this.start = start;
        }
    }

    public static class OtherModel extends ViewModel {
    }

    private static ViewModelProvider.Factory factory() {
        InitializerViewModelFactoryBuilder builder = new InitializerViewModelFactoryBuilder();
        // The builder takes a Kotlin class, so the Java class is converted first. The initializer
        // ignores its creation extras.
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(CounterModel.class), extras -> new CounterModel(1));
        // a later initializer for the same class wins
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(CounterModel.class), extras -> new CounterModel(7));
        return builder.build();
    }

    @Test
    public void providerGetsTheModelFromTheLastMatchingInitializer() {
        ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(), factory());

        CounterModel model = provider.get(CounterModel.class);

        assertEquals(7, model.start);
        // A second get returns the instance kept in the ViewModelStore instead of calling the
        // factory again.
        assertTrue(model == provider.get(CounterModel.class));
    }

    @Test(expected = IllegalArgumentException.class)
    public void classWithoutInitializerIsRefused() {
        factory().create(OtherModel.class, new MutableCreationExtras());
    }
}
