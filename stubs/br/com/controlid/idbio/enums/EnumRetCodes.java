/*
 * Stand-in for the IDBio fingerprint reader's SDK, which no registry serves: the return codes that
 * the stand-in reader answers.
 */
package br.com.controlid.idbio.enums;

/** Códigos de retorno do leitor. */
public enum EnumRetCodes {
    SUCCESS,
    /** O leitor não está ligado. */
    ERROR_NOT_CONNECTED,
    /** Template vazio. */
    ERROR_INVALID_TEMPLATE,
    /** Nenhum dedo no leitor. */
    ERROR_NO_FINGER,
    /** O dedo não bate com nenhum template guardado. */
    ERROR_NOT_IDENTIFIED
}
