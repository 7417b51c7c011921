/*
 * Jobs 11-13: the customer display through "pretouch/tela_cliente", on a presentation display that
 * Robolectric's display shadows add, and with none.
 */
package com.example.pretouch_futurista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class TelaClienteTest {
    private static final String CANAL = "pretouch/tela_cliente";

    /** Liga um monitor de apresentação e devolve seu id. */
    static int ligarSegundaTela(LadoDart dart) {
        // The shadow display is 1280 by 720 dp and external; the presentation flag set next is
        // what lets the app take it as the customer display.
        int id = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        var tela = dart.activity.getSystemService(DisplayManager.class).getDisplay(id);
        shadowOf(tela).setFlags(Display.FLAG_PRESENTATION);
        return id;
    }

    @Test
    public void videoEDepoisConsumidosNaSegundaTela() throws Exception {
        var dart = new LadoDart();
        int tela = ligarSegundaTela(dart);
        // Only the file's path matters; the empty temp file is never played.
        var video = File.createTempFile("propaganda", ".mp4");

        assertNull(dart.chamar(CANAL, "mostrarVideo", Map.of("caminho", video.getPath())).erro());
        var apresentacao = ShadowDialog.getLatestDialog();
        assertEquals("VideoPresentation", apresentacao.getClass().getSimpleName());
        // The presentation must sit on the display just added, not on the main one.
        assertEquals(tela, ((android.app.Presentation) apresentacao).getDisplay().getDisplayId());
        var player = (VideoView) achar(apresentacao, VideoView.class).get(0);
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        var pedido = shadowOf(dart.activity).getLastRequestedPermission();
        // The first mostrarVideo asks for READ_MEDIA_VIDEO.
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, pedido.requestedPermissions[0]);
        dart.chamar(CANAL, "mostrarVideo", Map.of("caminho", video.getPath()));
        // assertSame compares the request objects, so a second mostrarVideo must not ask again.
        assertSame(pedido, shadowOf(dart.activity).getLastRequestedPermission());

        var linhas = List.of(
                Map.of("descricao", "Chope", "quantidade", "2", "total", "R$ 24,00"),
                Map.of("descricao", "Batata", "quantidade", "1", "total", "R$ 18,00"));
        var consumo = Map.of("titulo", "Mesa 4", "subtitulo", "Comanda 17", "total", "R$ 42,00", "linhas", linhas);
        assertNull(dart.chamar(CANAL, "mostrarConsumidos", consumo).erro());
        var tabela = ShadowDialog.getLatestDialog();
        assertEquals("ConsumidosPresentation", tabela.getClass().getSimpleName());
        // Showing the table must close the video presentation, so the two are never shown at once.
        assertFalse(apresentacao.isShowing());
        // containsAll ignores order, so this checks only that the title, subtitle, total and each
        // line's fields appear as texts somewhere in the table.
        assertTrue(textos(tabela).containsAll(List.of("Mesa 4", "Comanda 17", "R$ 42,00",
                "Chope", "2", "R$ 24,00", "Batata", "1", "R$ 18,00")));

        dart.chamar(CANAL, "mostrarConsumidos", Map.of("linhas", List.of()));
        // The check reads the same dialog object again, so an empty list is expected to update it
        // in place with the placeholder text.
        assertTrue(textos(tabela).contains("Nenhum item consumido"));
    }

    @Test
    public void semSegundaTelaNaoMostraNada() {
        var dart = new LadoDart();
        // The video path need not exist, because with no presentation display nothing is opened
        // and no error is expected.
        assertNull(dart.chamar(CANAL, "mostrarVideo", Map.of("caminho", "/sdcard/v.mp4")).erro());
        assertNull(dart.chamar(CANAL, "mostrarConsumidos", Map.of("linhas", List.of())).erro());
        // A null latest dialog proves that no presentation was ever created, not just that none is
        // showing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static List<String> textos(Dialog tela) {
        var textos = new ArrayList<String>();
        for (var view : achar(tela, TextView.class)) {
            // getText returns a CharSequence, so it is turned into a String for the list
            // comparisons.
            textos.add(((TextView) view).getText().toString());
        }
        return textos;
    }

    private static List<View> achar(Dialog tela, Class<?> tipo) {
        var achadas = new ArrayList<View>();
        // The views are walked breadth-first from the decor view, with pendentes used as a queue,
        // so the first match is the one nearest the root.
        var pendentes = new ArrayList<View>(List.of(tela.getWindow().getDecorView()));
        while (!pendentes.isEmpty()) {
            var view = pendentes.remove(0);
            if (tipo.isInstance(view)) {
                achadas.add(view);
            }
            if (view instanceof ViewGroup grupo) {
                for (int i = 0; i < grupo.getChildCount(); i++) {
                    pendentes.add(grupo.getChildAt(i));
                }
            }
        }
        return achadas;
    }
}
