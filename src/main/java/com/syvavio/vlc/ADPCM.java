/*
 * Decodes 4-bit ADPCM into 16-bit signed little-endian PCM. It keeps the predicted sample and the
 * step index between calls, so each nibble builds on the one before. adpcm2pcm feeds both nibbles
 * of every byte through adpcm_ct_expand_nibble. That method moves the predictor by an amount taken
 * from the step table, then moves the index by gs_index_adjust. reset returns all state to zero,
 * so a new stream must start after a reset.
 */
package com.syvavio.vlc;

public class ADPCM {

	int g_nEnAudioPreSample = 0;
    int g_nEnAudioIndex = 0;
    int g_nDeAudioPreSample = 0;
    int g_nDeAudioIndex = 0;
    /**
     * Indexed by the nibble's three magnitude bits: codes 0 to 3 shrink the step and codes 4 to 7
     * grow it.
     */
    static final int[] gs_index_adjust = { -1, -1, -1, -1, 2, 4, 6, 8 };

    static final int[] gs_step_table = { 
       7,     8,     9,     10,    11,    12,    13,    14,
       16,    17,    19,    21,    23,    25,    28,    31, 
       34,    37,    41,    45,    50,    55,    60,    66, 
       73,    80,    88,    97,    107,   118,   130,   143, 
       157,   173,   190,   209,   230,   253,   279,   307,
       337,   371,   408,   449,   494,   544,   598,   658, 
       724,   796,   876,   963,   1060,  1166,  1282,  1411, 
       1552,  1707,  1878,  2066,  2272,  2499,  2749,  3024, 
       3327,  3660,  4026,  4428,  4871,  5358,  5894,  6484, 
       7132,  7845,  8630,  9493,  10442, 11487, 12635, 13899, 
       15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 
       32767
    };
    
    private short adpcm_ct_expand_nibble(int code)
     {
     	short retValue = 0;
     	int sign = ((code & 0x8) != 0) ? 1 : 0;
     	code &= 0x7;
     	
     	// Example at index 0 (step 7) with code 3: 7*3/4 gives 5, plus 7/8 gives 0, so diff is 5.
     	// Each division truncates before the two parts are added.
     	int diff = gs_step_table[g_nDeAudioIndex]*code/4 + gs_step_table[g_nDeAudioIndex]/8;
     	
     	if (sign!=0) diff = -diff;
     	
     	g_nDeAudioPreSample += diff;
     	
     	if (g_nDeAudioPreSample > 32767) g_nDeAudioPreSample = 32767;
     	else if (g_nDeAudioPreSample < -32768) g_nDeAudioPreSample = -32768;
     	retValue = (short)g_nDeAudioPreSample;
     	
     	g_nDeAudioIndex += gs_index_adjust[code];
     	
     	if (g_nDeAudioIndex < 0) g_nDeAudioIndex = 0;
     	if (g_nDeAudioIndex > 88) g_nDeAudioIndex = 88;
    	 
     	return retValue;
     }
    
    void adpcm2pcm(byte[] adpcm, byte[] pcm) {
    	
    	int i;
    	short p0;
    	short p1;
    	
    	for (i=0;i<adpcm.length;i++) {
    		if (pcm.length < (i+1)*4) break;
    		p0 = adpcm_ct_expand_nibble(adpcm[i]>>4);
        	p1 = adpcm_ct_expand_nibble(adpcm[i] & 0x0F);
    		pcm[i*4+0] = (byte)(p0 & 0xFF);
    		pcm[i*4+1] = (byte)((p0 >> 8) & 0xFF);
    		pcm[i*4+2] = (byte)(p1 & 0xFF);
    		pcm[i*4+3] = (byte)((p1 >> 8) & 0xFF);
    	}
    	
    }
    
    void reset() {
    	g_nEnAudioPreSample = 0;
        g_nEnAudioIndex = 0;
        g_nDeAudioPreSample = 0;
        g_nDeAudioIndex = 0;
    }
}
