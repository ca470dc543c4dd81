/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: options for
 * opening a PDF (none are used).
 */
package com.colibrio.core.publication.pdf;

public class PdfPublicationOptions {
}
