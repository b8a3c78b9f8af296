/*
 * Builds a PCM WAVE file on disk and mixes 16-bit audio into it. The constructor opens a fresh
 * file. CreateWaveFile must run next to write the 44-byte header and size the file. After that,
 * Write and Merge address sample data by a byte offset counted from the end of that header. Merge
 * reads the stored samples at an offset, adds new samples to them, runs
 * SoundFunctions.SpecialLimiter and writes the result back, using the static little-endian
 * conversion helpers.
 */
package telrilix.application.Conversions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import telrilix.application.SoundEngine.SoundFunctions;
import telrilix.application.helptools.Binary;
import telrilix.application.helptools.CacheIntegerArray;

public class WaveFormat {
	
	String SubChunk1ID = "fmt ";
	int Subchunk1Size = 16; // 16 for PCM
	int AudioFormat = 1; // 1 for PCM(uncompressed)
	public int NumChannels = 2; // 1 or 2
	
	int SampleRate = 22050;
	int ByteRate;
	int BlockAlign;
	public int BitsPerSample = 16;

	public RandomAccessFile waveFile = null;
	String m_file = null;
	
	/**
	 * Deletes any file already at the path so everything is written into an empty file. If opening
	 * fails the exception is only printed and waveFile stays null, so every later method throws
	 * NullPointerException.
	 */
	public WaveFormat(String file)
	{
		try
		{
			m_file = file;
			
			File f = new File(m_file);
			if (f.exists())
				f.delete();
			waveFile = new RandomAccessFile(m_file, "rw");
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the header at the current file pointer, which is offset 0 on a freshly opened file,
	 * so call it once before any Write or Merge. TotalDataSamplesLength counts samples per
	 * channel.
	 */
	public void CreateWaveFile(int Channels, int BitsPerSamples, int SamplesRate, int TotalDataSamplesLength) throws IOException
	{
		BitsPerSample = BitsPerSamples;
		NumChannels = Channels;
		SampleRate = SamplesRate;
		// For 22050 Hz, 2 channels and 16 bits: ByteRate = 22050 * 2 * 2 = 88200 and BlockAlign =
		// 4 bytes per frame.
		ByteRate = SampleRate * NumChannels * (BitsPerSample / 8);
		BlockAlign = NumChannels * (BitsPerSample / 8);
		
		String ChunkID = "RIFF";
		String Format = "WAVE";
		
		// Creating File Header
		int ChunkSize = (Subchunk1Size + 8) + 4 + ((NumChannels * TotalDataSamplesLength * (BitsPerSample / 8)) + 8);
		
		// ChunkSize is 36 plus the data size: "WAVE" (4), the fmt chunk (24) and the data chunk
		// header (8). With 2 channels, 16 bits and 1000 samples the data is 4000 bytes and
		// ChunkSize is 4036.
		byte riff[] = ChunkID.getBytes();
		waveFile.write(riff, 0, riff.length);
		byte chunkSize[] = Binary.ConvertIntToByteArray(ChunkSize, 4, true);
		waveFile.write(chunkSize, 0, chunkSize.length);
		
		byte wave[] = Format.getBytes();
		waveFile.write(wave, 0, wave.length);
		
		byte _subchunk1ID[] = SubChunk1ID.getBytes();
		waveFile.write(_subchunk1ID, 0, _subchunk1ID.length);
	
		byte _subchunk1Size[] = Binary.ConvertIntToByteArray(Subchunk1Size, 4, true);
		waveFile.write(_subchunk1Size, 0, _subchunk1Size.length);
		
		byte _audioFormat[] = Binary.ConvertIntToByteArray(AudioFormat, 2, true);
		waveFile.write(_audioFormat, 0, 2);
		
		byte _numChannels[] = Binary.ConvertIntToByteArray(NumChannels, 2, true);
		waveFile.write(_numChannels, 0, 2);
		
		byte _sampleRate[] = Binary.ConvertIntToByteArray(SampleRate, 4, true);
		waveFile.write(_sampleRate, 0, _sampleRate.length);
	
		byte _byteRate[] = Binary.ConvertIntToByteArray(ByteRate, 4, true);
		waveFile.write(_byteRate, 0, _byteRate.length);
		
		byte _blockAlign[] = Binary.ConvertIntToByteArray(BlockAlign, 2, true);
		waveFile.write(_blockAlign, 0, 2);
		
		byte _bitsPerSample[] = Binary.ConvertIntToByteArray(BitsPerSample, 2, true);
		waveFile.write(_bitsPerSample, 0, 2);
	
		int SubChunk2Size = (NumChannels * TotalDataSamplesLength * (BitsPerSample / 8));
		String SubChunk2ID = "data";
		
		byte _subChunk2ID[] = SubChunk2ID.getBytes();
		waveFile.write(_subChunk2ID, 0, _subChunk2ID.length);
		
		byte _subChunk2Size[] = Binary.ConvertIntToByteArray(SubChunk2Size, 4, true);
		waveFile.write(_subChunk2Size, 0, _subChunk2Size.length);
		
		// set the file length
		int fileLength = TotalDataSamplesLength * (16/8) * NumChannels + 44;
		// Sizes the file to 44 header bytes plus 2 bytes per sample per channel, 4044 in the
		// example above, so Merge and GetSound see the full data area before any samples are
		// written.
		waveFile.setLength(fileLength);
	}
	
	/**
	 * position is a byte offset into the data area, not a sample index. Only the first length
	 * values of data are written.
	 */
	public void Write(int[] data, int position, int length) throws IOException
	{
		waveFile.seek(position + 44); // this is where the data starts
		byte[] byteData = ConvertToBytes(data, length);
		waveFile.write(byteData, 0, byteData.length);
	}
	
	public void Write(CacheIntegerArray data, int position, int length) throws IOException
	{
		waveFile.seek(position + 44); // this is where the data starts
		// we write sample by sample
		int dataSize = data.Length();
		for(int i=0;i<dataSize;i++)
			waveFile.write(ConvertToBytes(data.GetInteger(i)));
	}
	
	/**
	 * Copies length raw bytes unchanged to byte offset position of the data area.
	 */
	public void Write(byte[] data, int position, int length) throws IOException
	{
		waveFile.seek(position + 44); // this is where the data starts
		waveFile.write(data, 0, length);
	}
	
	/**
	 * Caps length to data.length and reads the length samples already stored at position. It adds
	 * data to them element by element, limits the sums and writes length samples back over the
	 * same range.
	 */
	public void Merge(int[] data, int position, int length) throws IOException, OutOfMemoryError
	{
		if (length > data.length)
			length = data.length;
		
		if (position < 0)
		{
			// cut data sample length
			int remove = (Math.abs(position) / 2);
			// A negative position means data starts before the data area, so the leading samples
			// are dropped. Position -10 is 10 bytes, so remove is 5 samples, and a 12-sample array
			// becomes 7 samples written from offset 0. If nothing would remain, nothing is mixed.
			if (data.length - remove < 1)
				return;
			
			int[] newData = new int[data.length - remove];
			for(int i=0;i<newData.length;i++)
			{
				if ((i+remove) >= data.length)
					newData[i] = 0;
				else
					newData[i] = data[i+remove];
			}
			
			data = newData;
			position = 0;
			length = length - remove;
			if (length < 1)
				return;
		}
		
		waveFile.seek(position + 44); // this is where the data starts
		// Two bytes per sample. Bytes past the end of the file are not read and stay 0, so those
		// samples count as silence.
		byte[] originalData = new byte[length * 2];
		waveFile.read(originalData, 0, (length * 2));
		
		int[] originalSamples = ConvertToInts(originalData, originalData.length);
		// free memory
		System.gc();
		
		// add the both samples
		for(int i=0;i<data.length;i++)
		{
			if (i >= originalSamples.length) // file size to big
				break;
			
			originalSamples[i] += data[i];
		}
		
		System.gc();
		// apply the limiter
		originalSamples = SoundFunctions.SpecialLimiter(originalSamples);
		
		Write(originalSamples, position, length);
	}
	

	/**
	 * Same mixing as the int[] overload, but the file is read one sample at a time and combined
	 * into data itself before all of data is limited and written back.
	 */
	public void Merge(CacheIntegerArray data, int position, int length) throws IOException, OutOfMemoryError
	{
		if (length > data.Length())
			length = data.Length();
		
		if (position < 0)
		{
			// cut data sample length
			int remove = (Math.abs(position) / 2);
			if (data.Length() - remove < 1)
				return;
			
			CacheIntegerArray newData = new CacheIntegerArray(data.Length() - remove);
			int newDataSize = newData.Length();
			int dataSize = data.Length();
			for(int i=0;i<newDataSize;i++)
			{
				if ((i+remove) >= dataSize)
					newData.SetInteger(i, 0);
				else
					newData.SetInteger(i, data.GetInteger(i+remove));
			}
			
			data = newData;
			position = 0;
			length = length - remove;
			if (length < 1)
				return;
		}
		
		waveFile.seek(position + 44); // this is where the data starts
		data.Seek(0);
		byte[] bb = new byte[2];
		int dataSize = data.Length();
		for(int i=0;i<dataSize;i++)
		{
			// Each read moves the file pointer forward two bytes, one sample. Past the end of the
			// file nothing is read, and the sample counts as 0.
			bb[0] = 0; bb[1] = 0;
			waveFile.read(bb);
			data.AdditiveInteger(i, ConvertToInts(bb, 2)[0]);
		}
		
		// apply the limiter
		data = SoundFunctions.SpecialLimiter(data);
		
		Write(data, position, length);
	}

	/**
	 * Packs each int low byte first, keeping only the low 16 bits: 300 (0x012C) becomes 0x2C, 0x01
	 * and -1 becomes 0xFF, 0xFF.
	 */
	public static byte[] ConvertToBytes(int[] data, int length)
	{
		byte[] byteData = new byte[length * 2];
		for(int i=0,j=0;j<length;j++)
		{
			if (i >= byteData.length)
				break;
			
			byteData[i++] = (byte)data[j];
			byteData[i++] = (byte)(data[j] >> 8);
		}
		return byteData;
	}
	
	public static byte[] ConvertToBytes(int sample)
	{
		byte[] byteData = new byte[2];
		byteData[0] = (byte)(sample);
		byteData[1] = (byte)(sample >> 8);
		return byteData;
	}
	
	public static byte[] ConvertToBytes(short[] data, int length)
	{
		byte[] byteData = new byte[length * 2];
		for(int i=0,j=0;j<length;j++)
		{
			if (i >= byteData.length)	
				break;
			
			byteData[i++] = (byte)data[j];
			byteData[i++] = (byte)(data[j] >> 8);
		}
		return byteData;
	}
	
	public static byte[] ConvertToBytes(short sample)
	{
		byte[] byteData = new byte[2];
		byteData[0] = (byte)(sample);
		byteData[1] = (byte)(sample >> 8);
		return byteData;
	}
	
	/**
	 * The result always has data.length / 2 entries. Only the first length bytes are decoded, the
	 * rest stay 0, and a length of -1 means the whole array.
	 */
	public static int[] ConvertToInts(byte[] data, int length) throws OutOfMemoryError
	{
		int[] intData = new int[data.length / 2];
		
		int i = 0, j = 0;
		if (length == -1)
			length = data.length;
		
		while(i < length)
		{
			if (i >= data.length) { break; }
			if (j >= intData.length) { break; }
			
			// The short cast sign-extends: bytes 0x34, 0x12 give 4660 and 0xFF, 0xFF give -1.
			intData[j++] = (short)(data[i] & 0xff | ((data[i+1] & 0xff) << 8));
			i++;i++;
		}
		
		return intData;
	}

	
	/**
	 * Returns every byte after the 44-byte header, the raw sample data as it now stands.
	 */
	public byte[] GetSound() throws IOException
	{
		byte[] buffer = new byte[(int)(waveFile.length() - 44)];
		waveFile.seek(44); // this is where the data starts
		waveFile.read(buffer);
		return buffer;
	}
	
	public void Close() throws IOException
	{
		waveFile.close();
	}
	
	public String GetFileName()
	{
		return m_file;
	}
}
