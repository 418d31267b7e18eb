// Stand-in for Firebase components' Dependency (the Firebase SDK is served by no registry reachable here).
package com.google.firebase.components;

/** A type a component needs: exactly one instance, or the set of all instances. */
public final class Dependency {
    private static final int REQUIRED = 1;
    private static final int SET = 2;

    private final Class<?> anInterface;
    private final int kind;

    private Dependency(Class<?> anInterface, int kind) {
        this.anInterface = anInterface;
        this.kind = kind;
    }

    public static Dependency required(Class<?> anInterface) {
        return new Dependency(anInterface, REQUIRED);
    }

    public static Dependency setOf(Class<?> anInterface) {
        return new Dependency(anInterface, SET);
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    public boolean isRequired() {
        return kind == REQUIRED;
    }

    public boolean isSet() {
        return kind == SET;
    }
}
