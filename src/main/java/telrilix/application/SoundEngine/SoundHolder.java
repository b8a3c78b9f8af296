package telrilix.application.SoundEngine;

/**
 * Pairs an Index with a SoundID; both fields are public.
 */
class SoundHolder {
      public int Index;
      public String SoundID;
      public SoundHolder(int index,String soundID)
      {
          Index=index;
          SoundID=soundID;
      }
  }
