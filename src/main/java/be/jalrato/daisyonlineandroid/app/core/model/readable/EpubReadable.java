package be.jalrato.daisyonlineandroid.app.core.model.readable;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

/**
 * A local EPUB or PDF file, read by the EPUB reader.
 */
public class EpubReadable extends Readable<IFile> {

    public EpubReadable(Content content, IFile source) {
        super(content, source);
    }
}
