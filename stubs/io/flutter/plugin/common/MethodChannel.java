/*
 * Stand-in for the Flutter embedding, which no registry serves: a named method channel whose
 * handler answers Dart's calls through a Result.
 */
package io.flutter.plugin.common;

/** Canal de métodos entre o Dart e o Android. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    /** Atende as chamadas do canal. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** A resposta de uma chamada: um valor, um erro ou método desconhecido. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
