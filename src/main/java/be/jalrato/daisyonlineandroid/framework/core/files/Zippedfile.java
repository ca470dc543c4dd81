package be.jalrato.daisyonlineandroid.framework.core.files;

import android.content.Context;

import java.io.IOException;

/**
 * A zip without password, such as an EPUB, seen as a read-only folder.
 */
public class Zippedfile extends ZippedFile2 {

    public Zippedfile(Context context, IFile file) throws IOException {
        super(file, null);
    }
}
