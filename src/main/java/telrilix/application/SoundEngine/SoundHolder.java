package telrilix.application.SoundEngine;

/**
 * Pairs a SoundPool sample ID with the file it was loaded from; both fields are public.
 */
class SoundHolder {
      public int SampleID;
      public String FilePath;
      public SoundHolder(int sampleID,String filePath)
      {
          SampleID=sampleID;
          FilePath=filePath;
      }
  }
