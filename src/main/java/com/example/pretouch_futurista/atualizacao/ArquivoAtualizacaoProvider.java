package com.example.pretouch_futurista.atualizacao;

import androidx.core.content.FileProvider;

/**
 * Shares the update APK with Android's package installer.
 */
public class ArquivoAtualizacaoProvider extends FileProvider {
}
