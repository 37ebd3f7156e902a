/*
 * Wraps every observer in a version-checking observer before registering it. A map from each
 * original observer to its wrapper lets removeObserver find the object that was actually
 * registered.
 */
package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

/**
 * The LiveData of one event-bus observer key: an event is delivered only to observers that were
 * registered before it was sent, so a new observer does not receive an old event again. It lives
 * in androidx.lifecycle to read the LiveData version.
 */
public class ExternalLiveData<T> extends MutableLiveData<T> {
    /**
     * Guarded by its own lock, because registration and removal can come from different threads.
     */
    private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, wrap(observer));
    }

    @Override
    public void observeForever(Observer<? super T> observer) {
        super.observeForever(wrap(observer));
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        Observer<T> wrapper;
        synchronized (wrappers) {
            // Removal accepts either the original observer or its wrapper. An unknown key is tried
            // as a map value, and super then removes whichever object was registered.
            wrapper = wrappers.remove(observer);
            if (wrapper == null) {
                wrappers.values().remove(observer);
            }
        }
        super.removeObserver(wrapper != null ? wrapper : observer);
    }

    private Observer<T> wrap(Observer<? super T> observer) {
        final int startVersion = getVersion();
        Observer<T> wrapper = value -> {
            // Example: an observer registered at version 3 gets the replay at version 3 dropped.
            // After one setValue the version is 4, and delivery goes through.
            if (getVersion() > startVersion) {
                observer.onChanged(value);
            }
        };
        synchronized (wrappers) {
            wrappers.put(observer, wrapper);
        }
        return wrapper;
    }
}
