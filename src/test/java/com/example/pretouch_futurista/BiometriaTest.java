/*
 * Jobs 7-10: the fingerprint readers through "pretouch/biometria". The IDBio stand-in plays the
 * device: "idbio.conectado" plugs it in, "idbio.dedo" is the finger on it.
 */
package com.example.pretouch_futurista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BiometriaTest {
    private static final String CANAL = "pretouch/biometria";
    private static final Map<String, Object> CADASTRO = Map.of("digitais", List.of(
            Map.of("codigo", 11, "template", "digital-ana"),
            Map.of("codigo", 12, "template", ""),
            Map.of("codigo", 13, "template", "digital-rui")));

    @Before
    public void leitorDesligado() {
        System.setProperty("idbio.conectado", "false");
        System.clearProperty("idbio.dedo");
    }

    @Test
    public void leitorLigadoGuardaEIdentifica() {
        System.setProperty("idbio.conectado", "true");
        var dart = new LadoDart();
        assertEquals(true, dart.chamar(CANAL, "preparar", null).valor());
        assertEquals(2, dart.chamar(CANAL, "carregarDigitais", CADASTRO).valor());
        System.setProperty("idbio.dedo", "digital-rui");
        // "digital-rui" equals the template saved under code 13, so identification returns that
        // code.
        assertEquals(13, dart.chamar(CANAL, "identificar", null).valor());
        System.setProperty("idbio.dedo", "digital-estranha");
        // A finger matching no saved template is expected to come back as -1.
        assertEquals(-1, dart.chamar(CANAL, "identificar", null).valor());
    }

    @Test
    public void semLeitorNitgenFicaSemLicenca() {
        var dart = new LadoDart();
        long inicio = System.currentTimeMillis();
        assertEquals(false, dart.chamar(CANAL, "preparar", null).valor());
        // With no IDBio reader, preparar is expected to take at least 1900 ms before answering
        // false, and afterwards no template is loaded.
        assertTrue(System.currentTimeMillis() - inicio >= 1_900);
        assertEquals(0, dart.chamar(CANAL, "carregarDigitais", CADASTRO).valor());
    }

    @Test
    public void usbLigadoReconectaOIdBio() {
        var dart = new LadoDart();
        assertEquals(false, dart.chamar(CANAL, "preparar", null).valor());
        System.setProperty("idbio.conectado", "true");
        // The property is set before the USB-attached intent so that the reconnect it is expected
        // to trigger finds the reader plugged in, with no new preparar call.
        dart.controle.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertEquals(2, dart.chamar(CANAL, "carregarDigitais", CADASTRO).valor());
        System.setProperty("idbio.dedo", "digital-ana");
        assertEquals(11, dart.chamar(CANAL, "identificar", null).valor());
    }
}
