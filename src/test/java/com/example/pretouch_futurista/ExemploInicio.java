/*
 * The start example, not run by `mvn test`: launches MainActivity under Robolectric, does the
 * kiosk host's part (a presentation display attached, Bluetooth on, the app's permissions granted)
 * and plays Dart. It reads the calls file named by the system property "chamadas", one call a line
 * as `canal metodo {json arguments}`, sends each on its channel and prints its reply, every chunk
 * that arrives on "pretouch/balanca/recebidos", the presentation shown on the customer display and
 * the bytes that leave through Bluetooth. A JSON string under "bytes" goes as its bytes, as Dart's
 * Uint8List does; "$ARQUIVOS" in a line stands for the app's files folder.
 */
package com.example.pretouch_futurista;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExemploInicio {

    @Test
    public void tocarChamadas() throws Exception {
        var dart = new LadoDart();
        TelaClienteTest.ligarSegundaTela(dart);
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        var adaptador = BalancaTest.adaptador(dart);
        shadowOf(adaptador).setEnabled(true);
        // Robolectric gives every RFCOMM link the same socket; what the app writes comes out here.
        var bluetooth = shadowOf(adaptador.getRemoteDevice("00:00:00:00:00:00")
                .createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();

        int eventosVistos = 0;
        Dialog telaVista = null;
        for (var linha : Files.readAllLines(Path.of(System.getProperty("chamadas")))) {
            linha = linha.strip().replace("$ARQUIVOS", dart.activity.getFilesDir().getPath());
            if (linha.isEmpty() || linha.startsWith("#")) {
                continue;
            }
            var partes = linha.split(" ", 3);
            var argumentos = partes.length > 2 ? converter(new JSONObject(partes[2])) : null;
            System.out.println(partes[0] + " " + partes[1] + " -> " + dart.chamar(partes[0], partes[1], argumentos));
            long ate = System.currentTimeMillis() + 300;
            LadoDart.esperar(() -> System.currentTimeMillis() > ate);
            for (; eventosVistos < dart.recebidos.size(); eventosVistos++) {
                System.out.println("  recebidos: " + new String((byte[]) dart.recebidos.get(eventosVistos)).strip());
            }
            var tela = ShadowDialog.getLatestDialog();
            if (tela != telaVista && tela.isShowing()) {
                System.out.println("  tela do cliente: " + tela.getClass().getSimpleName());
                telaVista = tela;
            }
            if (bluetooth.available() > 0) {
                var saiu = new byte[bluetooth.available()];
                bluetooth.read(saiu);
                System.out.println("  Bluetooth enviou:\n" + new String(saiu, StandardCharsets.UTF_8));
            }
        }
    }

    /** Do JSON para os tipos que o codec do Flutter entrega. */
    private static Object converter(Object json) throws Exception {
        if (json instanceof JSONObject objeto) {
            var mapa = new HashMap<String, Object>();
            for (Iterator<String> chaves = objeto.keys(); chaves.hasNext(); ) {
                var chave = chaves.next();
                var valor = objeto.get(chave);
                mapa.put(chave, chave.equals("bytes") && valor instanceof String texto
                        ? texto.getBytes(StandardCharsets.UTF_8) : converter(valor));
            }
            return mapa;
        }
        if (json instanceof JSONArray lista) {
            List<Object> itens = new ArrayList<>();
            for (int i = 0; i < lista.length(); i++) {
                itens.add(converter(lista.get(i)));
            }
            return itens;
        }
        return json;
    }
}
