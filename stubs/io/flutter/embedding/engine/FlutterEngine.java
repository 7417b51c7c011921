/*
 * Stand-in for the Flutter embedding, which no registry serves: the engine, reduced to the
 * DartExecutor that carries the channels.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Motor do Flutter: aqui, só os canais. */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
