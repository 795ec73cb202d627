package minonor.fourpanelcomiccreater;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Writes a subclass to an app-private file named after its class, e.g. ComicCreater.dat, and reads
 * it back; loadAfter then rebuilds what the transient fields held.
 */
public class FileSerializableBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns false on any write failure. The file is named after the runtime class, so a later
	 * newInstance must be given that same name to read it back.
	 */
	public boolean save(Context context) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(
					getClass().getSimpleName() + ".dat", Context.MODE_PRIVATE));
			out.writeObject(this);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void loadAfter() {
	}

	/**
	 * Returns null when the file is missing or cannot be read.
	 */
	static public FileSerializableBase newInstance(Context context, Class<?> cls, String filename) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename));
			FileSerializableBase instance = (FileSerializableBase) cls.cast(in.readObject());
			in.close();
			// Runs only after a successful read and cast, so loadAfter can rely on every
			// non-transient field being restored.
			instance.loadAfter();
			return instance;
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
