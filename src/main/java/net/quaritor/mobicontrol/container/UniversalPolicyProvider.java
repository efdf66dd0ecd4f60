package net.quaritor.mobicontrol.container;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;

/**
 * Universal policy provider.
 * <p>
 * Looks up required service from the main {@link Injector}.
 *
 * @param <T> the policy specification type.
 */
public class UniversalPolicyProvider<T> implements PolicyProvider<T> {
    private final Key<T> key;
    /**
     * Not final because it is set by method injection after construction; must be injected before
     * get() is called.
     */
    private Injector injector;

    UniversalPolicyProvider(final Key<T> key) {
        this.key = key;
    }

    public static <T> UniversalPolicyProvider<T> forKey(Key<T> key) {
        return new UniversalPolicyProvider<T>(key);
    }

    public static <T> UniversalPolicyProvider<T> forClass(Class<T> policyClass) {
        return forKey(Key.get(policyClass));
    }

    @Override
    public T get(final Container container) throws PolicyProviderException {
        // The container argument is ignored; every container gets whatever the injector provides
        // for the key.
        return injector.getInstance(key);
    }

    @Inject
    public void setInjector(final Injector injector) {
        this.injector = injector;
    }
}
