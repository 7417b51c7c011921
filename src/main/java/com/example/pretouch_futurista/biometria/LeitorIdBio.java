/*
 * Wraps the IDBio SDK as a reader that connects, stores fingerprint templates under a customer
 * code and identifies a captured finger. Every SDK exception is caught, so callers only ever see
 * booleans or -1.
 */
package com.example.pretouch_futurista.biometria;

import android.content.Context;
import android.util.Log;

import br.com.controlid.idbio.IDBio;
import br.com.controlid.idbio.enums.EnumRetCodes;
import br.com.controlid.idbio.objects.BaseReturn;
import br.com.controlid.idbio.objects.IdentifyBioData;

/**
 * IDBio da Control iD.
 */
class LeitorIdBio {

    private static final String TAG = "LeitorIdBio";

    private final Context contexto;

    LeitorIdBio(Context contexto) {
        this.contexto = contexto;
        // config runs before the first connection; if either call throws, the error is only logged
        // and the object is still built, possibly unconnected.
        try {
            IDBio.config();
            conectar();
        } catch (Exception e) {
            Log.e(TAG, "SDK não iniciou", e);
        }
    }

    /** Pede a conexão ao SDK; falhas só são registradas. */
    void conectar() {
        try {
            IDBio.getInstance().startConnection(contexto);
        } catch (Exception e) {
            Log.e(TAG, "Falha ao conectar", e);
        }
    }

    boolean estaConectado() {
        try {
            return IDBio.getInstance().isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** Guarda uma digital já em texto no leitor. Devolve se o leitor aceitou. */
    boolean guardarDigital(long codigoCliente, String digitalEmTexto) {
        try {
            BaseReturn retorno = IDBio.getInstance()
                    .CIDBIO_SaveTemplate(codigoCliente, digitalEmTexto);
            // Only an explicit SUCCESS code counts; a null return is treated as a rejection.
            return retorno != null && retorno.getCodRet() == EnumRetCodes.SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "Falha ao guardar a digital de " + codigoCliente, e);
            return false;
        }
    }

    /** Captura o dedo e responde o código de quem ele é. -1 quando não identificou. */
    int identificar() {
        try {
            IdentifyBioData retorno = IDBio.getInstance().CIDBIO_CaptureAndIdentify();
            // An id of 0 or below counts as no match even with SUCCESS, so the only non-positive
            // value this method returns is -1.
            if (retorno != null
                    && retorno.getCodRet() == EnumRetCodes.SUCCESS
                    && retorno.getId() > 0) {
                return (int) retorno.getId();
            }
            Log.w(TAG, "Dedo não reconhecido: "
                    + (retorno == null ? "sem resposta" : retorno.getCodRet()));
        } catch (Exception e) {
            Log.e(TAG, "Falha na leitura", e);
        }
        return -1;
    }
}
