/*
 * Answers Flutter calls on "pretouch/tela_cliente" by showing one of two presentations on the
 * first presentation display: a looping video or the consumed-items table. Each call looks up the
 * display again and reuses the matching presentation while it is on that same display. It then
 * dismisses the other presentation and shows the requested one. Runtime failures become a channel
 * error, while having no secondary display is answered as success.
 */
package com.example.pretouch_futurista.telacliente;

import android.Manifest;
import android.app.Activity;
import android.app.Presentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

/**
 * Comanda o segundo monitor a pedido do Flutter. Canal "pretouch/tela_cliente":
 *
 * <ul>
 *   <li>{@code mostrarVideo(caminho)} — põe o vídeo a repetir.</li>
 *   <li>{@code mostrarConsumidos(titulo, subtitulo, total, linhas)} — desenha
 *       a tabela do que foi consumido.</li>
 * </ul>
 *
 * <p>Sem segunda tela conectada os comandos são ignorados em silêncio.
 */
public class TelaClienteHandler implements MethodChannel.MethodCallHandler {

    private static final String TAG = "TelaClienteHandler";

    private final Activity activity;

    /**
     * Created lazily and replaced when the presentation display changes; each show first dismisses
     * the other one.
     */
    private VideoPresentation video;
    private ConsumidosPresentation consumidos;
    /**
     * Set on the first video request, so the permission is asked at most once per handler, even if
     * the user declines.
     */
    private boolean jaPediuPermissaoDoVideo = false;

    private TelaClienteHandler(Activity activity) {
        this.activity = activity;
    }

    /** Liga o canal ao handler. */
    public static void registrar(BinaryMessenger messenger, Activity activity) {
        new MethodChannel(messenger, "pretouch/tela_cliente")
                .setMethodCallHandler(new TelaClienteHandler(activity));
    }

    // --- Comandos vindos do Flutter -----------------------------------------

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Looked up on every call, so a monitor plugged in or removed between calls is picked up
        // on the next call.
        Display segundoMonitor = segundaTela();
        if (segundoMonitor == null) {
            // Sem segundo monitor não há o que desenhar; isso não é erro.
            result.success(null);
            return;
        }

        try {
            switch (call.method) {
                case "mostrarVideo":
                    mostrarVideo(segundoMonitor, call.argument("caminho"));
                    result.success(null);
                    break;

                case "mostrarConsumidos":
                    mostrarConsumidos(
                            segundoMonitor,
                            call.argument("titulo"),
                            call.argument("subtitulo"),
                            call.argument("total"),
                            call.argument("linhas")
                    );
                    result.success(null);
                    break;

                default:
                    result.notImplemented();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Falha na segunda tela", e);
            result.error("ERRO", "Falha na tela do cliente.", null);
        }
    }

    // --- Vídeo --------------------------------------------------------------

    private void mostrarVideo(Display monitor, String caminhoDoVideo) {
        pedirPermissaoDoVideoUmaVez();

        // Displays are compared by reference, so a different Display object leads to a fresh
        // presentation on that monitor.
        if (video == null || video.getDisplay() != monitor) {
            video = new VideoPresentation(activity, monitor);
        }

        esconder(consumidos);
        // tocar runs before show: on a new presentation the player does not exist yet, so tocar
        // only stores the path and onCreate starts it during show.
        video.tocar(caminhoDoVideo);
        video.show();
    }

    // Tela que lista produto por produto do que foi consumido.
    private void mostrarConsumidos(
            Display monitor,
            String titulo,
            String subtitulo,
            String total,
            List<Map<String, String>> linhas
    ) {
        if (consumidos == null || consumidos.getDisplay() != monitor) {
            consumidos = new ConsumidosPresentation(activity, monitor);
        }

        esconder(video);
        consumidos.mostrar(titulo, subtitulo, total, linhas);
        consumidos.show();
    }

    // --- Auxiliares ---------------------------------------------------------

    private static void esconder(Presentation tela) {
        if (tela != null && tela.isShowing()) {
            tela.dismiss();
        }
    }

    // Pega o primeiro monitor que o Android considera uma "tela de apresentação".
    private Display segundaTela() {
        DisplayManager telas = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        if (telas == null) return null;

        Display[] apresentaveis =
                telas.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

        // Only the first presentation display is used; with none, onMethodCall answers without
        // drawing anything.
        return apresentaveis.length > 0 ? apresentaveis[0] : null;
    }

    private void pedirPermissaoDoVideoUmaVez() {
        if (jaPediuPermissaoDoVideo) return;
        // The flag is set before the check, so even an already granted permission counts as asked.
        jaPediuPermissaoDoVideo = true;

        // No Android 13 em diante existe uma permissão específica para ler
        // vídeos; nas versões anteriores, a de ler arquivos já cobria.
        String permissao = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_VIDEO
                : Manifest.permission.READ_EXTERNAL_STORAGE;

        if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED) {
            // The request is not awaited; the video starts right away, without waiting for the
            // user's answer.
            ActivityCompat.requestPermissions(activity, new String[]{permissao}, 0);
        }
    }
}
