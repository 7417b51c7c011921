/*
 * Stand-in for the Flutter embedding, which no registry serves: the engine's messenger. It keeps
 * the handlers that the app registers and plays Dart's side: chamar sends a call on a named channel
 * and ouvir listens on an event channel, both on the UI thread, as the engine delivers them.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** Mensageiro do motor e lado Dart dos canais. */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> metodos = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> eventos = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        metodos.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        eventos.put(channel, handler);
    }

    /** Chama {@code metodo} no canal; um canal sem tratador responde notImplemented. */
    public void chamar(String canal, String metodo, Object argumentos, MethodChannel.Result resposta) {
        var tratador = metodos.get(canal);
        if (tratador == null) {
            resposta.notImplemented();
            return;
        }
        tratador.onMethodCall(new MethodCall(metodo, argumentos), resposta);
    }

    /** Passa a ouvir o canal de eventos. */
    public void ouvir(String canal, EventChannel.EventSink ouvinte) {
        eventos.get(canal).onListen(null, ouvinte);
    }
}
