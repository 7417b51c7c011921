/*
 * Prints receipts on a paired Bluetooth printer for Dart, on the method channel
 * "pretouch/impressao". Each "imprimir" runs on a single background executor: it opens an RFCOMM
 * link with the serial port profile, writes the receipt's bytes as Dart built them, flushes and
 * closes. Every reply to Dart is posted to the UI thread.
 */
package com.example.pretouch_futurista.impressao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.example.pretouch_futurista.balanca.BalancaHandler;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manda o cupom para a impressora Bluetooth pareada. Os bytes vão como o Dart montou, comandos da
 * impressora inclusos.
 */
public class ImpressaoHandler implements MethodCallHandler {
    private static final String TAG = "ImpressaoHandler";

    /** Perfil de porta serial (SPP) do Bluetooth clássico. */
    private static final UUID PERFIL_SERIAL_BLUETOOTH =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Activity activity;
    /** Um cupom de cada vez. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ImpressaoHandler(Activity activity) {
        this.activity = activity;
    }

    public static void registrar(BinaryMessenger mensagens, Activity activity) {
        new MethodChannel(mensagens, "pretouch/impressao").setMethodCallHandler(new ImpressaoHandler(activity));
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "imprimir" -> {
                String endereco = call.argument("endereco");
                byte[] bytes = call.argument("bytes");
                executor.execute(() -> imprimir(endereco, bytes, result));
            }
            default -> result.notImplemented();
        }
    }

    @SuppressLint("MissingPermission")
    private void imprimir(String endereco, byte[] bytes, Result result) {
        if (!BalancaHandler.temPermissaoBluetooth(activity)) {
            BalancaHandler.pedirPermissaoBluetooth(activity);
            falhar(result, "SEM_PERMISSAO", "Permita o acesso ao Bluetooth e tente de novo.");
            return;
        }
        var gerenciador = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        var adaptador = gerenciador != null ? gerenciador.getAdapter() : null;
        if (adaptador == null || !adaptador.isEnabled()) {
            falhar(result, "BLUETOOTH_DESLIGADO", "Ligue o Bluetooth do aparelho para imprimir.");
            return;
        }
        try (var socket = adaptador.getRemoteDevice(endereco)
                .createRfcommSocketToServiceRecord(PERFIL_SERIAL_BLUETOOTH)) {
            adaptador.cancelDiscovery();
            socket.connect();
            var saida = socket.getOutputStream();
            saida.write(bytes);
            saida.flush();
            Log.i(TAG, "Cupom impresso em " + endereco);
            activity.runOnUiThread(() -> result.success(null));
        } catch (IOException | IllegalArgumentException | SecurityException erro) {
            Log.e(TAG, "Falha ao imprimir em " + endereco, erro);
            falhar(result, "FALHA_AO_IMPRIMIR", "Não foi possível imprimir (" + endereco + ").");
        }
    }

    private void falhar(Result result, String codigo, String mensagem) {
        activity.runOnUiThread(() -> result.error(codigo, mensagem, null));
    }
}
