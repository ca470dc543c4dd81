/*
 * Describes one downloadable content resource: its remote URL, MIME type, declared size and a
 * local file under the content folder. The constructor rejects any local path that resolves
 * outside that folder, and the query methods classify the resource and tell whether the local copy
 * is complete.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;

import java.io.File;
import java.io.IOException;

public class Resource {
    private final String url;
    private final String mimeType;
    private final long size;
    private final IFile file;

    public Resource(ContentResourcesResponse.Resource resource, File root) {
        url = resource.uri;
        mimeType = resource.mimeType;
        size = resource.size;
        file = new IoFile(resolveInside(root, resource.localUri));
    }

    private static File resolveInside(File root, String localUri) {
        File target = new File(root, localUri);
        try {
            // Canonical paths remove '..' segments and symbolic links, so root '/c' with localUri
            // '../x' becomes '/x' and is rejected; with a null root the current working directory
            // is the base.
            String base = (root != null ? root : new File("")).getCanonicalPath();
            String path = target.getCanonicalPath();
            // The trailing separator keeps a sibling such as '/cx' from matching base '/c'.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!path.equals(base) && !path.startsWith(prefix)) {
                throw new IllegalArgumentException("Resource path outside content folder: " + localUri);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid resource path: " + localUri, e);
        }
        return target;
    }

    public String getUrl() {
        return url;
    }

    public IFile getFile() {
        return file;
    }

    public boolean isAudio() {
        return mimeType.contains("audio");
    }

    public boolean isSmil() {
        return file.getPath().endsWith(".smil");
    }

    public boolean isAvailableOffline() {
        // A partly downloaded file exists but is shorter than the declared size, so it does not
        // count as available.
        return file.exists() && file.length() == size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }
}
