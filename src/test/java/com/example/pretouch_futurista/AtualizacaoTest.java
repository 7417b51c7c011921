/*
 * Jobs 14-15: the update through "pretouch/atualizacao": the APK reaches the installer through the
 * app's FileProvider, or the user is sent to the install-permission setting; links open.
 */
package com.example.pretouch_futurista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the activity, the package manager and the record of started intents as
 * shadows that the test can set and then read back.
 */
@RunWith(RobolectricTestRunner.class)
public class AtualizacaoTest {
    private static final String CANAL = "pretouch/atualizacao";

    @Test
    public void instalaPeloProvedorOuPedePermissao() throws Exception {
        var dart = new LadoDart();
        var apk = new File(dart.activity.getCacheDir(), "pretouch.apk");
        apk.createNewFile();
        // The same argument map is reused for both permission states, and the APK sits in the
        // activity's cache folder, which the test expects the app to share through its provider.
        var instalar = Map.of("caminho", apk.getPath());

        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // With package installs not allowed, the call is expected to answer false and start the
        // unknown-sources setting for this package in place of the installer.
        assertEquals(false, dart.chamar(CANAL, "instalarApk", instalar).valor());
        var ajuste = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ajuste.getAction());
        assertEquals("package:com.example.pretouch_futurista", ajuste.getDataString());

        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, dart.chamar(CANAL, "instalarApk", instalar).valor());
        var instalador = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instalador.getAction());
        // The installer must get a content URI under the authority ending in ".atualizacao", not a
        // file path, and the read-grant flag is what lets it open that URI.
        assertTrue(instalador.getDataString().startsWith("content://com.example.pretouch_futurista.atualizacao/"));
        assertEquals("application/vnd.android.package-archive", instalador.getType());
        assertTrue((instalador.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        var foraDasPastas = Map.of("caminho", "/tmp/pretouch.apk");
        // Installs are still allowed at this point, so the ATUALIZACAO error can only come from
        // the path lying outside the app's folders.
        assertEquals("ATUALIZACAO", dart.chamar(CANAL, "instalarApk", foraDasPastas).erro());
    }

    @Test
    public void abreLink() {
        var dart = new LadoDart();
        // The reply is not checked; only the VIEW intent that was started and its unchanged URI
        // are.
        dart.chamar(CANAL, "abrirLink", Map.of("endereco", "https://example.com/novidades"));
        var aberto = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, aberto.getAction());
        assertEquals("https://example.com/novidades", aberto.getDataString());
    }
}
