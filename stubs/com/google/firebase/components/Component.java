// Stand-in for Firebase components' Component (the Firebase SDK is served by no registry reachable here).
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A component: the interfaces it provides, what it depends on, and the factory that makes it.
 * A set component contributes one element to the set of all instances of its interface.
 */
public final class Component<T> {
    private final String name;
    private final Set<Class<? super T>> providedInterfaces;
    private final List<Dependency> dependencies;
    private final ComponentFactory<T> factory;
    private final boolean intoSet;

    private Component(String name, Set<Class<? super T>> providedInterfaces, List<Dependency> dependencies,
                      ComponentFactory<T> factory, boolean intoSet) {
        this.name = name;
        this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
        this.dependencies = Collections.unmodifiableList(dependencies);
        this.factory = factory;
        this.intoSet = intoSet;
    }

    public String getName() {
        return name;
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return providedInterfaces;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    /**
     * This returns true for set components, while the Firebase SDK's isValue returns true for
     * plain components and false for set components, so code that branches on it sees the opposite
     * answer here.
     */
    public boolean isValue() {
        return intoSet;
    }

    /** The same component with another factory. */
    public Component<T> withFactory(ComponentFactory<T> factory) {
        return new Component<>(name, new HashSet<>(providedInterfaces), new ArrayList<>(dependencies), factory, intoSet);
    }

    @SafeVarargs
    public static <T> Builder<T> builder(Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        return new Builder<>(anInterface, additionalInterfaces, false);
    }

    public static <T> Builder<T> intoSetBuilder(Class<T> anInterface) {
        return new Builder<>(anInterface, null, true);
    }

    /** A set component whose element is the given value. */
    public static <T> Component<T> intoSet(T value, Class<T> anInterface) {
        return intoSetBuilder(anInterface).factory(container -> value).build();
    }

    public static final class Builder<T> {
        private String name;
        private final Set<Class<? super T>> providedInterfaces = new HashSet<>();
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;
        private final boolean intoSet;

        private Builder(Class<T> anInterface, Class<? super T>[] additionalInterfaces, boolean intoSet) {
            // Neither the interface nor the additional interfaces are checked for null here, while
            // the Firebase builder throws on a null interface, so a null ends up in the provided
            // set instead.
            providedInterfaces.add(anInterface);
            if (additionalInterfaces != null) {
                providedInterfaces.addAll(Arrays.asList(additionalInterfaces));
            }
            this.intoSet = intoSet;
        }

        public Builder<T> name(String name) {
            this.name = name;
            return this;
        }

        public Builder<T> add(Dependency dependency) {
            if (providedInterfaces.contains(dependency.getInterface())) {
                throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
            }
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(name, providedInterfaces, dependencies, factory, intoSet);
        }
    }
}
