/*
 * Concrete node that keeps the Context and document Uri it needs to create children through the
 * content resolver.
 */
package documents;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

class DocumentNodeImpl extends DocumentNode {
    private Context context;
    private Uri uri;

    DocumentNodeImpl(DocumentNode parent, Context context, Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    /**
     * Any exception from the provider is swallowed and turned into a null result.
     */
    private static Uri createDocument(Context context, Uri parentUri, String mimeType, String displayName) {
        try {
            return DocumentsContract.createDocument(context.getContentResolver(), parentUri, mimeType, displayName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when creation fails; otherwise the child shares this node's Context and records
     * this node as its parent.
     */
    @Override
    public DocumentNode createChild(String mimeType, String filename) {
        final Uri childDocUri = createDocument(context, uri, mimeType, filename);
        return childDocUri != null
                ? new DocumentNodeImpl(this, context, childDocUri)
                : null;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
