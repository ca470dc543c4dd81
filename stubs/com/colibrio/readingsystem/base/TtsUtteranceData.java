/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: one text
 * block to speak: its text and language, and the attributes of its element.
 */
package com.colibrio.readingsystem.base;

import com.colibrio.core.base.AttributeData;

import java.util.List;

public class TtsUtteranceData {

    private final String id;
    private final Text text;
    private final NodeData nodeData;

    TtsUtteranceData(String id, Text text, NodeData nodeData) {
        this.id = id;
        this.text = text;
        this.nodeData = nodeData;
    }

    public String getId() {
        return id;
    }

    public Text getText() {
        return text;
    }

    public NodeData getNodeData() {
        return nodeData;
    }

    public static class Text {

        private final String lang;
        private final String value;

        Text(String lang, String value) {
            this.lang = lang;
            this.value = value;
        }

        public String getLang() {
            return lang;
        }

        public String getValue() {
            return value;
        }
    }

    public static class NodeData {

        private final List<AttributeData> attributes;

        NodeData(List<AttributeData> attributes) {
            this.attributes = attributes;
        }

        public Iterable<AttributeData> getAttributes() {
            return attributes;
        }
    }
}
