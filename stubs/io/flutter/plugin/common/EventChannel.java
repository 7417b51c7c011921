/*
 * Stand-in for the Flutter embedding, which no registry serves: a named event channel whose
 * stream handler is told when Dart starts and stops listening.
 */
package io.flutter.plugin.common;

/** Canal de eventos do Android para o Dart. */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }

    /** Avisado quando o Dart começa e deixa de ouvir. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Entrega cada evento a quem ouve no Dart. */
    public interface EventSink {
        void success(Object event);
    }
}
