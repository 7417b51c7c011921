/*
 * Serves the Flutter channel "pretouch/biometria" by running every call on one background thread,
 * so preparing, loading and identifying never overlap, and by posting each answer back to the UI
 * thread. preparar builds both reader wrappers on the UI thread and waits up to about two seconds
 * for one of them to be ready. carregarDigitais and identificar then use the IDBio reader when it
 * is connected and the Nitgen reader otherwise. The two reader fields are shared: the UI thread
 * creates them and the worker thread uses them.
 */
package com.example.pretouch_futurista.biometria;

import android.app.Activity;
import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Intermediário entre o Flutter e os leitores de digital. O aplicativo conversa
 * com somente um dos leitores; o IDBio, quando conectado, tem a preferência.
 *
 * <p>Canal "pretouch/biometria":
 * <ul>
 *   <li>{@code preparar} — conecta o leitor. Devolve se ele respondeu.</li>
 *   <li>{@code carregarDigitais} — recebe o cadastro inteiro e guarda no
 *       leitor. Devolve quantas digitais ele aceitou.</li>
 *   <li>{@code identificar} — captura o dedo e responde quem é. Devolve o
 *       código, ou -1 quando não identificou.</li>
 * </ul>
 */
public class BiometriaHandler implements MethodChannel.MethodCallHandler {

    private static final String TAG = "BiometriaHandler";

    /** Tempo que esperamos alguém posicionar o dedo. */
    private static final int TEMPO_LIMITE_DEDO_MS = 10_000;

    /**
     * A single thread runs tasks in arrival order, so a carregarDigitais sent after preparar only
     * starts once preparar has finished waiting for a reader.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Activity activity;

    /**
     * Volatile because these are assigned on the UI thread inside naThreadPrincipal and read on
     * the executor thread; each stays null until preparar manages to build it.
     */
    private volatile LeitorIdBio idBio;
    private volatile LeitorNitgen nitgen;

    private BiometriaHandler(Activity activity) {
        this.activity = activity;
    }

    public static BiometriaHandler registrar(BinaryMessenger messenger, Activity activity) {
        BiometriaHandler handler = new BiometriaHandler(activity);
        new MethodChannel(messenger, "pretouch/biometria").setMethodCallHandler(handler);
        return handler;
    }

    /**
     * Chamado pela activity quando um aparelho é ligado na USB. Só o IDBio
     * é reconectado aqui.
     */
    public void aoLigarEquipamentoUsb() {
        if (idBio != null) {
            idBio.conectar();
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "preparar":
                executor.execute(() -> responder(result, preparar()));
                break;

            case "carregarDigitais":
                // The list is read here, on the calling thread, and only the extracted value is
                // captured by the background task.
                List<Map<String, Object>> digitais = call.argument("digitais");
                executor.execute(() -> responder(result, carregarDigitais(digitais)));
                break;

            case "identificar":
                executor.execute(() -> responder(result, identificar()));
                break;

            default:
                result.notImplemented();
        }
    }

    // --- 🔌 CONEXÃO ---------------------------------------------------------

    /** Liga os dois SDKs e espera algum leitor responder. */
    private boolean preparar() {
        // Os SDKs são iniciados na UI thread, um de cada vez.
        naThreadPrincipal(() -> {
            try {
                // Only missing readers are created, so a repeated preparar keeps the existing
                // wrappers and whatever they already hold. If the first constructor throws, the
                // second line is skipped and nitgen stays null until a later preparar.
                if (idBio == null) idBio = new LeitorIdBio(activity);
                if (nitgen == null) nitgen = new LeitorNitgen(activity);
            } catch (Throwable t) {
                // Leitor ausente ou SDK com problema: o app segue sem digital.
                Log.e(TAG, "SDK de biometria não iniciou", t);
            }
        });

        esperarLeitorConectar();
        return temLeitor();
    }

    /** Espera algum leitor responder, até ~2 segundos. */
    private void esperarLeitorConectar() {
        // At most 20 checks with 100 ms between them, about 2 s in total; the loop stops at the
        // first check that finds a reader ready.
        for (int i = 0; i < 20 && !temLeitor(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; preparar then returns whatever
                // temLeitor reports at that moment.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Must run on a thread other than the UI thread: it posts the task there and blocks on the
     * latch until the task ends. The finally releases the latch even when the task throws.
     */
    private void naThreadPrincipal(Runnable tarefa) {
        CountDownLatch feito = new CountDownLatch(1);
        activity.runOnUiThread(() -> {
            try {
                tarefa.run();
            } finally {
                feito.countDown();
            }
        });
        try {
            feito.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // --- 📚 CADASTRO --------------------------------------------------------

    /** Guarda no leitor as digitais de todo o cadastro e devolve quantas foram. */
    private int carregarDigitais(List<Map<String, Object>> digitais) {
        if (digitais == null || !temLeitor()) return 0;

        // The reader is chosen once, before the loop, with IDBio preferred; because temLeitor
        // passed, false here means the Nitgen reader was ready.
        boolean usaIdBio = idBio != null && idBio.estaConectado();
        int carregadas = 0;

        for (Map<String, Object> digital : digitais) {
            int codigo = ((Number) digital.get("codigo")).intValue();
            String template = String.valueOf(digital.get("template"));

            boolean ok = usaIdBio
                    ? idBio.guardarDigital(codigo, template)
                    : nitgen.carregarDigital(codigo, template);

            // Rejected entries are simply not counted; for example, three entries with two
            // accepted return 2 and log "2 de 3".
            if (ok) carregadas++;
        }

        Log.i(TAG, "Digitais carregadas: " + carregadas + " de " + digitais.size());
        return carregadas;
    }

    // --- 👆 IDENTIFICAÇÃO ---------------------------------------------------

    /** Captura o dedo no leitor que estiver conectado. -1 quando não acontece. */
    private int identificar() {
        if (idBio != null && idBio.estaConectado()) {
            return idBio.identificar();
        }
        if (nitgen != null && nitgen.estaPronto()) {
            return nitgen.identificar(TEMPO_LIMITE_DEDO_MS);
        }
        return -1;
    }

    // --- AUXILIARES ---------------------------------------------------------

    private boolean temLeitor() {
        return (idBio != null && idBio.estaConectado())
                || (nitgen != null && nitgen.estaPronto());
    }

    private void responder(MethodChannel.Result result, Object valor) {
        // Flutter expects the reply on the platform thread, so results computed on the executor
        // are posted back to the UI thread.
        activity.runOnUiThread(() -> result.success(valor));
    }
}
