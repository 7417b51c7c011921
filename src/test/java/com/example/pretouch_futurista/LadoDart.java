/*
 * Test helper that plays Dart against MainActivity under Robolectric: it launches the activity as
 * Android does, listens on "pretouch/balanca/recebidos", and sends calls on the method channels,
 * running the UI thread's queue until each reply arrives. The start example uses it too.
 */
package com.example.pretouch_futurista;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** O lado Dart dos canais, sobre a MainActivity aberta pelo Robolectric. */
final class LadoDart {
    final ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controle.get();
    /** Cada pedaço que chegou em "pretouch/balanca/recebidos". */
    final List<Object> recebidos = new CopyOnWriteArrayList<>();
    private final DartExecutor dart = activity.getFlutterEngine().getDartExecutor();

    LadoDart() {
        dart.ouvir("pretouch/balanca/recebidos", recebidos::add);
    }

    /** Chama o método e espera a resposta. */
    Resposta chamar(String canal, String metodo, Object argumentos) {
        var resposta = new AtomicReference<Resposta>();
        dart.chamar(canal, metodo, argumentos, new MethodChannel.Result() {
            @Override
            public void success(Object valor) {
                resposta.set(new Resposta(valor, null, null));
            }

            @Override
            public void error(String codigo, String mensagem, Object detalhes) {
                resposta.set(new Resposta(null, codigo, mensagem));
            }

            @Override
            public void notImplemented() {
                resposta.set(new Resposta(null, "NAO_IMPLEMENTADO", null));
            }
        });
        esperar(() -> resposta.get() != null);
        return resposta.get();
    }

    /** Roda a fila da UI até a condição valer; falha depois de 15 s. */
    static void esperar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 15_000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("Tempo esgotado");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A resposta de uma chamada: o valor, ou o código e a mensagem do erro. */
    record Resposta(Object valor, String erro, String mensagem) {
        @Override
        public String toString() {
            if (erro != null) {
                return "erro " + erro + (mensagem != null ? ": " + mensagem : "");
            }
            return valor instanceof byte[] bytes ? Arrays.toString(bytes) : String.valueOf(valor);
        }
    }
}
