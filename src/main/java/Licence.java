import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The licence: whether the game is activated, how many trial starts are used and the last request
 * code, kept in the record store so that they survive a restart.
 */
final class Licence
{
	/** Not 0 once the licence server has accepted an activation code. */
	int activated;

	/** The trial starts used. */
	int trialCount;

	/** The request code last sent from the expired screen. */
	String requestCode = "";

	/**
	 * Reads the licence back from the record store.
	 */
	Licence() {
		byte[] data = GenghisKhan_N60.readRecord("licence");
		if (data != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				activated = in.readInt();
				trialCount = in.readInt();
				requestCode = in.readUTF();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save.
	 */
	void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(activated);
			out.writeInt(trialCount);
			out.writeUTF(requestCode);
			GenghisKhan_N60.writeRecord("licence", bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
