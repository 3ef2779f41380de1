/*
 * Splits audio into low, mid and high bands with two crossover filters per channel. It scales each
 * band by its own gain and writes the sum back into the same buffer, clamped to the sample range.
 * The public filter methods choose a path: when all three gains are equal they touch no samples
 * and return that gain for the caller to apply. Otherwise they reconfigure if the gains changed
 * and run one of four loops for 16-bit or float data, mono or interleaved stereo. All filter state
 * lives in the L and R fields and carries over from one call to the next, so the buffers of one
 * stream must be passed in order.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class Compressor {

	// Small offset added at the first stage of each filter
	private static final double DENORMAL_OFFSET = 2.3283064370807974e-10;

	// internal attributes

	private double lowCoefL, lowStage1L, lowStage2L, lowStage3L, lowOutL;
	/**
	 * Each crossover is a chain of four one-pole low-pass steps: the coefficient, three
	 * intermediate stages and the output. The low set uses the lower frequency and the high set
	 * uses the upper one.
	 */
	private double highCoefL, highStage1L, highStage2L, highStage3L, highOutL;
	/**
	 * Three-sample delay line of the pre-amplified input. inHist1 holds the newest sample and
	 * outHistL the sample from three steps back, which the band split subtracts from.
	 */
	private double inHist1L, inHist2L, outHistL;
	private double lowGainL, midGainL, highGainL;
	/**
	 * The R fields mirror the L ones and are advanced only by the stereo loops; the mono loops use
	 * the L set alone.
	 */
	private double lowCoefR, lowStage1R, lowStage2R, lowStage3R, lowOutR;
	private double highCoefR, highStage1R, highStage2R, highStage3R, highOutR;
	private double inHist1R, inHist2R, outHistR;
	private double lowGainR, midGainR, highGainR;

	/**
	 * Starts with crossovers at 880 and 5000 Hz and unity gains in all three bands.
	 */
	public Compressor(Context context, int samplingRate, int bufferSize, int channels) {
		configure(880, 5000, samplingRate, 1.0, 1.0, 1.0);
	}

	// Resets the filter states of both channels and sets the crossover coefficients and band gains
	private void configure(int lfreq, int wfreq, int samplerate, double lgain, double mgain, double hgain)
	{
		// Because the states are cleared here, any reconfiguration restarts both filters from
		// silence.
		lowCoefL = lowStage1L = lowStage2L = lowStage3L = lowOutL = 0.0;
		highCoefL = highStage1L = highStage2L = highStage3L = highOutL = 0.0;
		inHist1L = inHist2L = outHistL = 0.0;
		// The coefficient is 2·sin(π·f/rate). For example, 880 Hz at 44100 Hz gives about 0.125
		// and 5000 Hz gives about 0.697, so a higher cutoff moves each stage further toward its
		// input per sample.
		lowCoefL = 2 * Math.sin(((double) lfreq / samplerate * Math.PI));
		highCoefL = 2 * Math.sin(((double) wfreq / samplerate * Math.PI));

		lowCoefR = lowStage1R = lowStage2R = lowStage3R = lowOutR = 0.0;
		highCoefR = highStage1R = highStage2R = highStage3R = highOutR = 0.0;
		inHist1R = inHist2R = outHistR = 0.0;
		// Both channels get the same coefficients and gains; only their filter states differ.
		lowCoefR = 2 * Math.sin(((double) lfreq / samplerate * Math.PI));
		highCoefR = 2 * Math.sin(((double) wfreq / samplerate * Math.PI));

		lowGainL = lgain;
		midGainL = mgain;
		highGainL = hgain;
		lowGainR = lgain;
		midGainR = mgain;
		highGainR = hgain;
	}

	/**
	 * Compares just the six stored gains to the requested ones. On any difference it calls
	 * configure with the given frequencies and rate, which also clears the filter states. Equal
	 * gains leave state and coefficients untouched, so filtering continues across buffers.
	 */
	private void reconfigureIfChanged(int lfreq, int wfreq, int samplerate, double lgain, double mgain, double hgain) {
		if (lowGainL != lgain || midGainL != mgain || highGainL != hgain || lowGainR != lgain || midGainR != mgain || highGainR != hgain) {
			configure(lfreq, wfreq, samplerate, lgain, mgain, hgain);
		}
	}

	
	/**
	 * Same as the other constructor, but with crossover frequencies in Hz chosen by the caller.
	 */
	public Compressor(Context context, int LowFrequency, int HighFrequency, int samplingRate, int bufferSize, int channels) {
		configure(LowFrequency, HighFrequency, samplingRate, 1.0, 1.0, 1.0);
	}


	/**
	 * Filters length samples of a single channel in place using the left-channel state; length
	 * must not exceed data.length.
	 */
	private void processShortMono(short[] data, int length, float preampGain) {
		if (data == null) {
			return;
		}
		int i;

		for (i = 0; i < length; i++) {
			// The pre-amp gain is applied before filtering, so it scales the input to every band
			// equally.
			double nx = data[i] * preampGain;

			// Four chained smoothing steps form the low-pass at the lower crossover; the offset
			// enters only at the first step.
			lowStage1L += (nx - lowStage1L) * lowCoefL + DENORMAL_OFFSET;
			lowStage2L += (lowStage1L - lowStage2L) * lowCoefL;
			lowStage3L += (lowStage2L - lowStage3L) * lowCoefL;
			lowOutL += lowCoefL * (lowStage3L - lowOutL);

			highStage1L += (nx - highStage1L) * highCoefL + DENORMAL_OFFSET;
			highStage2L += (highStage1L - highStage2L) * highCoefL;
			highStage3L += (highStage2L - highStage3L) * highCoefL;
			highOutL += highCoefL * (highStage3L - highOutL);

			// high is the delayed input minus the upper low-pass, and mid reduces to highOut −
			// lowOut, the part between the two cutoffs. With all gains at 1 the three bands sum
			// back to outHistL, the input from three samples earlier.
			double high = (outHistL - highOutL);
			double low = lowGainL * lowOutL;
			double mid = midGainL * (outHistL - (high + lowOutL));
			high = highGainL * high;

			// The delay line shifts only after outHistL was read above; reversing the order would
			// mix the current sample into the bands.
			outHistL = inHist2L;
			inHist2L = inHist1L;
			inHist1L = nx;

			double out = low + mid + high;
			// Values beyond the 16-bit range saturate instead of wrapping, so 40000.0 becomes
			// 32767. In-range values are truncated toward zero by the cast.
			if (out > Short.MAX_VALUE) {
				data[i] = Short.MAX_VALUE;
			} else if (out < Short.MIN_VALUE) {
				data[i] = Short.MIN_VALUE;
			} else {
				data[i] = (short) out;
			}
		}
	}

	/**
	 * Float version of the mono loop; it expects samples between −1.0 and 1.0 and clamps its
	 * output to that range.
	 */
	private void processFloatMono(float[] data, int length, float preampGain) {
		if (data == null) {
			return;
		}
		int i;

		for (i = 0; i < length; i++) {
			double nx = data[i] * (double) preampGain;

			lowStage1L += (nx - lowStage1L) * lowCoefL + DENORMAL_OFFSET;
			lowStage2L += (lowStage1L - lowStage2L) * lowCoefL;
			lowStage3L += (lowStage2L - lowStage3L) * lowCoefL;
			lowOutL += lowCoefL * (lowStage3L - lowOutL);

			highStage1L += (nx - highStage1L) * highCoefL + DENORMAL_OFFSET;
			highStage2L += (highStage1L - highStage2L) * highCoefL;
			highStage3L += (highStage2L - highStage3L) * highCoefL;
			highOutL += highCoefL * (highStage3L - highOutL);

			double high = (outHistL - highOutL);
			double low = lowGainL * lowOutL;
			double mid = midGainL * (outHistL - (high + lowOutL));
			high = highGainL * high;

			outHistL = inHist2L;
			inHist2L = inHist1L;
			inHist1L = nx;

			double out = low + mid + high;
			if (out > 1.0) {
				out = 1.0;
			} else if (out < -1.0) {
				out = -1.0;
			}

			data[i] = (float) out;
		}
	}

	/**
	 * Processes interleaved stereo in place, with even indices left and odd indices right, and
	 * length counting the samples of both channels. For length 5 the loop runs twice and data[4]
	 * is left as it is.
	 */
	private void processShortStereo(short[] data, int length, float preampGainIn) {
		if (data == null) {
			return;
		}
		int i;

		for (i = 0; i < (length / 2); i++) {
			float preampGain = preampGainIn;
			double hLnx = (data[2 * i] * preampGain);
			double hRnx = (data[2 * i + 1] * preampGain);

			lowStage1L += (hLnx - lowStage1L) * lowCoefL + DENORMAL_OFFSET;
			lowStage2L += (lowStage1L - lowStage2L) * lowCoefL;
			lowStage3L += (lowStage2L - lowStage3L) * lowCoefL;
			lowOutL += lowCoefL * (lowStage3L - lowOutL);

			highStage1L += (hLnx - highStage1L) * highCoefL + DENORMAL_OFFSET;
			highStage2L += (highStage1L - highStage2L) * highCoefL;
			highStage3L += (highStage2L - highStage3L) * highCoefL;
			highOutL += highCoefL * (highStage3L - highOutL);

			double high = (outHistL - highOutL);
			double low = lowGainL * lowOutL;
			double mid = midGainL * (outHistL - (high + lowOutL));
			high = highGainL * high;

			outHistL = inHist2L;
			inHist2L = inHist1L;
			inHist1L = hLnx;

			// The left result is held unclamped while the right channel runs through its own
			// independent state.
			double out = low + mid + high;

			// Right ( channel 2)
			lowStage1R += (hRnx - lowStage1R) * lowCoefR + DENORMAL_OFFSET;
			lowStage2R += (lowStage1R - lowStage2R) * lowCoefR;
			lowStage3R += (lowStage2R - lowStage3R) * lowCoefR;
			lowOutR += lowCoefR * (lowStage3R - lowOutR);

			highStage1R += (hRnx - highStage1R) * highCoefR + DENORMAL_OFFSET;
			highStage2R += (highStage1R - highStage2R) * highCoefR;
			highStage3R += (highStage2R - highStage3R) * highCoefR;
			highOutR += highCoefR * (highStage3R - highOutR);

			double highR = (outHistR - highOutR);
			double lowR = lowGainR * lowOutR;
			double midR = midGainR * (outHistR - (highR + lowOutR));
			highR = highGainR * highR;

			outHistR = inHist2R;
			inHist2R = inHist1R;
			inHist1R = hRnx;

			double outR = lowR + midR + highR;

			// Both channels are clamped only after both are computed, then written back as a pair.
			if (out > Short.MAX_VALUE) {
				out = Short.MAX_VALUE;
			} else if (out < Short.MIN_VALUE) {
				out = Short.MIN_VALUE;
			}

			if (outR > Short.MAX_VALUE) {
				outR = Short.MAX_VALUE;
			} else if (outR < Short.MIN_VALUE) {
				outR = Short.MIN_VALUE;
			}

			data[2 * i] = (short) out;
			data[2 * i + 1] = (short) outR;
		}
	}

	/**
	 * Float version of the stereo loop, clamping each channel to the range −1.0 to 1.0.
	 */
	private void processFloatStereo(float[] data, int sampleCount, float preampGainIn) {
		if (data == null) {
			return;
		}
		int i;

		for (i = 0; i < (sampleCount / 2); i++) {
			float preampGain = preampGainIn;
			double hLnx = (data[2 * i] * (double) preampGain);
			double hRnx = (data[2 * i + 1] * (double) preampGain);

			lowStage1L += (hLnx - lowStage1L) * lowCoefL + DENORMAL_OFFSET;
			lowStage2L += (lowStage1L - lowStage2L) * lowCoefL;
			lowStage3L += (lowStage2L - lowStage3L) * lowCoefL;
			lowOutL += lowCoefL * (lowStage3L - lowOutL);

			highStage1L += (hLnx - highStage1L) * highCoefL + DENORMAL_OFFSET;
			highStage2L += (highStage1L - highStage2L) * highCoefL;
			highStage3L += (highStage2L - highStage3L) * highCoefL;
			highOutL += highCoefL * (highStage3L - highOutL);

			double high = (outHistL - highOutL);
			double low = lowGainL * lowOutL;
			double mid = midGainL * (outHistL - (high + lowOutL));
			high = highGainL * high;

			outHistL = inHist2L;
			inHist2L = inHist1L;
			inHist1L = hLnx;

			double out = low + mid + high;

			// Right ( channel 2)
			lowStage1R += (hRnx - lowStage1R) * lowCoefR + DENORMAL_OFFSET;
			lowStage2R += (lowStage1R - lowStage2R) * lowCoefR;
			lowStage3R += (lowStage2R - lowStage3R) * lowCoefR;
			lowOutR += lowCoefR * (lowStage3R - lowOutR);

			highStage1R += (hRnx - highStage1R) * highCoefR + DENORMAL_OFFSET;
			highStage2R += (highStage1R - highStage2R) * highCoefR;
			highStage3R += (highStage2R - highStage3R) * highCoefR;
			highOutR += highCoefR * (highStage3R - highOutR);

			double highR = (outHistR - highOutR);
			double lowR = lowGainR * lowOutR;
			double midR = midGainR * (outHistR - (highR + lowOutR));
			highR = highGainR * highR;

			outHistR = inHist2R;
			inHist2R = inHist1R;
			inHist1R = hRnx;

			double outR = lowR + midR + highR;

			if (out > 1.0) {
				out = 1.0;
			} else if (out < -1.0) {
				out = -1.0;
			}

			if (outR > 1.0) {
				outR = 1.0;
			} else if (outR < -1.0) {
				outR = -1.0;
			}

			data[2 * i] = (float) out;
			data[2 * i + 1] = (float) outR;
		}
	}

	/**
	 * Uses the default 880 and 5000 Hz crossovers; the return value is as in filterShortChannels.
	 */
	public float filterShort(Context context, int samplingRate, int channelCount, short[] data, int bufferLength, int length, double lowGain, double midGain, double highGain) {
		return filterShortChannels(context,880, 5000, samplingRate, channelCount, data, bufferLength, length, lowGain, midGain, highGain);
	}

	public float filterFloat(Context context, int samplingRate, int channelCount, float[] data, int bufferLength, int length, double lowGain, double midGain, double highGain) {
		return filterFloatChannels(context, 880, 5000, samplingRate, channelCount, data, bufferLength, length, lowGain, midGain, highGain);
	}

	/**
	 * When all three gains are equal the data is not touched and the shared gain is returned for
	 * the caller to apply; for example, gains 0.5, 0.5 and 0.5 return 0.5. Otherwise the bands are
	 * filtered in place with unity pre-amp and 1.0 is returned. Any channelCount other than 1
	 * takes the stereo path.
	 */
	public float filterShortChannels(Context context, int lowFreq, int highFreq, int samplingRate, int channelCount, short[] data, int bufferLength, int length, double lowGain, double midGain, double highGain) {
		float volumeGain;
		boolean audioModified = true;

		if (lowGain == midGain && lowGain == highGain) {
			volumeGain = (float) (1.0f * lowGain);
			audioModified = false;
		} else {
			volumeGain = 1.0f; // unity preamp gain for the filter
			// Reconfigures only if the gains changed.
			reconfigureIfChanged(lowFreq, highFreq, samplingRate, lowGain, midGain, highGain);
		}

		if (audioModified) {
			if (channelCount == 1) {
				processShortMono(data, length, volumeGain);
			} else {
				processShortStereo(data, length, volumeGain);
			}
		}

		return volumeGain;
	}

	/**
	 * Float version of filterShortChannels, with the same equal-gain shortcut and return value.
	 */
	public float filterFloatChannels(Context context, int lowFreq, int highFreq, int samplingRate, int channelCount, float[] data, int bufferLength, int length, double lowGain, double midGain, double highGain) {
		float volumeGain;
		boolean audioModified = true;

		if (lowGain == midGain && lowGain == highGain) {
			volumeGain = (float) (1.0f * lowGain);
			audioModified = false;
		} else {
			volumeGain = 1.0f;
			reconfigureIfChanged(lowFreq, highFreq, samplingRate, lowGain, midGain, highGain);
		}

		if (audioModified) {
			if (channelCount == 1) {
				processFloatMono(data, length, volumeGain);
			} else {
				processFloatStereo(data, length, volumeGain);
			}
		}

		return volumeGain;
	}

	private void reset() {
	}

	public void release(Context context) {
		reset();
	}
}
