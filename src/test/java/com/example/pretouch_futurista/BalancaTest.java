/*
 * Jobs 1-6: the scale through "pretouch/balanca" and "pretouch/balanca/recebidos". A socat pty
 * pair stands for the serial cable; Robolectric's Bluetooth shadows carry the RFCOMM link.
 */
package com.example.pretouch_futurista;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BalancaTest {
    private static final String CANAL = "pretouch/balanca";
    private static final String ENDERECO = "00:11:22:33:44:55";
    /**
     * A scale reading ending in CR LF; it is plain ASCII, so the platform charset used by getBytes
     * does not change it.
     */
    private static final byte[] PESO = "P 1,250kg\r\n".getBytes();
    /**
     * The request is a single 0x05 byte, which both serial and Bluetooth tests expect to arrive
     * unchanged at the other end.
     */
    private static final byte[] PEDIDO = {0x05};

    @Test
    public void listaAsPortasTtyEmOrdem() {
        var esperadas = new ArrayList<String>();
        // The expected list is every /dev entry whose name starts with "tty"; listFiles returns
        // null when /dev cannot be read, and the loop would then throw.
        for (var nodo : new File("/dev").listFiles()) {
            if (nodo.getName().startsWith("tty")) {
                esperadas.add(nodo.getPath());
            }
        }
        // Sorting makes the assertion demand exactly these paths in this order from the channel.
        Collections.sort(esperadas);
        assertEquals(esperadas, new LadoDart().chamar(CANAL, "listarPortasSerial", null).valor());
    }

    @Test
    public void serialLevaETrazBytes() throws Exception {
        var pasta = Files.createTempDirectory("balanca").toFile();
        // socat links two raw ptys: the app opens "app" and the test plays the scale on "balanca",
        // so whatever one side writes the other reads; socat must be installed where the test
        // runs.
        var socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + pasta + "/app",
                "pty,raw,echo=0,link=" + pasta + "/balanca").start();
        try {
            // The links appear some time after socat starts, so connecting before both exist would
            // fail.
            LadoDart.esperar(() -> new File(pasta, "balanca").exists() && new File(pasta, "app").exists());
            var dart = new LadoDart();
            assertNull(dart.chamar(CANAL, "conectarSerial", Map.of("porta", pasta + "/app")).erro());
            try (var balanca = new RandomAccessFile(new File(pasta, "balanca"), "rw")) {
                balanca.write(PESO);
                // The reading may come in several chunks, so the wait ends once the joined length
                // matches, and only then is the content compared.
                LadoDart.esperar(() -> juntar(dart).length == PESO.length);
                assertArrayEquals(PESO, juntar(dart));
                assertNull(dart.chamar(CANAL, "enviar", Map.of("bytes", PEDIDO)).erro());
                // read blocks until the byte the app sent reaches the scale side of the pty pair.
                assertEquals(PEDIDO[0], balanca.read());
            }
            var velocidadeErrada = Map.of("porta", pasta + "/app", "velocidade", 12345);
            // A speed of 12345 is expected to be refused with FALHA_AO_ABRIR, as is a port path
            // that does not exist.
            assertEquals("FALHA_AO_ABRIR", dart.chamar(CANAL, "conectarSerial", velocidadeErrada).erro());
            var semPorta = Map.of("porta", pasta + "/nenhuma");
            assertEquals("FALHA_AO_ABRIR", dart.chamar(CANAL, "conectarSerial", semPorta).erro());
            // After both failed opens, enviar is expected to answer DESCONECTADA, so a failed
            // connect must leave no usable link behind.
            assertEquals("DESCONECTADA", dart.chamar(CANAL, "enviar", Map.of("bytes", PEDIDO)).erro());
        } finally {
            // Destroying socat in finally keeps the pty pair from outliving a failed assertion.
            socat.destroy();
        }
    }

    @Test
    public void bluetoothPedePermissaoEAdaptadorLigado() {
        var dart = new LadoDart();
        var endereco = Map.of("endereco", ENDERECO);
        // Without the permission the first call fails with SEM_PERMISSAO and asks for
        // BLUETOOTH_CONNECT only.
        assertEquals("SEM_PERMISSAO", dart.chamar(CANAL, "conectarBluetooth", endereco).erro());
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH_CONNECT},
                shadowOf(dart.activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Once the permission is granted, the next check the test reaches is the adapter being
        // off.
        shadowOf(adaptador(dart)).setEnabled(false);
        assertEquals("BLUETOOTH_DESLIGADO", dart.chamar(CANAL, "conectarBluetooth", endereco).erro());
    }

    @Test
    public void bluetoothLevaETrazBytes() throws Exception {
        var dart = new LadoDart();
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        var adaptador = adaptador(dart);
        shadowOf(adaptador).setEnabled(true);
        // Robolectric gives every RFCOMM link to the device the same socket, so a random UUID
        // still reaches the one the app opens.
        var socket = shadowOf(adaptador.getRemoteDevice(ENDERECO)
                .createRfcommSocketToServiceRecord(UUID.randomUUID()));
        assertNull(dart.chamar(CANAL, "conectarBluetooth", Map.of("endereco", ENDERECO)).erro());

        assertNull(dart.chamar(CANAL, "enviar", Map.of("bytes", PEDIDO)).erro());
        assertEquals(PEDIDO[0], socket.getOutputStreamSink().read());
        // The feeder plays the scale; flushing pushes the bytes to the app's reading side.
        socket.getInputStreamFeeder().write(PESO);
        socket.getInputStreamFeeder().flush();
        LadoDart.esperar(() -> juntar(dart).length == PESO.length);
        assertArrayEquals(PESO, juntar(dart));

        // After desconectar, enviar must answer DESCONECTADA rather than write to the closed link.
        assertNull(dart.chamar(CANAL, "desconectar", null).erro());
        assertEquals("DESCONECTADA", dart.chamar(CANAL, "enviar", Map.of("bytes", PEDIDO)).erro());
    }

    /**
     * Package-private and static, so other tests and the start example reach the same shadowed
     * adapter.
     */
    static BluetoothAdapter adaptador(LadoDart dart) {
        return dart.activity.getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Os pedaços recebidos, juntos na ordem em que chegaram. */
    private static byte[] juntar(LadoDart dart) {
        var tudo = new ByteArrayOutputStream();
        for (var pedaco : dart.recebidos) {
            // recebidos holds Object, and each chunk is expected to be a byte array.
            tudo.writeBytes((byte[]) pedaco);
        }
        return tudo.toByteArray();
    }
}
