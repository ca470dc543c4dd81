/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: what to open
 * as a PDF.
 */
package com.colibrio.readingsystem.base;

import com.colibrio.core.io.RandomAccessDataSource;
import com.colibrio.core.publication.pdf.PdfPublicationOptions;
import com.colibrio.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions;

public class PdfRandomAccessDataSourceLoadConfig {

    final RandomAccessDataSource dataSource;

    public PdfRandomAccessDataSourceLoadConfig(RandomAccessDataSource dataSource, ReadingSessionOptions readingSessionOptions,
                                               PdfReaderPublicationOptions readerPublicationOptions, PdfPublicationOptions publicationOptions) {
        this.dataSource = dataSource;
    }
}
