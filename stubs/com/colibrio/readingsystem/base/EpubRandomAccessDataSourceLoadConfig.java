/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: what to open
 * as an EPUB.
 */
package com.colibrio.readingsystem.base;

import com.colibrio.core.io.RandomAccessDataSource;
import com.colibrio.core.io.resourceprovider.zip.ZipResourceProviderOptions;
import com.colibrio.readingsystem.formatadapter.epub.EpubReaderPublicationOptions;

import java.util.List;

public class EpubRandomAccessDataSourceLoadConfig {

    final RandomAccessDataSource dataSource;

    public EpubRandomAccessDataSourceLoadConfig(RandomAccessDataSource dataSource, ReadingSessionOptions readingSessionOptions,
                                                EpubReaderPublicationOptions publicationOptions, List<?> extraResources,
                                                ZipResourceProviderOptions zipOptions) {
        this.dataSource = dataSource;
    }
}
