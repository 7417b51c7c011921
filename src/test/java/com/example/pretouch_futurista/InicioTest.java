/*
 * Job 0: MainActivity, launched as Android does, gets its Flutter engine configured and every
 * platform channel answers.
 */
package com.example.pretouch_futurista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void cadaCanalResponde() {
        var dart = new LadoDart();
        // Each call checks only that its channel answers with the expected shape, without any
        // device attached.
        assertTrue(dart.chamar("pretouch/balanca", "listarPortasSerial", null).valor() instanceof List);
        // No test property marks the reader as connected here, so identification is expected to
        // answer -1.
        assertEquals(-1, dart.chamar("pretouch/biometria", "identificar", null).valor());
        // No presentation display was added, so this call is expected to succeed without showing
        // anything.
        var semTela = dart.chamar("pretouch/tela_cliente", "mostrarConsumidos", Map.of("linhas", List.of()));
        assertNull(semTela.erro());
        var link = dart.chamar("pretouch/atualizacao", "abrirLink", Map.of("endereco", "https://example.com"));
        assertNull(link.erro());
        var cupom = dart.chamar("pretouch/impressao", "imprimir", Map.of("endereco", "00:11:22:33:44:55", "bytes", new byte[] {1}));
        // No permission is granted here, so imprimir stops at its permission check and answers
        // SEM_PERMISSAO before touching Bluetooth.
        assertEquals("SEM_PERMISSAO", cupom.erro());
    }
}
