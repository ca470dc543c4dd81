package be.jalrato.daisyonlineandroid.daisyparser;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

/**
 * The opened book: its directory, its entry point (NCC, NCX or DTBook file) and its type.
 */
public class BookData {
    private final IFile directory;
    private final IFile entryPoint;
    private final Type type;

    public BookData(IFile directory, IFile entryPoint, Type type) {
        this.directory = directory;
        this.entryPoint = entryPoint;
        this.type = type;
    }

    public IFile getDirectory() {
        return directory;
    }

    public IFile getEntryPointOffline() {
        return entryPoint;
    }

    public Type getType() {
        return type;
    }
}
