/*
 * Stand-in for the IDBio fingerprint reader's SDK, which no registry serves: the reader's answer
 * to a command.
 */
package br.com.controlid.idbio.objects;

import br.com.controlid.idbio.enums.EnumRetCodes;

/** Resposta do leitor a um comando. */
public class BaseReturn {
    private final EnumRetCodes codRet;

    public BaseReturn(EnumRetCodes codRet) {
        this.codRet = codRet;
    }

    public EnumRetCodes getCodRet() {
        return codRet;
    }
}
