/*
 * Hosts the Flutter UI and, when the engine is configured, registers each platform-channel handler
 * on the engine's binary messenger, passing itself as the activity. Only the biometrics handler is
 * kept in a field. That lets a USB-attached intent delivered to this already running activity be
 * forwarded to it.
 */
package com.example.pretouch_futurista;

import android.content.Intent;
import android.hardware.usb.UsbManager;

import androidx.annotation.NonNull;

import com.example.pretouch_futurista.atualizacao.AtualizacaoHandler;
import com.example.pretouch_futurista.balanca.BalancaHandler;
import com.example.pretouch_futurista.biometria.BiometriaHandler;
import com.example.pretouch_futurista.impressao.ImpressaoHandler;
import com.example.pretouch_futurista.telacliente.TelaClienteHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

public class MainActivity extends FlutterActivity {

    private BiometriaHandler biometria;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger mensagens = flutterEngine.getDartExecutor().getBinaryMessenger();
        ImpressaoHandler.registrar(mensagens, this);
        BalancaHandler.registrar(mensagens, this);
        biometria = BiometriaHandler.registrar(mensagens, this);
        TelaClienteHandler.registrar(mensagens, this);
        AtualizacaoHandler.registrar(mensagens, this);
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // biometria stays null until configureFlutterEngine has run, so an attach intent that
        // arrives before then is ignored.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()) && biometria != null) {
            biometria.aoLigarEquipamentoUsb();
        }
    }
}
