/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: an attribute
 * of a text block handed to the TTS synthesizer.
 */
package com.colibrio.core.base;

public class AttributeData {

    private final String value;

    public AttributeData(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
