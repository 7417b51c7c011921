/*
 * Plays one local video file in a loop, filling a secondary display. The path can arrive before
 * the dialog is shown; tocar then only records it, and onCreate starts playback once the VideoView
 * exists.
 */
package com.example.pretouch_futurista.telacliente;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;

/**
 * Toca o vídeo de propaganda na tela do cliente, em repetição.
 */
class VideoPresentation extends Presentation {

    private static final String TAG = "VideoPresentation";

    private VideoView player;
    private String caminhoAtual;

    VideoPresentation(Context context, Display display) {
        super(context, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout tela = new FrameLayout(getContext());
        tela.setBackgroundColor(Color.BLACK);

        player = new VideoView(getContext());
        tela.addView(player, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));

        // Ao terminar o vídeo, volta ao início.
        player.setOnPreparedListener(mp -> mp.setLooping(true));

        // Formato ou codec que o aparelho não conhece: só registra.
        player.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "Não foi possível tocar " + caminhoAtual
                    + " (erro " + what + "/" + extra + ")");
            // Returning true marks the error as handled, so VideoView neither shows its own error
            // dialog nor calls a completion listener.
            return true;
        });

        setContentView(tela);

        if (caminhoAtual != null) {
            iniciar();
        }
    }

    // Troca o que está a tocar. Se for o mesmo vídeo já em execução, deixa
    // continuar de onde está; senão, começa de novo.
    void tocar(String caminho) {
        // Compared before caminhoAtual is overwritten; a null path never counts as the same video.
        boolean mesmoVideo = caminho != null && caminho.equals(caminhoAtual);
        caminhoAtual = caminho;

        // Without a player the path is only recorded. The same path that is no longer playing, for
        // example after an error, restarts from the beginning.
        if (player == null || (mesmoVideo && player.isPlaying())) {
            return;
        }
        iniciar();
    }

    private void iniciar() {
        // A null path or a missing file only logs a warning and leaves the player as it was.
        if (caminhoAtual == null || !new File(caminhoAtual).exists()) {
            Log.w(TAG, "Vídeo não encontrado: " + caminhoAtual);
            return;
        }
        player.setVideoPath(caminhoAtual);
        player.start();
    }
}
