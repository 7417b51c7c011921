/*
 * Job 16: a receipt through "pretouch/impressao" reaches the paired printer's RFCOMM socket, on
 * Robolectric's Bluetooth shadows.
 */
package com.example.pretouch_futurista;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImpressaoTest {
    private static final byte[] CUPOM = "\u001b@Mesa 4\nTotal 12,50\n\u001dV\u0000".getBytes();
    private static final Map<String, Object> IMPRIMIR = Map.of("endereco", "00:11:22:33:44:66", "bytes", CUPOM);

    private LadoDart dart;

    @Before
    public void permitirBluetooth() {
        dart = new LadoDart();
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void cupomChegaAImpressora() throws Exception {
        var adaptador = BalancaTest.adaptador(dart);
        shadowOf(adaptador).setEnabled(true);
        var socket = shadowOf(adaptador.getRemoteDevice("00:11:22:33:44:66")
                .createRfcommSocketToServiceRecord(UUID.randomUUID()));
        assertNull(dart.chamar("pretouch/impressao", "imprimir", IMPRIMIR).erro());
        var impresso = new byte[CUPOM.length];
        assertEquals(CUPOM.length, socket.getOutputStreamSink().read(impresso));
        assertArrayEquals(CUPOM, impresso);
    }

    @Test
    public void bluetoothDesligado() {
        shadowOf(BalancaTest.adaptador(dart)).setEnabled(false);
        assertEquals("BLUETOOTH_DESLIGADO", dart.chamar("pretouch/impressao", "imprimir", IMPRIMIR).erro());
    }
}
