/*
 * Answers the "pretouch/atualizacao" method channel from Dart. "instalarApk" hands an APK file to
 * the system installer through a FileProvider content URI, and "abrirLink" opens an address with
 * an ACTION_VIEW intent. Both run on the calling thread. A missing activity or an illegal argument
 * is reported back as an "ATUALIZACAO" error instead of being thrown.
 */
package com.example.pretouch_futurista.atualizacao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;

/** Bridges APK installation and external-link launching between Dart and Android. */
public class AtualizacaoHandler implements MethodCallHandler {
    private static final String TIPO_APK = "application/vnd.android.package-archive";
    private final Activity tela;

    private AtualizacaoHandler(Activity tela) {
        this.tela = tela;
    }

    public static void registrar(BinaryMessenger mensagens, Activity tela) {
        MethodChannel canal = new MethodChannel(mensagens, "pretouch/atualizacao");
        canal.setMethodCallHandler(new AtualizacaoHandler(tela));
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        try {
            switch (call.method) {
                // The reply is false when the user was sent to grant install permission. In that
                // case no installer starts, so the install has to be requested again.
                case "instalarApk" -> result.success(instalar(new File((String) call.argument("caminho"))));
                case "abrirLink" -> {
                    tela.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(call.argument("endereco"))));
                    result.success(null);
                }
                default -> result.notImplemented();
            }
        } catch (ActivityNotFoundException | IllegalArgumentException erro) {
            // Only these two exception types become a channel error; any other exception
            // propagates out of the handler.
            result.error("ATUALIZACAO", erro.getMessage(), null);
        }
    }

    private boolean instalar(File apk) {
        // From Android 8.0 the user must allow this app to install packages. Without that
        // permission, the user is sent to this app's setting for it, and no installer is launched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !tela.getPackageManager().canRequestPackageInstalls()) {
            tela.startActivity(
                    new Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + tela.getPackageName())));
            return false;
        }
        Uri arquivo =
                FileProvider.getUriForFile(tela, tela.getPackageName() + ".atualizacao", apk);
        Intent instalacao = new Intent(Intent.ACTION_VIEW);
        instalacao.setDataAndType(arquivo, TIPO_APK);
        // The installer reads the APK through the content URI, so it needs this temporary read
        // grant.
        instalacao.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        tela.startActivity(instalacao);
        return true;
    }
}
