/*
 * Presents a local zip file as a bookshelf entry, titled by its file name and linked to the
 * Content row whose id equals the file URI. When no such row exists, progress, date and last-used
 * fall back to fixed defaults, and creator and cover are always null.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import java.util.Date;

public class Zip implements LocalBookshelfController.LocalContent {
    private final DatabaseManager db = DatabaseManager.getInstance();
    private final IFile file;
    private Content content;
    private boolean isSelected;

    public Zip(IFile file) {
        this.file = file;
        // The linked content is looked up once here and may be null until setContent is called.
        this.content = db.queryById(Content.class, file.getUri());
    }

    @Override
    public String getTitle() {
        return file.getName();
    }

    @Override
    public int getProgress() {
        return content != null ? content.getProgress() : -1;
    }

    @Override
    public String getCreator() {
        return null;
    }

    @Override
    public String getCover() {
        return null;
    }

    @Override
    public Date getDate() {
        return content != null ? content.getDate() : new Date();
    }

    public void setContent(Content content) {
        this.content = content;
        // Writes the content to the database right away, creating the row if it does not exist
        // yet.
        db.createOrUpdate(content);
    }

    public Content getContent() {
        return content;
    }

    public IFile getFile() {
        return file;
    }

    @Override
    public Date getLastUsed() {
        // The epoch fallback places zips without content as least recently used.
        return this.content != null ? content.getLastUsed() : new Date(0);
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }
}
