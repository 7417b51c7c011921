/*
 * Stand-in for the Nitgen NBioBSP fingerprint SDK, which no registry serves. The SDK takes a
 * licence key, and this stand-in refuses every key: after the constructor IsErrorOccured is true
 * and GetErrorCode gives NBioAPIERROR_INVALID_LICENSE, so the app's Nitgen reader stays disabled.
 * The other members exist only so that the app compiles.
 */
package com.nitgen.SDK.AndroidBSP;

import android.content.Context;

/** O SDK da Nitgen: recusa toda licença. */
public class NBioBSPJNI {
    /** Código de erro de licença recusada. */
    public static final int NBioAPIERROR_INVALID_LICENSE = 0x0301;

    public static boolean isConnected;
    public static int CURRENT_PRODUCT_ID;

    private final int erro;

    public NBioBSPJNI(String licenca, Context context, CAPTURE_CALLBACK callback) {
        erro = NBioAPIERROR_INVALID_LICENSE;
    }

    public boolean IsErrorOccured() {
        return erro != 0;
    }

    public int GetErrorCode() {
        return erro;
    }

    public void OpenDevice() {
    }

    public void SetBrightness(int brilho) {
    }

    public void Capture(int finalidade, FIR_HANDLE captura, int tempoLimite, FIR_HANDLE auditoria,
            CAPTURED_DATA dados) {
    }

    /** Avisos de conexão e de captura do aparelho. */
    public interface CAPTURE_CALLBACK {
        void OnConnected();

        void OnDisConnected();

        int OnCaptured(CAPTURED_DATA dados);
    }

    public class FIR_HANDLE {
    }

    public class FIR_TEXTENCODE {
        public String TextFIR;
    }

    public class INPUT_FIR {
        public void SetTextFIR(FIR_TEXTENCODE texto) {
        }

        public void SetFIRHandle(FIR_HANDLE captura) {
        }
    }

    public class CAPTURED_DATA {
        public int getImageQuality() {
            return 0;
        }

        public int getDeviceError() {
            return 0;
        }
    }

    public class IndexSearch {
        public void AddFIR(INPUT_FIR digital, int id, SAMPLE_INFO amostra) {
        }

        public void Identify(INPUT_FIR digital, int seguranca, FP_INFO encontrado, int tempoLimite) {
        }

        public class SAMPLE_INFO {
        }

        public class FP_INFO {
            public int ID;
        }
    }
}
