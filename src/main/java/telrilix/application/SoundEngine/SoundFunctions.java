/*
 * Static sample-processing routines for int PCM arrays. Most of them change the passed array in
 * place and return it. TimestretchPitch, and Delay or ReverbAdvance with continueReverb, return
 * newly allocated arrays instead. Several routines treat the array as interleaved stereo, stepping
 * by two from offset 0 for one channel and offset 1 for the other. The equalizer pair shares state
 * through an EQSTATE2 object: init_3band_state sets the coefficients and resets the gains, callers
 * then overwrite the gains, and each do_3band call advances the filter state. Delay, DelayAdvance
 * and reverbEngine pass their echo through this equalizer.
 */
package telrilix.application.SoundEngine;

import java.io.EOFException;
import java.io.IOException;

import telrilix.application.helptools.CacheIntegerArray;

public class SoundFunctions {
// 2^-32, keeps the filter states out of the denormal range
static double vsa = 2.3283064370807974E-10;  
    public SoundFunctions() {
    }
    /**
     * Fades out the samples just before toLength. Indices above toLength - timeToDecreaseVolyme
     * are scaled by a factor that starts at 1 and drops by 1/timeToDecreaseVolyme per sample.
     * Example: toLength 10 and time 4 scale indices 7, 8 and 9 by 4/4, 3/4 and 2/4, so the last
     * sample does not reach zero. The loop breaks once i passes the array's end.
     */
    public static int[] DecreaseVolymeEnd(int[] sound, int timeToDecreaseVolyme, int toLength)
   {
	   double decreaseVolyme=timeToDecreaseVolyme;
    for (int i = 0; i < toLength; i++) {
    	if (i>toLength-timeToDecreaseVolyme){
    		if (sound.length<=i)break;
    		sound[i] = (int) Math.round((sound[i]*decreaseVolyme )/timeToDecreaseVolyme);
    		decreaseVolyme--;
    	}
    }
    return sound;
   }
    /**
     * Clamps each sample in place to the range -whenToClip..whenToClip. Example: with 1000, a
     * sample of 1500 becomes 1000 and -2000 becomes -1000.
     */
    public static int[] PeakClipper(int[] sound,short whenToClip)
    {
    	for (int i = 0; i < sound.length; i++) {
    			if (sound[i]>whenToClip)sound[i]=whenToClip;
    			else if(sound[i]<-whenToClip)sound[i]=-whenToClip;
    	}
    	 return sound;
    }
    /**
     * Multiplies each sample by volyme and truncates toward zero, with no clamping. Example: 1001
     * at 0.5 becomes 500, and gains above 1 can leave the 16-bit range.
     */
    public static int[] Volyme(int[] sound,float volyme)
    {
    	for (int i = 0; i < sound.length; i++) {
    		sound[i]= (int)(sound[i]*volyme);
    	}
    	 return sound;
    }
  
    /**
     * Runs the per-channel limiter on the even indices (offset 0) first, then on the odd ones, so
     * the half waves of each channel are found and scaled independently.
     */
    public static int[] SpecialLimiter(int[] sound)
    {
    	return SpecialLimiterMono(SpecialLimiterMono(sound,0),1);
    }
    /**
     * Same two channel passes, on a CacheIntegerArray.
     */
    public static CacheIntegerArray SpecialLimiter(CacheIntegerArray sound)
    {
    	return SpecialLimiterMono(SpecialLimiterMono(sound,0),1);
    }
    // Works on one channel of interleaved stereo data (every second sample from offset):
    // scales down every half wave whose peak leaves the 16-bit range.
    public static int[] SpecialLimiterMono(int[] sound,int offset)
    {
    	 // The first pass only counts sign changes, to size the arrays. A zero keeps the previous
    	 // sign, and a channel that starts with zeros counts nothing until its first nonzero
    	 // sample.
    	 int halfSoundWaveCount = 0;
    	 int toggle = -1;
    	 int toggleS = -1;

    	    for (int i = offset; i < sound.length; i+=2) {
    	        if (sound[i]>0) {
    	            toggle = 1;
    	        }
    	        else if (sound[i]<0) {
    	            toggle = 0;
    	        }

    	        if (toggle != toggleS) {
    	        	halfSoundWaveCount++;
    	        }
    	        toggleS = toggle;
    	    }
    	    // One slot per half wave: the index of its first sample and its peak, meaning its
    	    // largest positive or most negative value.
    	    int[] waveDotIndex_start = new int[halfSoundWaveCount];
    	    int[] waveDotIndex_highest = new int[halfSoundWaveCount];
    	    int startIndex = 0 ;
    	    int highestValue = 0;
    	    halfSoundWaveCount = 0;
    	    toggle = -1;
    	    toggleS = -1;
    	    boolean once = true;
    	    boolean halfWaveToggle1 = false;
    	    boolean halfWaveToggle2 = false;

    	    // Second pass: each sign change stores the start and peak of the half wave just
    	    // finished. The first change only opens a half wave, so the half wave still open at the
    	    // end goes into the last slot after the loop.
    	    for (int i = offset; i < sound.length; i+=2) {
    	        if (sound[i]>0) {
    	            toggle = 1;
    	        }
    	        else if (sound[i]<0) {
    	            toggle = 0;
    	        }

    	        if (toggle != toggleS) {
    	            if (once) {
    	                once = false;
    	            }
    	            else {
    	            	waveDotIndex_start[halfSoundWaveCount] = startIndex;
    	            	waveDotIndex_highest[halfSoundWaveCount] = highestValue;
    	            	halfSoundWaveCount++;
    	            }

    	        }
    	        if (toggle == 1) {
    	            if (halfWaveToggle1 == false) {
    	                startIndex = i;
    	                halfWaveToggle1 = true;
    	                halfWaveToggle2 = false;
    	            }

    	            // highestValue is not reset when a half wave begins. The first sample of a new
    	            // half wave has the opposite sign to the old peak, so it always replaces it.
    	            if (sound[i] > highestValue) {
    	                highestValue = sound[i];
    	            }

    	        }

    	        else if (toggle == 0){
    	            if (halfWaveToggle2 == false) {
    	                startIndex = i;
    	                halfWaveToggle2 = true;
    	                halfWaveToggle1 = false;
    	            }

    	            if (sound[i] < highestValue) {
    	                highestValue = sound[i];
    	            }

    	        }
    	        toggleS = toggle;
    	    }
    	    // An all-zero channel produces zero slots, and this guard then skips the write.
    	    if (halfSoundWaveCount < waveDotIndex_start.length) {
    	        waveDotIndex_start[halfSoundWaveCount] = startIndex;
    	        waveDotIndex_highest[halfSoundWaveCount] = highestValue;
    	    }
    	    // A half wave is scaled only if its peak leaves -32768..32767. Its range runs from its
    	    // start index to the next half wave's start, stepping by two to stay on this channel.
    	    // Example: peak 65534 gives scale 0.5, and peak -40000 gives 32768/40000 = 0.8192.
    	    for (int i = 0; i < waveDotIndex_highest.length; i++) {
    	        if (waveDotIndex_highest[i]!=0 && (waveDotIndex_highest[i] > 32767 || waveDotIndex_highest[i] < -32768)) {
    	            float scale = 0;
    	            
    	            if (waveDotIndex_highest[i] > 32767) {
    	                scale = (float)32767 / (float)waveDotIndex_highest[i];
    	            }
    	            else if (waveDotIndex_highest[i] < -32768) {
    	                scale = -(float)32768 / (float)waveDotIndex_highest[i];
    	            }
    	            int waveEnd;
    	            int nextWave=i+1;
    	        	if (nextWave>=waveDotIndex_start.length)waveEnd=sound.length-1;
    	        	else waveEnd=waveDotIndex_start[i+1];
    	            
    	            for (int k = waveDotIndex_start[i]; k < waveEnd; k+=2) {
    	                sound[k] = (int) (sound[k] * scale);
    	            }
    	        }
    	    }

    	    return sound;

    	}
    /**
     * Same two-pass algorithm as the int[] overload, with each sample read and written through
     * GetInteger and SetInteger. An EOFException or IOException is printed, and the array is
     * returned with whatever scaling was applied before the failure.
     */
    public static CacheIntegerArray SpecialLimiterMono(CacheIntegerArray sound,int offset)
    {
    	 int halfSoundWaveCount = 0;
    	 int toggle = -1;
    	 int toggleS = -1;
        try {
            int soundSize = sound.Length();
            int soundValue=0;
    	    for (int i = offset; i < soundSize; i+=2) {
                soundValue = sound.GetInteger(i);
    	        if (soundValue>0) {
    	            toggle = 1;
    	        }
    	        else if (soundValue<0) {
    	            toggle = 0;
    	        }

    	        if (toggle != toggleS) {
    	        	halfSoundWaveCount++;
    	        }
    	        toggleS = toggle;
    	    }
    	    int[] waveDotIndex_start = new int[halfSoundWaveCount];
    	    int[] waveDotIndex_highest = new int[halfSoundWaveCount];
    	    int startIndex = 0 ;
    	    int highestValue = 0;
    	    
    	    halfSoundWaveCount = 0;
    	    toggle = -1;
    	    toggleS = -1;
    	    boolean once = true;
    	    boolean halfWaveToggle1 = false;
    	    boolean halfWaveToggle2 = false;

    	    for (int i = offset; i < soundSize; i+=2) {
                
                soundValue = sound.GetInteger(i);
    	        if (soundValue>0) {
    	            toggle = 1;
    	        }
    	        else if (soundValue<0) {
    	            toggle = 0;
    	        }

    	        if (toggle != toggleS) {
    	            if (once) {
    	                once = false;
    	            }
    	            else {
    	            	waveDotIndex_start[halfSoundWaveCount] = startIndex;
    	            	waveDotIndex_highest[halfSoundWaveCount] = highestValue;
    	            	halfSoundWaveCount++;
    	            }

    	        }
    	        if (toggle == 1) {
    	            if (halfWaveToggle1 == false) {
    	                startIndex = i;
    	                halfWaveToggle1 = true;
    	                halfWaveToggle2 = false;
    	            }

    	            if (soundValue > highestValue) {
    	                highestValue = soundValue;
    	            }

    	        }

    	        else if (toggle == 0){
    	            if (halfWaveToggle2 == false) {
    	                startIndex = i;
    	                halfWaveToggle2 = true;
    	                halfWaveToggle1 = false;
    	            }

    	            if (soundValue < highestValue) {
    	                highestValue = soundValue;
    	            }

    	        }
    	        toggleS = toggle;
    	    }
    	    if (halfSoundWaveCount < waveDotIndex_start.length) {
    	        waveDotIndex_start[halfSoundWaveCount] = startIndex;
    	        waveDotIndex_highest[halfSoundWaveCount] = highestValue;
    	    }
    	    for (int i = 0; i < waveDotIndex_highest.length; i++) {
    	        if (waveDotIndex_highest[i]!=0 && (waveDotIndex_highest[i] > 32767 || waveDotIndex_highest[i] < -32768)) {
    	            float scale = 0;
    	            
    	            if (waveDotIndex_highest[i] > 32767) {
    	                scale = (float)32767 / (float)waveDotIndex_highest[i];
    	            }
    	            else if (waveDotIndex_highest[i] < -32768) {
    	                scale = -(float)32768 / (float)waveDotIndex_highest[i];
    	            }
    	            int waveEnd;
    	            int nextWave=i+1;
    	        	if (nextWave>=waveDotIndex_start.length)waveEnd=soundSize-1;
    	        	else waveEnd=waveDotIndex_start[i+1];
    	            
    	            for (int k = waveDotIndex_start[i]; k < waveEnd; k+=2) {
                        soundValue = sound.GetInteger(k);
    	                sound.SetInteger(k , (int) (soundValue * scale));
    	            }
    	        }
    	    }
            return sound;
        }
        catch(EOFException e){
         e.printStackTrace();
       }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return sound;
    	}
    /**
     * Output sample i is read from source position i*time, so the result has length/time samples.
     * Example: time 2 on 1000 samples gives 500 outputs read at 0, 2, 4 and so on. Time 0.5 gives
     * 2000 outputs with interpolated midpoints. An output whose following source sample would fall
     * past the end is written as 0.
     */
    public static int[] TimestretchPitch(int[] sound,float time)
    {
    	
    	int newSampleCount = (int) (sound.length/time);
    	int[] newSound = new int[newSampleCount];
		for (int i = 0; i < newSound.length; i++) {
			float iTime=i*time;
			if (iTime + 1 < sound.length )
			{
				float indX = sound[ (int)iTime];
				 // Linear interpolation between the sample at floor(iTime) and the next one, by
				 // the fractional part of iTime, e.g. 0.5 for 5.5.
				 newSound[i] = (int)(indX + (sound[ (int) (((i * time) + 1))] - indX) * (iTime - (int)(iTime)));
			}
			else newSound[i] = 0;
		}
		return newSound;
    }
    /**
     * Feedback echo. Each sample, scaled by decay and sent through the three-band filter, is added
     * delaySamples later. The loop runs forward over the same array, so echoes are echoed again.
     * With continueReverb the data is copied into an array twelve delays longer, which leaves room
     * for the tail. Otherwise the input is written directly and the tail stops at its end. low
     * sets both the low and mid gains.
     */
    public static int[] Delay(int[] sound,int reverbTime,float decay,float low,float high,boolean continueReverb)
    {
    	int delaySamples=reverbTime;
			EQSTATE2 es = new EQSTATE2();

			es = init_3band_state(es, 1880, 11000, 480000);

			es.lg = low; 

			es.mg = low;
			es.hg = high;
			int[] newSound;
			if (continueReverb==true)
			{

				newSound = new int[sound.length + (delaySamples * 12) ];
				for (int i = 0; i < newSound.length; i++) {
					if (i < sound.length) newSound[i] = sound[i];
					else newSound[i] = 0;
				}
				for (int i = 0; i < newSound.length-delaySamples ; i++) {
					// The double result of do_3band is narrowed to int by the compound assignment.
					newSound[i + delaySamples] +=do_3band(es,newSound[i]*decay);
				}
			}
			else
			{

				for (int i = 0; i < sound.length-delaySamples; i++) {
					sound[i + delaySamples] +=do_3band(es,sound[i]*decay);
				}
				newSound=sound;
			}
		return newSound;
    }
    /**
     * Builds a wet track in a separate array. Each position gets the dry and wet values from
     * delaySamples earlier, both times decay, so echo n has gain decay^n. The track is equalized
     * with low and high gains of 0.1 and mid gain 1, scaled by reverbVolyme and added into the
     * input. Wet samples past the input's length are dropped.
     */
    public static int[] DelayAdvance(int[] sound,int reverbTime,float decay,float reverbVolyme)
    {
    	int delaySamples =reverbTime;
    	
    	int[] newSound = new int[sound.length];
	   	  for (int i = 0; i < newSound.length; i++) { 
		   		   		newSound[i] = 0;
	   	  }
	   	  for (int i = 0; i < newSound.length-delaySamples; i++) {
	   		newSound[i + delaySamples] = (int)(sound[i]*decay+newSound[i]*decay);
	   	  }
	   	newSound = Equalizer(newSound, 1080,10000,480000,0.1f,1,0.1f);
	   	  for (int i = 0; i < sound.length; i++) {
	   		  sound[i] += (int)(newSound[i]*reverbVolyme);
	   	  }
		return sound;	
	   	  
    }
    /**
     * Calls reverbEngine once per whole number below delaySamples, so this float acts as a tap
     * count. Tap i uses reverbTime + 8*i + 15*sin(i), which reverbEngine multiplies by 44.1.
     * Example: reverbTime 20 and i = 2 give about 49.64, which is 2189 samples.
     */
    public static int[] ReverbAdvance(int[] sound,float reverbTime,float decay,float delaySamples,float reverbVolyme,boolean continueReverb)
    {
    	if (continueReverb==true)
    	{
    		int[] soundOld=sound.clone();
    		int dSamples=0;
    		for (int i = 0; i < delaySamples; i++) {
    			 // With continueReverb, the array is padded with zeros by the sum of each tap's
    			 // value times 44.1*8.
    			 dSamples +=(int)((8*i+(float)Math.sin(i)*15+reverbTime)*44.1F*8);
    		}
    		sound = new int[soundOld.length+(dSamples)];
    		for (int i = 0; i < sound.length; i++) {
    			if (i >=soundOld.length)sound[i] = 0;
    			else sound[i] = soundOld[i];
        	  }
    	}
    	for (int i = 0; i < delaySamples; i++) {
    		sound =reverbEngine(sound,(float)i*8+(float)Math.sin(i)*15+reverbTime,decay,reverbVolyme);
    	}
    	return sound;
    }
    /**
     * Builds one feedback echo line at reverbTime*44.1 samples, into an array long enough for the
     * whole delay. It equalizes the line with low and high gains of 0.6, then subtracts it from
     * the input, scaled by reverbVolyme. The part of the line past the input's length is dropped.
     */
    private static int[] reverbEngine(int[] sound,float reverbTime,float decay,float reverbVolyme)
    {
	   	   int delaySamples=(int)(reverbTime*44.1F);
	   	   int[] newSound = new int[sound.length+delaySamples];
	   	   int size=newSound.length - delaySamples;
	   	  for (int i = 0; i <size; i++) {
	   		newSound[i + delaySamples] = (int)(sound[i]*decay+newSound[i]*decay);
	   	  }
	   	  newSound = Equalizer(newSound, 1080,10000,480000,0.6f,1,0.6f);
	   	  for (int i = 0; i < sound.length; i++) {
	   		  sound[i] -= (int)(newSound[i]*reverbVolyme);
	   	  }
        return sound;
    }
    
    /**
     * Each call gets a fresh EQSTATE2, so no filter history carries over between calls. lowFreq
     * and middleFreq become the two crossover frequencies and highFreq fills the mixfreq slot. The
     * gains are set after init, because init resets them to 1.
     */
    public static int[] Equalizer(int[] sound, int lowFreq,int middleFreq,int highFreq,float lowGain,float middleGain,float highGain)
	{

		EQSTATE2 es = new EQSTATE2();
		es = init_3band_state(es, lowFreq, middleFreq, highFreq);
		es.lg = lowGain; 
		es.mg = middleGain;
		es.hg = highGain;
		sound = do_3band(es, sound);
		return sound;
	}
    /**
     * Each coefficient is set to 2*sin(pi*f/mixfreq). The double cast prevents integer division.
     * Example: 1880 at 480000 gives about 0.0246. The filter state fields are left as they are.
     */
    public static EQSTATE2 init_3band_state(EQSTATE2 es, int lowfreq, int highfreq, int mixfreq)
	{
	    es.lg = 1.0;
	    es.mg = 1.0;
	    es.hg = 1.0;

	    es.lf = java.lang.Math.sin((double)lowfreq / mixfreq * Math.PI) * 2;
	    es.hf = java.lang.Math.sin((double)highfreq / mixfreq * Math.PI) * 2;

	    return es;
	}

   
    
    /**
     * Each band uses four cascaded one-pole low-pass stages. l is the low-pass output at lf. h is
     * the input from three calls ago (sdm3) minus the low-pass at hf, and m is what remains of
     * sdm3 after l and h are removed. With all gains at 1, l + m + h equals sdm3, so the output is
     * the input delayed by three samples.
     */
    public static double do_3band(EQSTATE2 es, double sample)
	{
	 es.f1p0 += (es.lf * (sample   - es.f1p0)) + vsa;
	 es.f1p1 += (es.lf * (es.f1p0 - es.f1p1));
	 es.f1p2 += (es.lf * (es.f1p1 - es.f1p2));
	 es.f1p3 += (es.lf * (es.f1p2 - es.f1p3));

	 double l = es.f1p3;

	 es.f2p0 += (es.hf * (sample   - es.f2p0)) + vsa;
	 es.f2p1 += (es.hf * (es.f2p0 - es.f2p1));
	 es.f2p2 += (es.hf * (es.f2p1 - es.f2p2));
	 es.f2p3 += (es.hf * (es.f2p2 - es.f2p3));

	 double h = es.sdm3 - es.f2p3;
	 double m = es.sdm3 - (h + l);

	 l *= es.lg;
	 m *= es.mg;
	 h *= es.hg;
	    
	 es.sdm3 = es.sdm2;
	 es.sdm2 = es.sdm1;
	 es.sdm1 = sample;

	 return (l + m + h);
	}
    /**
     * Applies the same filter to interleaved stereo, first over the even indices, then over the
     * odd ones, writing truncated ints back. Between the two channels only the three-sample delay
     * line is cleared. The f1p and f2p states carry over from the end of the first channel into
     * the second.
     */
    public static int[] do_3band(EQSTATE2 es, int[] samples)
  	{
  	 double antiDenormal = vsa;   
  	 
  	 for (int i = 0; i < samples.length; i+=2) {
   	 es.f1p0 += (es.lf * (samples[i]   - es.f1p0)) + antiDenormal;
   	 es.f1p1 += (es.lf * (es.f1p0 - es.f1p1));
   	 es.f1p2 += (es.lf * (es.f1p1 - es.f1p2));
   	 es.f1p3 += (es.lf * (es.f1p2 - es.f1p3));

   	 double l = es.f1p3;

   	 es.f2p0 += (es.hf * (samples[i]   - es.f2p0)) + antiDenormal;
   	 es.f2p1 += (es.hf * (es.f2p0 - es.f2p1));
   	 es.f2p2 += (es.hf * (es.f2p1 - es.f2p2));
   	 es.f2p3 += (es.hf * (es.f2p2 - es.f2p3));

   	 double h = es.sdm3 - es.f2p3;
   	 double m = es.sdm3 - (h + l);

   	 l *= es.lg;
   	 m *= es.mg;
   	 h *= es.hg;
   	    
   	 es.sdm3 = es.sdm2;
   	 es.sdm2 = es.sdm1;
   	 es.sdm1 = samples[i];

   	 samples[i]= (int)(l + m + h);
  	 }
  	es.sdm3 = 0.0;
  	es.sdm2 = 0.0;
  	es.sdm1 = 0.0;


	for (int i = 1; i < samples.length; i+=2) {
	 es.f1p0 += (es.lf * (samples[i]   - es.f1p0)) + antiDenormal;
	 es.f1p1 += (es.lf * (es.f1p0 - es.f1p1));
	 es.f1p2 += (es.lf * (es.f1p1 - es.f1p2));
	 es.f1p3 += (es.lf * (es.f1p2 - es.f1p3));

	 double l = es.f1p3;

	 es.f2p0 += (es.hf * (samples[i]   - es.f2p0)) + antiDenormal;
	 es.f2p1 += (es.hf * (es.f2p0 - es.f2p1));
	 es.f2p2 += (es.hf * (es.f2p1 - es.f2p2));
	 es.f2p3 += (es.hf * (es.f2p2 - es.f2p3));

	 double h = es.sdm3 - es.f2p3;
	 double m = es.sdm3 - (h + l);

	 l *= es.lg;
	 m *= es.mg;
	 h *= es.hg;
	    
	 es.sdm3 = es.sdm2;
	 es.sdm2 = es.sdm1;
	 es.sdm1 = samples[i];

	 samples[i]= (int)(l + m + h);
	}
	 return samples;
	}
    /**
     * Delays one channel by splitStereo frames. A positive value shifts the odd indices, and a
     * negative one (ex = 1) shifts the even indices. The loop walks backward so each source is
     * read before it is overwritten. Example: splitStereo 3 copies index 9 into index 15.
     */
    public static int[] StereoSplitter(int[] sound,int splitStereo)
    {

    	
    	int ex=0;
        if(splitStereo<0){splitStereo= (Math.abs(splitStereo));ex=1;}
        int splitStereoLength=splitStereo*2;
        for (int i = sound.length-ex-1; i >= splitStereoLength; i-=2) {
        	sound[i] = sound[i -(splitStereoLength)] ;
        }
                
        // Zeroes the first 2*splitStereo entries, which clears both channels in those frames.
        for (int i = 0; i < splitStereoLength; i++) {
        
        		sound[i]=  0;
        }
        return sound;
    }
    /**
     * Ducks the signal periodically. The gain starts at volyme, rises by (1 - volyme)/offset per
     * sample up to 1, and resets to volyme at each period. Example: offset 4 and volyme 0.2 give
     * 0.2, 0.4, 0.6, 0.8 and 1.0 for the first five samples, then repeat 0.2, 0.4, 0.6, 0.8 every
     * four samples. A volyme of exactly 1 leaves the array untouched.
     */
    public static int[] Sidechaining(int[] sound,int offset,float volyme)
    {
    	if(volyme!=1){
    	double volymePerSample=(1/(double)offset)*(1-volyme);
    	 double volymesteps=volyme;
    	int toOffset=0;
    	
    for (int i = 0; i < sound.length; i++) {
    		sound[i] =(int)( sound[i]*volymesteps);

    		volymesteps+=volymePerSample;
    		if(volymesteps>1)volymesteps=1;
    		if(toOffset>=offset){volymesteps=volyme;toOffset=0;}
    		toOffset++;
    }
    // Fade out the end of each period so the jump back to the ducked volume doesn't click
    int smoothLength=1512;
    float smoothVolymeStart=1;
    float smoothVolymeSteps=(float)1/smoothLength;
    float smoothVolyme=smoothVolymeStart;
    // Each pass moves i forward by offset - 1511, fades 1512 samples, then moves forward by 1511,
    // so the fades start offset samples apart. Example: offset 4410 starts fades at 2899, 7309 and
    // so on. The gain falls from 1 - 1/1512 down to 0.
    for (int i = 0;;) {
    	i+=((offset-smoothLength)+1);
    	if (i>=sound.length)break;
    	for (int j=i; j < i+smoothLength; j++) {
    		if(j<sound.length){
    			smoothVolyme-=(smoothVolymeSteps);
    		sound[j] = (int)(sound[j]*smoothVolyme);
    		}
    	}
    	smoothVolyme=smoothVolymeStart;
    	i+=((smoothLength-1));
    }
    	}
    	return sound;
    }
    /**
     * Fades in linearly over the first attack samples, starting at 0. attack below 1 is raised to
     * 1. Example: attack 4 gives 0, 0.25, 0.5 and 0.75. The fade-out covers the last release - 1
     * samples, starting at 0 on the final sample and rising. Example: release 4 gives 0, 0.25 and
     * 0.5.
     */
    public static int[] FadeInOut(int[] sound,int attack,int release){
    	if (attack<1)attack=1;
    	float volymePerSample=1.0f/(attack);
    	float volymePerSampleR=1.0f/release;
    	float volyme=0;
    	float volyme2=0;
    for (int i = 0; i < attack; i++) {
    	
    		if (i<sound.length)	sound[i] = (int)(sound[i]*volyme);
    		
    		volyme+=volymePerSample;
    }
    for (int i = sound.length-1; i > sound.length-release && i >= 0; i--) {
    		sound[i] = (int)(sound[i]*volyme2);
    		volyme2+=volymePerSampleR;
    	if (volyme2>1)break;
    }
    return sound;
    
    }
    /**
     * Pans interleaved pairs in place. For positive pan, pan/2 times the left sample is mixed into
     * the right, and the left is scaled by 1 - pan. Negative pan mirrors this. Example: pan 1
     * gives right = 0.5*right + 0.5*left and left = 0. Pan 0 skips the loop. A trailing odd sample
     * is left unchanged.
     */
    public static int[] Pan(int[] sound,float pan)
    {
    	if(pan!=0){
    	float halfPan=pan/2;
    	float left=0;
    	float right=0;
    	float absHalfPan=Math.abs(halfPan);
    	float rightShare=1-halfPan;
    	float leftShare=1-absHalfPan;
    	for (int i = 0; i < sound.length;) {
    		left=sound[i];
    		i++;
    		if (i>=sound.length)break;
    		right=sound[i];
    		if (halfPan>0){
    			right=(right*rightShare)+(left*halfPan);
    			left=left*(1-(halfPan*2));
    		}
    		else if (halfPan<0){
    			left=(left*leftShare)+(right*absHalfPan);
    			right=right*(1-(absHalfPan*2));
    		}
    		sound[i-1] = (int)(left);
    		sound[i] = (int)(right);
    		i++;
    		
    	}
    	}
    	return sound;
    }
    /**
     * Same mixing as Pan, but on two separate channel arrays, looping over soundMono's length.
     * soundMono2 must be at least that long. At pan 0 both branches are skipped.
     */
    public static void PanSingle(int[] soundMono, int[] soundMono2, float pan)
    {
    	float halfPan=pan/2;
    	float left=0;
    	float right=0;
    	float absHalfPan=Math.abs(halfPan);
    	float rightShare=1-halfPan;
    	float leftShare=1-absHalfPan;
    	for (int i = 0; i < soundMono.length; i++) {
    		left=soundMono[i];
    		
    		right=soundMono2[i];
    		if (halfPan>0){
    			right=(right*rightShare)+(left*halfPan);
    			left=left*(1-(halfPan*2));
    		}
    		else if (halfPan<0){
    			left=(left*leftShare)+(right*absHalfPan);
    			right=right*(1-(absHalfPan*2));
    		}
    		soundMono[i] = (int)(left);
    		soundMono2[i] = (int)(right);
    		
    		
    	}
    	
    }
    /**
     * Normalizes each sample to 32767, multiplies by gain, applies tanh and scales by
     * 32767*output, so results stay within ±32767*output. Example: gain 1 and output 1 map 32767
     * to about 24955.
     */
    public static int[] Distortion(int[] sound,double gain,double output)
    {
    	double fullScale=32767;
    	double peak=1/fullScale;
    	for (int i = 0; i < sound.length; i++) {
    	    sound[i] = (int)(Math.tanh(sound[i]*peak*gain)*fullScale*output);
    	}
    	 return sound;
    }
}
