/*
 * Stand-in for the IDBio fingerprint reader's SDK, which no registry serves. It plays the device:
 * whether the reader is plugged in is the system property "idbio.conectado" ("true"), read at each
 * startConnection; the finger on the reader is the system property "idbio.dedo", holding a
 * template's text. Saved templates stay by id in the reader's memory, and a captured finger is
 * identified when its text equals a saved template.
 */
package br.com.controlid.idbio;

import android.content.Context;

import br.com.controlid.idbio.enums.EnumRetCodes;
import br.com.controlid.idbio.objects.BaseReturn;
import br.com.controlid.idbio.objects.IdentifyBioData;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/** O leitor IDBio, um só por aparelho. */
public class IDBio {
    private static final IDBio LEITOR = new IDBio();

    /** Memória do leitor: template por id. */
    private final Map<Long, String> templates = new ConcurrentHashMap<>();
    private volatile boolean conectado;

    private IDBio() {
    }

    public static void config() {
    }

    public static IDBio getInstance() {
        return LEITOR;
    }

    /** Liga ao leitor se ele estiver na USB. */
    public void startConnection(Context context) {
        conectado = Boolean.getBoolean("idbio.conectado");
    }

    public boolean isConnected() {
        return conectado;
    }

    public BaseReturn CIDBIO_SaveTemplate(long id, String template) {
        if (!conectado) {
            return new BaseReturn(EnumRetCodes.ERROR_NOT_CONNECTED);
        }
        if (template == null || template.isEmpty()) {
            return new BaseReturn(EnumRetCodes.ERROR_INVALID_TEMPLATE);
        }
        templates.put(id, template);
        return new BaseReturn(EnumRetCodes.SUCCESS);
    }

    public IdentifyBioData CIDBIO_CaptureAndIdentify() {
        if (!conectado) {
            return new IdentifyBioData(EnumRetCodes.ERROR_NOT_CONNECTED, 0);
        }
        String dedo = System.getProperty("idbio.dedo", "");
        if (dedo.isEmpty()) {
            return new IdentifyBioData(EnumRetCodes.ERROR_NO_FINGER, 0);
        }
        for (var guardado : templates.entrySet()) {
            if (Objects.equals(guardado.getValue(), dedo)) {
                return new IdentifyBioData(EnumRetCodes.SUCCESS, guardado.getKey());
            }
        }
        return new IdentifyBioData(EnumRetCodes.ERROR_NOT_IDENTIFIED, 0);
    }
}
