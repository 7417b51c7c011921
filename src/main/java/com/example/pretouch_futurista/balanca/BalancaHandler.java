/*
 * Connects the device to the scale through either a serial device node or a classic Bluetooth
 * RFCOMM socket. This is exposed to Dart as the method channel "pretouch/balanca" and the event
 * channel "pretouch/balanca/recebidos". Connect, send and disconnect run one at a time on a single
 * background executor. Each connect closes the previous link first, so at most one link is held.
 * Each link gets a daemon reader thread that forwards received byte chunks to the current Dart
 * listener on the UI thread, and every reply to Dart is posted to the UI thread.
 */
package com.example.pretouch_futurista.balanca;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.pre_touch.SerialPort;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Liga o aparelho à balança por porta serial ou Bluetooth clássico. Aqui só entregamos bytes e
 * repassamos o que a balança manda de volta, como está.
 */
public class BalancaHandler implements MethodCallHandler, StreamHandler {
    private static final String TAG = "BalancaHandler";

    /** Perfil de porta serial (SPP) do Bluetooth clássico. */
    private static final UUID PERFIL_SERIAL_BLUETOOTH =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Activity activity;
    /**
     * One thread serializes connect, send and disconnect, so closing one link and opening the next
     * never interleave between two calls.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * conexao and saida are set together by usarConexao and cleared together by fecharConexao. A
     * null saida is how enviar detects that no link is open.
     */
    private volatile Closeable conexao;
    private volatile InputStream entrada;
    private volatile OutputStream saida;
    /**
     * Set by onListen and cleared by onCancel. Chunks that arrive while it is null are dropped.
     */
    private volatile EventSink ouvinte;

    private BalancaHandler(Activity activity) {
        this.activity = activity;
    }

    public static void registrar(BinaryMessenger mensagens, Activity activity) {
        var handler = new BalancaHandler(activity);
        new MethodChannel(mensagens, "pretouch/balanca").setMethodCallHandler(handler);
        new EventChannel(mensagens, "pretouch/balanca/recebidos").setStreamHandler(handler);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "listarPortasSerial" -> result.success(listarPortasSerial());
            case "conectarSerial" -> {
                String porta = call.argument("porta");
                Integer velocidade = call.argument("velocidade");
                // The baud rate defaults to 9600 when Dart omits it.
                int bps = velocidade != null ? velocidade : 9600;
                // This returns without replying; the result is answered later from the executor.
                executor.execute(() -> conectarSerial(porta, bps, result));
            }
            case "conectarBluetooth" -> {
                String mac = call.argument("endereco");
                executor.execute(() -> conectarBluetooth(mac, result));
            }
            case "enviar" -> {
                byte[] bytes = call.argument("bytes");
                executor.execute(() -> enviar(bytes, result));
            }
            case "desconectar" ->
                    executor.execute(
                            () -> {
                                fecharConexao();
                                responder(result, null);
                            });
            default -> result.notImplemented();
        }
    }

    /** Lista, em ordem, os nós /dev/tty* visíveis. */
    private static List<String> listarPortasSerial() {
        // listFiles returns null, not an empty array, when /dev cannot be listed.
        var nodos = new File("/dev").listFiles();
        if (nodos == null) {
            // Sem acesso à listagem de /dev
            return Collections.emptyList();
        }
        var portas = new ArrayList<String>();
        for (var nodo : nodos) {
            if (nodo.getName().startsWith("tty")) {
                portas.add(nodo.getAbsolutePath());
            }
        }
        // Sorted by full path as strings. For example, /dev/ttyS1 comes before /dev/ttyUSB0
        // because 'S' sorts before 'U', and /dev/tty10 comes before /dev/tty2.
        Collections.sort(portas);
        return portas;
    }

    private void conectarSerial(String caminho, int velocidade, Result result) {
        // Closing first means a failed open leaves no link at all rather than the old one.
        fecharConexao();
        try {
            var serial = new SerialPort(new File(caminho), velocidade, 0);
            // serial::close becomes the Closeable, so fecharConexao shuts the port through the
            // native close.
            usarConexao(serial::close, serial.getEntrada(), serial.getSaida());
            Log.i(TAG, "Serial aberta: " + caminho + " a " + velocidade);
            responder(result, null);
        } catch (IOException | SecurityException erro) {
            Log.e(TAG, "Falha ao abrir " + caminho, erro);
            falhar(result, "FALHA_AO_ABRIR", "Não foi possível abrir a porta da balança (" + caminho + ").");
        }
    }

    @SuppressLint("MissingPermission")
    private void conectarBluetooth(String endereco, Result result) {
        fecharConexao();
        // Without BLUETOOTH_CONNECT the call fails at once. The permission prompt is shown, but
        // the connect is not retried, so Dart has to call again.
        if (!temPermissaoBluetooth(activity)) {
            pedirPermissaoBluetooth(activity);
            falhar(result, "SEM_PERMISSAO", "Permita o acesso ao Bluetooth e tente de novo.");
            return;
        }
        var gerenciador = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        var adaptador = gerenciador != null ? gerenciador.getAdapter() : null;
        if (adaptador == null || !adaptador.isEnabled()) {
            falhar(result, "BLUETOOTH_DESLIGADO", "Ligue o Bluetooth do aparelho para usar a balança.");
            return;
        }
        BluetoothSocket socket = null;
        try {
            // A malformed address makes getRemoteDevice throw IllegalArgumentException, which is
            // caught below.
            var remoto = adaptador.getRemoteDevice(endereco);
            // Socket seguro: a balança e o celular têm que estar pareados.
            socket = remoto.createRfcommSocketToServiceRecord(PERFIL_SERIAL_BLUETOOTH);
            // Uma descoberta em andamento atrasa a conexão; cancelar a varredura libera a antena
            // para a conexão de verdade.
            adaptador.cancelDiscovery();
            // connect blocks until the link is up or fails, which is why this runs on the executor
            // and not on the UI thread.
            socket.connect();
            // The socket itself is the Closeable; closing it makes the reader's blocking read end
            // with an IOException.
            usarConexao(socket, socket.getInputStream(), socket.getOutputStream());
            Log.i(TAG, "Bluetooth conectado: " + endereco);
            responder(result, null);
        } catch (IOException | IllegalArgumentException | SecurityException erro) {
            Log.e(TAG, "Falha no Bluetooth " + endereco, erro);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignorada) {
                    Log.w(TAG, "Falha ao fechar o socket Bluetooth", ignorada);
                }
            }
            falhar(result, "FALHA_AO_CONECTAR", "Não foi possível conectar à balança Bluetooth (" + endereco + ").");
        }
    }

    private void enviar(byte[] bytes, Result result) {
        // Local copy of saida; null means no link is open.
        var destino = saida;
        if (destino == null) {
            falhar(result, "DESCONECTADA", "A balança não está conectada.");
            return;
        }
        try {
            destino.write(bytes);
            // flush pushes the bytes out before success is reported to Dart.
            destino.flush();
            responder(result, null);
        } catch (IOException erro) {
            Log.e(TAG, "Falha ao enviar para a balança", erro);
            falhar(result, "FALHA_AO_ENVIAR", "Falha ao falar com a balança.");
        }
    }

    private void usarConexao(Closeable novaConexao, InputStream leitura, OutputStream escrita) {
        conexao = novaConexao;
        entrada = leitura;
        saida = escrita;
        // The reader holds the stream it was given, not the field. A reader left over from an old
        // link therefore stops when that stream closes and never reads from the new link.
        var leitor = new Thread(() -> lerAteFechar(leitura), "leitura-balanca");
        leitor.setDaemon(true);
        leitor.start();
    }

    private void lerAteFechar(InputStream leitura) {
        // Each event carries whatever one read returned, up to 256 bytes. One scale message may
        // arrive split across several events, or several messages may arrive joined in one.
        byte[] quadro = new byte[256];
        while (true) {
            try {
                int lidos = leitura.read(quadro);
                // -1 means end of stream and ends this reader.
                if (lidos <= 0) {
                    return;
                }
                // Copied because quadro is overwritten by the next read before the UI thread
                // delivers this chunk.
                byte[] copia = Arrays.copyOf(quadro, lidos);
                activity.runOnUiThread(
                        () -> {
                            // The listener is read at delivery time, so a chunk posted before
                            // onCancel but delivered after it is dropped.
                            EventSink atual = ouvinte;
                            if (atual != null) {
                                atual.success(copia);
                            }
                        });
            } catch (IOException desligou) {
                Log.i(TAG, "Leitura da balança terminou: " + desligou.getMessage());
                return;
            }
        }
    }

    private void fecharConexao() {
        var aberta = conexao;
        // Fields are cleared before close is called, so a failed close still leaves the handler
        // disconnected.
        conexao = null;
        entrada = null;
        saida = null;
        if (aberta == null) {
            return;
        }
        try {
            aberta.close();
        } catch (IOException falhaAoFechar) {
            Log.w(TAG, "Erro ao fechar a conexão da balança", falhaAoFechar);
        }
    }

    @Override
    public void onListen(Object args, EventSink eventos) {
        ouvinte = eventos;
    }

    @Override
    public void onCancel(Object args) {
        ouvinte = null;
    }

    /** Se o app pode usar o Bluetooth; a impressão também pergunta aqui. */
    public static boolean temPermissaoBluetooth(Activity activity) {
        // Before Android 12, BLUETOOTH_CONNECT is not a runtime permission, so it counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Mostra o pedido de permissão do Bluetooth, de qualquer thread. */
    public static void pedirPermissaoBluetooth(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        // The request is posted to the UI thread because this method is called from the executor.
        activity.runOnUiThread(
                () ->
                        ActivityCompat.requestPermissions(
                                activity,
                                new String[] {Manifest.permission.BLUETOOTH_CONNECT},
                                0));
    }

    private void responder(Result result, Object valor) {
        // Flutter results must be answered on the UI thread, and most replies here come from the
        // executor.
        activity.runOnUiThread(() -> result.success(valor));
    }

    private void falhar(Result result, String codigo, String mensagem) {
        activity.runOnUiThread(() -> result.error(codigo, mensagem, null));
    }
}
