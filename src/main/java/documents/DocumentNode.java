/*
 * Wraps a Storage Access Framework document so that files and folders can be created beneath it
 * and each node keeps a link to its parent.
 */
package documents;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Representing a File (Folder) in Storage Access Framework (SAF)
 */
public abstract class DocumentNode {
    private final DocumentNode parent;

    DocumentNode(DocumentNode parent) {
        this.parent = parent;
    }

    /**
     * Resolves the root document of the granted tree and returns it as a node with no parent.
     */
    public static DocumentNode fromTreeUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);

        return new DocumentNodeImpl(null, context, docUri);
    }

    public abstract DocumentNode createChild(String mimeType, String filename);

    public abstract Uri getUri();
}
