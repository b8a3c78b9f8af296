/*
 * Reads the header of a WAV file into public fields, and Success tells whether the file can be
 * used. Generate checks the RIFF and WAVE tags and reads the format fields that directly follow
 * them. It accepts only 1 or 2 channels, 44100 Hz and 16 bits per sample. It then scans for a data
 * chunk to get the sample offset and length, and for an smpl chunk to get loop points. readInteger
 * and readShort put little-endian values together from single bytes.
 */
package telrilix.application.SoundEngine;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SoundFile extends File {

	private static final long serialVersionUID = 1L;
	public String FileAddress = null;
	public int FileLength = 0;
	/**
	 * Byte offset of the sample data from the start of the file. A value of 0 means no data chunk
	 * was found.
	 */
	public int DataStartFrom = 0;
	/**
	 * Byte length of the data chunk. For mono files it is doubled after the chunk is skipped.
	 */
	public int DataLength = 0;
	/**
	 * The loop fields stay -1 unless an smpl chunk with a type-0 first loop is found. The Original
	 * copies hold the values as they were read.
	 */
	public int OriginalLoopStartSample = -1;
	public int OriginalLoopEndSample = -1;
	public int LoopStartSample = -1;
	public int LoopEndSample = -1;
	public int Channels = 2;
	public boolean Success = false;

	public SoundFile(String path) {
		super(path);
		this.FileAddress = path;
	}

	public void Generate() {
		// Starts true and is cleared by a missing RIFF/WAVE tag, each rejected format field, a
		// missing data chunk or an I/O error.
		Success = true;
		
		try {
			InputStream is = new FileInputStream(FileAddress);
			DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
			
			// The total length is needed later to turn the bytes still available into the data
			// chunk's offset.
			FileLength = dis.available();

			byte[] riff = new byte[4];
			dis.read(riff);
			String RIFF = new String(riff);
			if (RIFF.equals("RIFF")) {
				// Skips the 4-byte RIFF size.
				dis.skip(4);
				byte[] wave = new byte[4];
				dis.read(wave);
				String WAVE = new String(wave);
				if (WAVE.equals("WAVE")) {
					// Skips the "fmt " tag and its size, so the format fields are read from a
					// fixed position.
					dis.skip(8);
					int audioFormat = readShort(dis);
					int channels =  readShort(dis);
					int sampleRate = readInteger(dis);
					int byteRate =  readInteger(dis);
					int blockRate =  readShort(dis);
					int bitPerSample = readShort(dis);
					
					Log.d("Wave Format","Robin: =============================");
					Log.d("Wave Format","Robin: AudioFormat: " + audioFormat);
					Log.d("Wave Format","Robin: Channels: "+ channels);
					Log.d("Wave Format","Robin: SampleRate: " + sampleRate);
					Log.d("Wave Format","Robin: ByteRate: " + byteRate);
					Log.d("Wave Format","Robin: BlockRate: " + blockRate);
					Log.d("Wave Format","Robin: BitsPerSample: " + bitPerSample);
					
					// Channels is checked first, then sample rate, then bits per sample. Channels
					// is only stored when it is 1 or 2.
					if(channels != 1 && channels != 2)
					{
						Log.d("4gg3w4t", "Robin: dålig channel");
						Success = false;
					}
					else
					{
						Channels = channels;
					
						if(sampleRate != 44100)
						{
							Log.d("4gg3w4t", "Robin: dålig smapleRate");
							Success = false;
						}
						else if(bitPerSample != 16)
						{
							Log.d("4gg3w4t", "Robin: dålig bitPerSample");
							Success = false;
						}
						else
						{
							int C;
							try {
								byte[] rest = new byte[3];

								// Scans at most 8000 bytes, byte by byte. The data chunk's samples
								// are skipped once found, so an smpl chunk placed after them can
								// still be reached. Reaching the end of the file throws an
								// exception that quietly ends the scan.
								for (int i = 0; i < 8000; i++) {
									C = dis.readByte();
									if (C == 100) 
									{
										dis.read(rest, 0, 3);
										String tRest = new String(rest);
										
										if (tRest.equals("ata")) 
										{
											Log.d("Wave Format","Robin: ==========");
											Log.d("Wave Format","Robin: data finded in file: " + FileAddress);
											
											DataLength = readInteger(dis);
											DataStartFrom = FileLength - dis.available();
											Log.d("Wave Format","Robin: Finded data: " + DataLength);
											dis.skipBytes(DataLength);
											if(channels == 1)
												DataLength *= 2;
										}
									}
									
									if(C == 115)
									{
										dis.read(rest, 0, 3);
										String tRest = new String(rest);
										if(tRest.equals("mpl"))
										{
											Log.d("Wave Format","Robin: ==========");
											Log.d("Wave Format","Robin: smpl finded in file: " + FileAddress);
											
											// write to log here the data
											Log.d("Wave Format", "Robin: Chunk Data Size: " + readInteger(dis));
											Log.d("Wave Format", "Robin: Manufacturer: " + readInteger(dis));
											Log.d("Wave Format", "Robin: Product: " + readInteger(dis));
											Log.d("Wave Format", "Robin: Sample Period: " + readInteger(dis));
											Log.d("Wave Format", "Robin: MIDI Unity Note: " + readInteger(dis));
											Log.d("Wave Format", "Robin: Pitch Fraction: " + readInteger(dis));
											Log.d("Wave Format", "Robin: SMPTE Format: " + readInteger(dis));
											Log.d("Wave Format", "Robin: SMPTE Offset: " + readInteger(dis));
											Log.d("Wave Format", "Robin: Num Sample Loops: " + readInteger(dis));
											Log.d("Wave Format", "Robin: Sampler Data: " + readInteger(dis));
											Log.d("Wave Format", "Robin: Cue Point ID: " + readInteger(dis));
											
											// These are the cue point ID and type of the first
											// sample loop only. Further loops are not read.
											int type = readInteger(dis);
											
											Log.d("Wave Format", "Robin: Type: " + type);
											if(type == 0)
											{
												LoopStartSample = readInteger(dis);
												OriginalLoopStartSample = LoopStartSample;
												Log.d("Wave Format", "Robin: start: " + LoopStartSample);
												
												LoopEndSample =  readInteger(dis);
												OriginalLoopEndSample = LoopEndSample;
												Log.d("Wave Format", "Robin: stop: " + LoopEndSample);
												Log.d("Wave Format", "Robin: Fraction: " + readInteger(dis));
												Log.d("Wave Format", "Robin: Play count: " + readInteger(dis));
											}
										}
									}
								}
							
							} catch (Exception e) 
							{
								
							}
							// No data chunk was found.
							if(DataStartFrom == 0)
								Success = false;
						}
					}
				} else
					Success = false;
			} else
				Success = false;
			dis.close();
		} catch (FileNotFoundException e1) {
			Log.d("4gg3w4t", "Robin: fitt 4gg3w4t");
			Success = false;
			e1.printStackTrace();
		} catch (IOException e) {
			Log.d("4gg3w4t", "Robin: fitt IOException");
			Success = false;
			e.printStackTrace();
		}
	}

	// Use this method to load 4 bytes as an integer from the data input stream
	private int readInteger(DataInputStream dis) throws IOException {
		// Gives the signed little-endian value. For example, the bytes 0x44 0xAC 0x00 0x00 give 68
		// + 44032 = 44100. When the top byte is 128 or more the sum wraps around, which yields the
		// negative two's-complement value.
		int ret = 0;
		
		// Assemble the value according to little endian
		final int[] b2 = new int[]{
				dis.readUnsignedByte(),
				dis.readUnsignedByte() * 0x100,
				dis.readUnsignedByte() * 0x100 * 0x100,
				dis.readUnsignedByte() * 0x100 * 0x100 * 0x100,
		};
		
		ret = b2[3] + b2[2] + b2[1] + b2[0];
		
		return ret;
	}

	// Use this method to load 2 bytes as a short value from the data input
	// stream
	private int readShort(DataInputStream dis) throws IOException {
		// Gives an unsigned value in 0..65535. For example, the bytes 0x10 0x00 give 16.
		int ret = 0;
		
		// Assemble the value according to little endian
		final int[] b2 = new int[]{
				dis.readUnsignedByte(),
				dis.readUnsignedByte() * 0x100,
		};
		
		ret = b2[1] + b2[0];
		
		return ret;
	}
}
