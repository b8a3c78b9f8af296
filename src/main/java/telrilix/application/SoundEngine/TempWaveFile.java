package telrilix.application.SoundEngine;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One pattern's interleaved render cached in .temp, so Generate can reuse it while the pattern
 * stays unchanged. Whole ints are stored, four bytes each, because the mix may pass 16 bits.
 */
public class TempWaveFile {

	private final File m_file;

	public TempWaveFile(String path)
	{
		m_file = new File(path);
	}

	/**
	 * Replaces any earlier file.
	 */
	public void SaveSound(int[] data) throws IOException
	{
		ByteBuffer bytes = ByteBuffer.allocate(data.length * 4);
		bytes.asIntBuffer().put(data);
		FileOutputStream out = new FileOutputStream(m_file);
		try
		{
			out.write(bytes.array());
		}
		finally
		{
			out.close();
		}
	}

	public int[] GetSound() throws IOException
	{
		byte[] bytes = new byte[(int) m_file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(m_file));
		try
		{
			in.readFully(bytes);
		}
		finally
		{
			in.close();
		}
		int[] data = new int[bytes.length / 4];
		ByteBuffer.wrap(bytes).asIntBuffer().get(data);
		return data;
	}
}
