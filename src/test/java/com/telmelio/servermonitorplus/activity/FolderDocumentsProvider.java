/*
 * Maps one folder on disk to documents. serve builds a provider registered under AUTHORITY and
 * stores the folder and tree Uri on it. query and call turn document ids back into files through
 * file(). Each row built for a file also ties that file's Uri to disk streams through expose, so a
 * client can open any document it has listed or created.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Storage Access Framework's side of a folder pick, for tests: the documents-provider calls that
 * DocumentFile makes on a tree Uri (query a document or its children, create, delete, open) answered
 * from one folder on disk. Document ids are "root" and "root/NAME". (Robolectric hands queries to a
 * provider in the pre-O form, which android.provider.DocumentsProvider refuses, hence a plain
 * ContentProvider; file contents go through streams registered with the ContentResolver.)
 */
public class FolderDocumentsProvider extends ContentProvider {
    static final String AUTHORITY = "com.telmelio.servermonitorplus.test.documents";

    /**
     * Both fields are set by serve right after the provider is built, and stay null until then.
     */
    private File root;
    private Uri tree;

    /** Serves the folder and returns the tree Uri a folder picker would hand back for it. */
    static Uri serve(File folder) {
        // Robolectric registers the built provider for the authority named in info, so resolver
        // calls to that authority reach this instance.
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        FolderDocumentsProvider provider =
                Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info).get();
        provider.root = folder;
        // The tree's root document id is root, which file() maps to the folder itself.
        provider.tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
        return provider.tree;
    }

    private File file(String documentId) {
        // An id such as root/report.db maps to report.db inside the folder. Any id other than root
        // is read as root/ followed by a name.
        return documentId.equals("root") ? root : new File(root, documentId.substring("root/".length()));
    }

    /** The document's Uri under the tree; reading and writing it reach the file. */
    private Uri expose(File file) {
        // The Uri is registered with the ContentResolver shadow so reads and writes reach the
        // file. Opening a new FileOutputStream truncates the file, so a write replaces its
        // contents.
        Uri uri = DocumentsContract.buildDocumentUriUsingTree(tree, "root/" + file.getName());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                // A Supplier can't throw checked exceptions, so the IOException is wrapped.
                throw new UncheckedIOException(e);
            }
        });
        shadowOf(resolver).registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    private void addRow(MatrixCursor cursor, File file) {
        // Only the folder itself is a directory, and it allows new children; files allow writing
        // and deleting. Files are exposed while their rows are built, so any Uri a listing yields
        // can be opened.
        boolean dir = file.equals(root);
        if (!dir) {
            expose(file);
        }
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, dir ? "root" : "root/" + file.getName());
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, dir ? Document.MIME_TYPE_DIR : "application/octet-stream");
        row.add(Document.COLUMN_FLAGS, dir ? Document.FLAG_DIR_SUPPORTS_CREATE
                : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE);
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // For tree/root/document/root/children, segment 3 is root and the size is 5, so the folder
        // is listed. A four-segment document Uri gives one row, or none when the file doesn't
        // exist.
        List<String> path = uri.getPathSegments(); // tree/root/document/ID[/children]
        File file = file(path.get(3));
        if (path.size() == 5) {
            for (File child : file.listFiles()) {
                addRow(cursor, child);
            }
        } else if (file.exists()) {
            addRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Creating and deleting a document arrive as call() with a Uri in EXTRA_URI. For a create
        // it names the parent folder, and for a delete the document itself.
        File file = file(DocumentsContract.getDocumentId(extras.getParcelable(DocumentsContract.EXTRA_URI)));
        Bundle out = new Bundle();
        if (method.equals("android:createDocument")) {
            File created = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
            try {
                created.createNewFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // The new document's Uri goes back under EXTRA_URI. A delete returns an empty Bundle.
            out.putParcelable(DocumentsContract.EXTRA_URI, expose(created));
        } else if (method.equals("android:deleteDocument")) {
            file.delete();
        }
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
