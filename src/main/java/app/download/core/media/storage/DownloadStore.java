/*
 * Keeps the list of finished download names by Java-serializing the whole object into one file in
 * the app's private storage. load never throws: a missing or unreadable file gives a new empty
 * store. save writes the whole list again and only prints a failure.
 */
package app.download.core.media.storage;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The names of finished downloads, newest first, kept in the app's private files.
 */
public class DownloadStore implements Serializable {
    private static final String FILE_NAME = "downloads.ser";
    public ArrayList<String> items = new ArrayList<>();

    public static DownloadStore load(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME))) {
            return (DownloadStore) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Nothing saved yet, or unreadable: start with an empty list.
            return new DownloadStore();
        }
    }

    public void save(Context context) {
        // MODE_PRIVATE replaces the old file, so each save stores exactly the current list.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
