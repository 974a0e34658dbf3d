package h6;

import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class LazyUtils {
    private LazyUtils() {
    }

    /** A view model of type made the first time that it is asked for. */
    public static <T extends ViewModel> Lazy<T> lazyViewModel(Class<T> type) {
        return LazyKt.lazy(() -> {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
