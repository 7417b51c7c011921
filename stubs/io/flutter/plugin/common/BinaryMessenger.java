/*
 * Stand-in for the Flutter embedding, which no registry serves: the messenger that joins each
 * channel name to the Android handler registered on it. Messages stay Java objects here, with no
 * codec in between.
 */
package io.flutter.plugin.common;

/** Liga cada nome de canal ao tratador do lado Android. */
public interface BinaryMessenger {

    /** Registra quem atende as chamadas de métodos do canal. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Registra quem entrega os eventos do canal a quem ouve. */
    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
