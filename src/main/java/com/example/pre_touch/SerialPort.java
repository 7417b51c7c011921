/*
 * Opens a serial device through a native library and wraps the file descriptor it returns in an
 * input stream and an output stream that share that descriptor. If the native open returns null,
 * the constructor throws an IOException instead, so every constructed instance holds both streams.
 * Closing is also native.
 */
package com.example.pre_touch;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPort {
    static {
        // The library loads during class initialization, before any native method can run. If the
        // library is missing, that initialization fails.
        System.loadLibrary("serial_port_balanca");
    }

    private final FileDescriptor mFd;

    private final FileInputStream entrada;
    private final FileOutputStream saida;
    public SerialPort(File arquivo, int velocidade, int flags) throws IOException{
        mFd = open(arquivo.getAbsolutePath(),velocidade,flags);
        if (mFd == null){
            throw new IOException("Não foi possível abrir " + arquivo.getAbsolutePath());
        }
        entrada = new FileInputStream(mFd);
        saida = new FileOutputStream(mFd);
    }
    public FileInputStream getEntrada() {
        return entrada;
    }

    public FileOutputStream getSaida() {
        return saida;
    }

    private static native FileDescriptor open(String path, int baudrate, int flags);
    public native void close();
}
