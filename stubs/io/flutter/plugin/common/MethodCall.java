/*
 * Stand-in for the Flutter embedding, which no registry serves: one call from Dart, the method
 * name and its arguments, a map as Dart's standard codec gives it.
 */
package io.flutter.plugin.common;

import java.util.Map;

/** Uma chamada vinda do Dart: o método e seus argumentos. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** O argumento de nome {@code key}, ou null quando não veio. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
