/*
 * Builds a small waveform preview of a WAV file in a separate file and reads pieces of it back.
 * WriteFile first scans the WAV to find where the "data" chunk starts and how long it is. It then
 * reopens the WAV and writes one signed byte into m_file for about every 128 data bytes. GetOsc
 * maps a position, current out of max, onto the preview file and returns resolution bytes from
 * that point. Close releases m_file.
 */
package telrilix.application.SoundEngine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import telrilix.application.helptools.Binary;

public class OscilloscopeFileHandler {
	RandomAccessFile m_file;

	public OscilloscopeFileHandler(String fileName) throws FileNotFoundException {
		m_file = new RandomAccessFile(fileName, "rw");
	}

	public void WriteFile(String fromWaveFile) throws IOException {
		int DataStartFrom = 0;
		int DataLength = 0;
		DataInputStream dis = null;
		InputStream is = null;

		try {
			is = new FileInputStream(fromWaveFile);
			dis = new DataInputStream(new BufferedInputStream(is));
			int C;
			final int FileLength = dis.available();
			dis.skip(12);

			// search for the "data" chunk
			byte[] rest = new byte[3];
			// After skipping the 12-byte RIFF header, reads at most 8000 bytes looking for byte
			// 100 followed by "ata". It then takes the little-endian length and works out the
			// start offset as the file length minus the bytes still available. If the chunk is not
			// found, or an error occurs, both values stay 0 and nothing is written below.
			for (int i = 0; i < 8000; i++) {
				C = dis.readByte();
				if (C == 100) {
					dis.read(rest, 0, 3);
					String tRest = new String(rest);
					if (tRest.equals("ata")) {
						DataLength = Binary.readLittleEndianInt(dis);
						DataStartFrom = FileLength - dis.available();
						dis.skip(DataLength);
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		// A missing file leaves both null; the open below then reports it.
		if (dis != null) dis.close();
		if (is != null) is.close();

		InputStream is1 = new FileInputStream(fromWaveFile);
		dis = new DataInputStream(new BufferedInputStream(is1));
		
		dis.skip(DataStartFrom);

		int qualityDivide = 128;
		
		// The file is cut to one byte per point, so a shorter preview from an earlier call does
		// not leave old bytes at the end.
		m_file.setLength(DataLength / qualityDivide);
		m_file.seek(0);
		
		for (int i = 0; i < (DataLength / qualityDivide); i++) {
			byte[] stereoSamples = new byte[2];
			dis.read(stereoSamples);
			// Reads two bytes at each point, then skips the rest of the stride. For DataLength
			// 1,000,000 there are 7812 points, and the stride is 1000000/7812 = 128, so 126 bytes
			// are skipped. When DataLength is under 128 the loop never runs, so this division by
			// zero is never reached.
			dis.skip((DataLength / (DataLength / qualityDivide)) -2);
			
			// Dividing the 16-bit sample by 256 keeps its high byte, in -128..127.
			m_file.writeByte((byte) (Binary.ConvertByteArraySampleToShort(stereoSamples) / 256));
		}
		
		dis.close();
	}
	
	public byte[] GetOsc(int current, int max, int resolution) throws IOException
	{
		// Bad limits give a single zero byte rather than an exception.
		if(max < 1 || resolution < 1)
			return new byte[1];
		
		float length = m_file.length();
		
		// With a 1000-byte preview, max 10 and current 3, reading starts at byte 300. When fewer
		// than resolution bytes are left, the end of the returned array stays zero.
		float truth_current = ((length / max) * (current));
		
		if(truth_current >= length)
			return new byte[1];
		
		m_file.seek((long) truth_current);
		byte[] ret = new byte[resolution];
		m_file.read(ret);
		
		return ret;
	}
	
	public void Close()
	{
		try {
			m_file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
