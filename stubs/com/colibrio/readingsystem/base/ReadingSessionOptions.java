/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: who reads
 * which book (not used by the stand-in).
 */
package com.colibrio.readingsystem.base;

public class ReadingSessionOptions {

    public ReadingSessionOptions(String sessionId, String userId) {
    }
}
