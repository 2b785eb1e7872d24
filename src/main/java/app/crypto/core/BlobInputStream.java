/*
 * Reads serialized objects while renaming legacy class descriptors: stream entries recorded under
 * any of three older names for each blob type resolve to the local Blob or AppBlob descriptor.
 */
package app.crypto.core;

import com.ralronia.mobile200.embeddedsdk.AppBlob;
import com.ralronia.mobile200.embeddedsdk.Blob;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

class BlobInputStream extends ObjectInputStream {

	BlobInputStream(InputStream in) throws IOException {
		super(in);
	}

	// Maps class names of older SDK versions to the current blob classes.
	@Override
	protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
		// The returned descriptor drives how the following fields are read, so the local class
		// must stay compatible with the stored data; unmatched names pass through unchanged.
		ObjectStreamClass descriptor = super.readClassDescriptor();
		if (descriptor.getName().equals("com.ralronia.mobile200.embeddedapi.RalroniaMobile200EmbeddedApi_Blob") || descriptor.getName().equals("com.ralronia.mobile200.embeddedSDK.Blob") || descriptor.getName().equals("com.ralronia.mobile200.b.i")) {
			descriptor = ObjectStreamClass.lookup(Blob.class);
		} else if (descriptor.getName().equals("com.ralronia.mobile200.embeddedapi.RalroniaMobile200EmbeddedApi_AppBlob") || descriptor.getName().equals("com.ralronia.mobile200.embeddedSDK.AppBlob") || descriptor.getName().equals("com.ralronia.mobile200.b.g")) {
			descriptor = ObjectStreamClass.lookup(AppBlob.class);
		}
		return descriptor;
	}

}
