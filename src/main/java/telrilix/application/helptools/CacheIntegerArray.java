/*
 * Stores an int array in a temporary file under FolderHandler.StartupPath, with element i at byte
 * offset i*4, so large arrays stay on disk instead of in memory. The constructor creates the file.
 * Indexed setters and getters seek before each access, while the unindexed ones continue from the
 * current position left by Seek or by the previous call. Release closes and deletes the file and
 * should come last.
 */
package telrilix.application.helptools;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CacheIntegerArray {

	/**
	 * Shared by all instances to give each file a distinct name; it advances only when a file
	 * opens successfully.
	 */
	static int fileID=0;
	private String filename;
	private int Length;
	private boolean available=false;
	public CacheIntegerArray(int length){
		try {
			filename=FolderHandler.StartupPath+"file"+fileID+".cache";
			File f=new File(filename);
			if(f.exists()){
				f.delete();
			}
			// If this throws, available stays false and the file cannot be used.
			cacheArrayFile = new RandomAccessFile(filename,"rw");
			cacheArrayFile.setLength(length*4);
			Length=length;
			fileID++;
			available=true;
		} catch (FileNotFoundException e) {	
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public int Length(){
		return Length;
	}
	public boolean Available(){
		return available;
	}
	public void Release(){
		try {
			cacheArrayFile.close();
			available=false;
			File f=new File(filename);
			if(f.exists()){
				f.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void SetInteger (int atIndex,int value) throws IOException{		
		cacheArrayFile.seek(atIndex*4);
		cacheArrayFile.writeInt(value);
	}
	
	public void SetInteger (int value) throws IOException{	//current position, advances by 32 bits
		cacheArrayFile.writeInt(value);
	}
	
	public void SetIntegerArray (int atIndex,int[] integerArray) throws IOException{
		cacheArrayFile.seek(atIndex*4);
		for(int i=0;i<integerArray.length;i++)
			cacheArrayFile.writeInt(integerArray[i]);
	}
	
	public void SetIntegerArray (int atIndex,CacheIntegerArray integerArray) throws IOException{
		cacheArrayFile.seek(atIndex*4);
		int cachSize=integerArray.Length() ;
		for(int i=0;i<cachSize;i++)
			cacheArrayFile.writeInt(integerArray.GetInteger(i));
	}
	
	/**
	 * Seeks back after reading because readInt moves the position four bytes ahead; the sum wraps
	 * on int overflow.
	 */
	public void AdditiveInteger(int atIndex,int value) throws IOException{
		cacheArrayFile.seek(atIndex*4);
		int r=cacheArrayFile.readInt();
		cacheArrayFile.seek(atIndex*4);
		cacheArrayFile.writeInt(r+value);
		
	}
	
	public int GetInteger(int atIndex) throws IOException, EOFException{
		cacheArrayFile.seek(atIndex*4);
		return cacheArrayFile.readInt();
	}
	
	public int GetInteger() throws IOException, EOFException{
		return cacheArrayFile.readInt();
	}
	RandomAccessFile cacheArrayFile;
	/**
	 * Takes a byte offset, not an element index, so element 3 is Seek(12); on failure it falls
	 * back to offset 0.
	 */
	public void Seek(int i){	
		try {
			cacheArrayFile.seek(i);
		} catch (IOException e) {
			if (i != 0) Seek(0);
		}
	}

}
