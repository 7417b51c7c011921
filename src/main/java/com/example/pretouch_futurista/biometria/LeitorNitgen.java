/*
 * Wraps the Nitgen SDK. The constructor opens the device, carregarDigital adds text templates to
 * an in-memory index keyed by customer code, and identificar captures a finger and searches that
 * index. Readiness depends on two things: the SDK having started, and the static connection flag
 * that the callback sets and clears as the device connects and disconnects.
 */
package com.example.pretouch_futurista.biometria;

import android.content.Context;
import android.util.Log;

import com.nitgen.SDK.AndroidBSP.NBioBSPJNI;

/**
 * Nitgen NBioBSP. Recebe a digital pronta, guarda no leitor, e quando o dedo
 * é posicionado o próprio leitor aponta de quem é.
 */
class LeitorNitgen {

    private static final String TAG = "LeitorNitgen";

    /** Chave de licença do SDK. */
    private static final String LICENCA = "YOUR_NITGEN_LICENSE_KEY";

    /** Qualidade mínima aceita na captura. */
    private static final int QUALIDADE_MINIMA = 60;
    private static final int BRILHO = 100;

    private final NBioBSPJNI sdk;
    /**
     * Null when the SDK failed to start; estaPronto uses this to keep every operation of that
     * instance disabled.
     */
    private final NBioBSPJNI.IndexSearch digitaisCarregadas;

    /** Avisos de conexão e de captura vindos do SDK. */
    private final NBioBSPJNI.CAPTURE_CALLBACK avisos = new NBioBSPJNI.CAPTURE_CALLBACK() {

        @Override
        public void OnConnected() {
            // The flag is static, shared by the whole SDK class, and it is the value estaPronto
            // reads.
            NBioBSPJNI.isConnected = true;
            Log.i(TAG, "Leitor conectado");
        }

        @Override
        public void OnDisConnected() {
            NBioBSPJNI.CURRENT_PRODUCT_ID = 0;
            NBioBSPJNI.isConnected = false;
            Log.i(TAG, "Leitor desconectado");
        }

        /** Decide se a captura é aceita, falha ou continua. */
        @Override
        public int OnCaptured(NBioBSPJNI.CAPTURED_DATA aCapturedData) {
            int qualidade = aCapturedData.getImageQuality();

            // Qualidade suficiente: aceita a leitura.
            if (qualidade >= QUALIDADE_MINIMA) {
                // Quality is checked first, so a frame at or above 60 is accepted even when a
                // device error is reported. For example, quality 75 is accepted, while quality 40
                // with no device error returns 0 and the capture continues.
                return 513;
            }

            // Erro do aparelho: devolve o código para encerrar a captura.
            if (aCapturedData.getDeviceError() != 0) {
                return aCapturedData.getDeviceError();
            }

            // Qualquer outra coisa, segue tentando.
            return 0;
        }
    };

    LeitorNitgen(Context contexto) {
        // The static product id is cleared before the SDK is created, the same reset
        // OnDisConnected performs.
        NBioBSPJNI.CURRENT_PRODUCT_ID = 0;
        sdk = new NBioBSPJNI(LICENCA, contexto, avisos);

        if (sdk.IsErrorOccured()) {
            Log.e(TAG, "SDK não iniciou. Erro: " + sdk.GetErrorCode());
            digitaisCarregadas = null;
            return;
        }

        // The search index belongs to this SDK instance and is created only after a successful
        // start.
        digitaisCarregadas = sdk.new IndexSearch();
        sdk.OpenDevice();
    }

    boolean estaPronto() {
        return digitaisCarregadas != null && NBioBSPJNI.isConnected;
    }

    /** Guarda a digital já em texto no modelo de busca do leitor. */
    boolean carregarDigital(int codigoCliente, String digitalEmTexto) {
        if (!estaPronto()) return false;

        NBioBSPJNI.FIR_TEXTENCODE texto = sdk.new FIR_TEXTENCODE();
        texto.TextFIR = digitalEmTexto;

        NBioBSPJNI.INPUT_FIR digital = sdk.new INPUT_FIR();
        digital.SetTextFIR(texto);

        // The template is added under the customer code. Success is judged only by the SDK error
        // flag after the call, not by a return value.
        digitaisCarregadas.AddFIR(digital, codigoCliente, digitaisCarregadas.new SAMPLE_INFO());
        return !sdk.IsErrorOccured();
    }

    /**
     * Captura o dedo e aponta o código de quem é. Espera no máximo
     * {@code tempoLimiteMs}. -1 quando ninguém encostou ou não há aparelho.
     */
    int identificar(int tempoLimiteMs) {
        if (!estaPronto()) return -1;

        sdk.SetBrightness(BRILHO);

        NBioBSPJNI.FIR_HANDLE imagem = sdk.new FIR_HANDLE();
        sdk.Capture(3, imagem, tempoLimiteMs,
                sdk.new FIR_HANDLE(), sdk.new CAPTURED_DATA());

        // A timeout or a failed capture ends here with -1, before any search.
        if (sdk.IsErrorOccured()) {
            Log.w(TAG, "Captura falhou. Erro: " + sdk.GetErrorCode());
            return -1;
        }

        NBioBSPJNI.INPUT_FIR digital = sdk.new INPUT_FIR();
        digital.SetFIRHandle(imagem);

        // Busca a digital capturada entre as carregadas; ID 0 quando não achou.
        NBioBSPJNI.IndexSearch.FP_INFO encontrado = digitaisCarregadas.new FP_INFO();
        digitaisCarregadas.Identify(digital, 1, encontrado, 2000);

        // ID 0 from the search means no match and becomes -1, the same convention LeitorIdBio
        // uses.
        return encontrado.ID != 0 ? encontrado.ID : -1;
    }
}
