/*
 * Converts between ints, shorts and byte arrays in big- or little-endian order, and copies byte
 * streams into files. The converters are separate static helpers, and the sample readers decode
 * 16-bit little-endian values such as PCM audio frames.
 */
package telrilix.application.helptools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Binary {
	/**
	 * When invert is false the most significant byte goes first, and when true the order is
	 * reversed. For example, 0x01020304 with length 4 gives 01 02 03 04 or 04 03 02 01, while
	 * length 2 keeps only the low bytes, 03 04.
	 */
	public static byte[] ConvertIntToByteArray(int value,int length,boolean invert){
		byte[] b=new byte[length];
		if(!invert){
			for (int i = 0; i < length; i++) {
				int offset = (b.length - 1 - i) * 8;
			        b[i] = (byte) ((value >>> offset) & 0xFF);  
			}
		}else{
			for (int i = 0; i < length; i++) {
				int offset = (b.length - 1 - i) * 8;
			        b[length-i-1] = (byte) ((value >>> offset) & 0xFF);  
			}	
		}
		return b;
	}
	
	public static short[] ConvertByteArraySampleToShort_stereo(byte[] bytes) {
		int index=0;
		short[] ret=new short[2];
		// The low byte comes first, so bytes 0x34 then 0x12 give 0x1234; the array needs at least
		// four bytes, left channel then right.
		ret[0]=(short) ((bytes[index++] & 0x00FF) | ((bytes[index++]& 0x00FF) << 8));
		ret[1]=(short) ((bytes[index++] & 0x00FF) | ((bytes[index++]& 0x00FF) << 8));
		return ret;
	}
	
	public static short ConvertByteArraySampleToShort(byte[] bytes) {
		int index=0;
		return (short) ((bytes[index++] & 0x00FF) | ((bytes[index++]& 0x00FF) << 8));
	}
	
	/**
	 * The first byte read is the least significant; the top byte times 256³ wraps in int
	 * arithmetic, so a top byte of 0xFF gives a negative result.
	 */
	public static int readLittleEndianInt(DataInputStream dis) throws IOException {
		 	int[] b2 = {dis.readUnsignedByte()
			,dis.readUnsignedByte()*256
			,dis.readUnsignedByte()*256*256
			,dis.readUnsignedByte()*256*256*256};	 	 
		 	return b2[3]+b2[2]+b2[1]+b2[0];
	}
	
	public static void Copy(File src,File dst) throws IOException{
		    InputStream in = new FileInputStream(src);
		    OutputStream out = new FileOutputStream(dst);
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0){
		      out.write(buf, 0, len);}
		     in.close();
		     out.close();}
	

	/**
	 * Truncates d, copies in 32 KB chunks, and leaves inputStream open for the caller to close.
	 */
	public static void CopyResourceFileToGivenPath(File d,InputStream inputStream) throws IOException{
		d.createNewFile();
		BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(d)); 
        BufferedInputStream reader = new BufferedInputStream(inputStream);
        // Copies the bytes
        byte[] buff = new byte [32768];
        int len;   
            while ((len = reader.read(buff)) > 0){ 
                writer.write (buff, 0, len); }
        // Closes the output
            writer.flush();
            writer.close();

	}

}
