/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: options for
 * opening a PDF for reading (none are used).
 */
package com.colibrio.readingsystem.formatadapter.pdf;

public class PdfReaderPublicationOptions {
}
