package be.jalrato.daisyonlineandroid.app.core.model.readable;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;

/**
 * A DAISY book, read by the DAISY player.
 */
public class DaisyReadable extends Readable<AsyncDaisyBook> {

    public DaisyReadable(Content content, AsyncDaisyBook source) {
        super(content, source);
    }
}
