/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: options for
 * opening an EPUB (none are used).
 */
package com.colibrio.readingsystem.formatadapter.epub;

public class EpubReaderPublicationOptions {
}
