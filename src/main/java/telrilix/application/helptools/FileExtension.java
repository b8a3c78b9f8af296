package telrilix.application.helptools;

import java.io.File;

public class FileExtension {
	
	/**
	 * Appends or bumps a _n suffix before the extension until no file exists, trying at most 101
	 * names, then returns the last one. Example: a.wav, a_1.wav, a_2.wav. Only digits between the
	 * name's last "_" and its extension count as a suffix, so b_x.wav gives b_x_1.wav.
	 */
	public static String GetUniqueFilename(String filename){
		String toReturn=filename;
		File fileWave=new File(filename);
		int i=0;

		while(fileWave.exists() && i<=100){	
			
			int index=filename.lastIndexOf("_");
			if(index<0 || !filename.substring(index+1).matches("[0-9]+\\.[^./]*")){
				int indexdot = filename.lastIndexOf(".");
				String firstname=filename.substring(0,indexdot);
				String aftername=filename.substring(indexdot);
				filename=firstname+"_"+"1"+aftername;
				toReturn=filename;
				fileWave=new File(toReturn);
			}else{
				
				String after_=filename.substring(index+1);
				int toDot=after_.lastIndexOf(".");
				String just_=after_.substring(0,toDot);
				int istart=Integer.valueOf(just_);
					
				
				if(istart==i){
					String firstname=filename.substring(0,filename.lastIndexOf("_")+1);
					String aftername=filename.substring(filename.lastIndexOf("."));
					filename=firstname+(i+1)+aftername;
					toReturn=filename;
					fileWave=new File(toReturn);
				}
			}
	
			i++;
		}
	
		
		return toReturn;
	}

}
