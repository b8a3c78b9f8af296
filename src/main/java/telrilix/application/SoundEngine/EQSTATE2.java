package telrilix.application.SoundEngine;

/**
 * State for one three-band EQ: a coefficient and four poles per filter, three past samples and a
 * gain per band. The constructor sets every field to zero.
 */
public class EQSTATE2 //    Three-band EQ3
{
	public double 
	   /* Filter #1 (Low band) */
    lf    // Filter coefficients

  , f1p0  // Poles
  , f1p1
  , f1p2
  , f1p3

    /* Filter #2 (High band) */
  , hf    // Filter coefficients

  , f2p0  // Poles
  , f2p1
  , f2p2
  , f2p3

    /* Sample history buffer */
  , sdm1  // Sample data minus 1
  , sdm2  // 2
  , sdm3  // 3

    /* Gain Controls */
  , lg    // low  gain
  , mg    // mid  gain
  , hg;   // high gain
	
	public EQSTATE2() 
	{ 
		lf = 0.0; 
		f1p0 = 0.0; f1p1 = 0.0; f1p2 = 0.0; f1p3 = 0.0;
		hf = 0.0;
		f2p0 = 0.0; f2p1 = 0.0; f2p2 = 0.0; f2p3 = 0.0;
		sdm1 = 0.0; sdm2 = 0.0; sdm3 = 0.0;
		lg = 0.0; mg = 0.0; hg = 0.0;
	}
}
