/*
 * Loads a span of 16-bit little-endian sample data from a SoundFile into separate left and right
 * int arrays. SetSound skips to the data offset, reads a byte count derived from the requested
 * length, and unpacks the samples. It then resamples with TimestretchPitch when time is not 1, and
 * scales the file's loop points by the same factor. The public fields hold the result. Channel
 * counts other than 1 or 2 leave the arrays zero.
 */
package telrilix.application.SoundEngine;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class SoundInfo {
	
	public int[] SoundDataShort_left = null;
	public int[] SoundDataShort_right = null;
	public int SoundDataLength = 0;
	public int SoundDataLengthShort = 0;
	public int StartPosition = 0;
	public int Length = 0;

  public  void SetSound(SoundFile Wave,float time,int length,boolean looped) throws Exception {
	  
	     InputStream is = new FileInputStream(Wave);
	     DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
	     dis.skip(Wave.DataStartFrom);
		 // length is multiplied by time, then by 4 bytes, plus 8. Example: length 1000 at time 1
		 // requests 4008 bytes. A negative length takes the whole DataLength. Unless looped, the
		 // request is capped at DataLength. The bytes actually read are capped at DataLength in
		 // every case.
		 int shortLength=(int)(length*time);
		 if(length<0)SoundDataLength =Wave.DataLength;
		 else SoundDataLength =  (shortLength*4)+8 ;
		 if(looped==false && SoundDataLength>Wave.DataLength) SoundDataLength =Wave.DataLength;
		 int readingSoundDataLength=SoundDataLength ;
		 if (  readingSoundDataLength > Wave.DataLength ) readingSoundDataLength = Wave.DataLength;
		 byte [] soundBytes = new byte [readingSoundDataLength];
		 dis.read(soundBytes);
		
		 SoundDataLengthShort=(readingSoundDataLength / 2);

		 // The byte count is halved to get 16-bit samples and halved again per array. For mono
		 // data the loop stops once the arrays are full, so it converts only the first half of the
		 // bytes read.
		 SoundDataShort_left = new int [SoundDataLengthShort/2];
		 SoundDataShort_right = new int [SoundDataLengthShort/2];

		
		int j = 0;
		// 16-bit little-endian PCM; mono is copied to both channels
		if ( Wave.Channels == 2) {

		    for (int i = 0; i < soundBytes.length && j < SoundDataShort_left.length ; ) {
		    	// & 0xff keeps each byte from sign-extending before the shift, and the (short)
		    	// cast then sign-extends the assembled 16-bit value.
		    	SoundDataShort_left [j] = (short)( soundBytes[i++] &0xff |(soundBytes[i++] &0xff) << 8);
		    	SoundDataShort_right [j] = (short)( soundBytes[i++] &0xff |(soundBytes[i++] &0xff) << 8);
		        j+=1;
		       
		    }
		} else if ( Wave.Channels == 1) {
			for (int i = 0; i < soundBytes.length && j < SoundDataShort_left.length ; ) {
		    	SoundDataShort_left [j] = (short)( soundBytes[i++] &0xff |(soundBytes[i++] &0xff) << 8);
		    	SoundDataShort_right [j] = SoundDataShort_left [j];
		        j+=1;
		       
		    }
		}
		if (time!=1){
	    	SoundDataShort_left=SoundFunctions.TimestretchPitch(SoundDataShort_left,time);
	    	SoundDataShort_right=SoundFunctions.TimestretchPitch(SoundDataShort_right,time);
	    }


		// Scale the loop points to the stretched length.
		if(Wave.OriginalLoopStartSample != -1 && Wave.OriginalLoopEndSample != -1) {
			// Example: a loop start of 44100 with time 2 becomes 22050, matching the halved
			// length.
			Wave.LoopStartSample = (int)(Wave.OriginalLoopStartSample / time);
			Wave.LoopEndSample = (int)(Wave.OriginalLoopEndSample / time);
		}

		Log.d("SetSound", "SetSound success: soundResource: "+Wave.getName());
		Log.d("SetSound", "SetSound success: SoundDataLength: "+SoundDataLength);
		Log.d("SetSound", "SetSound success: SoundData: "+ soundBytes.length);
		Log.d("SetSound", "SetSound success: SoundData: "+ SoundDataShort_left.length);

		is.close();
		dis.close();

		}
  
    }
