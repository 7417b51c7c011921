/*
 * Stand-in for the IDBio fingerprint reader's SDK, which no registry serves: the answer to a
 * capture and identify, with the id of the template that matched.
 */
package br.com.controlid.idbio.objects;

import br.com.controlid.idbio.enums.EnumRetCodes;

/** Resposta da identificação: o código de retorno e o id encontrado (0 quando nenhum). */
public class IdentifyBioData extends BaseReturn {
    private final long id;

    public IdentifyBioData(EnumRetCodes codRet, long id) {
        super(codRet);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
