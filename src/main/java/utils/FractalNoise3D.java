/*
 * Produces fractal noise by adding several octaves of PerlinNoise, each octave with its own
 * generator seeded from one Random, so the same seed reproduces the same field. Each octave is
 * sampled at a higher frequency and weighted by a smaller amplitude. The weighted sum is divided
 * by the total weight. The 2D and 1D overloads fix the missing coordinates at 0.5.
 */
package utils;

import java.util.Random;

public class FractalNoise3D {

	private int nLevels;
	private double amplitudeFactor, frequencyFactor;
	private PerlinNoise[] perlinNoises;

	public FractalNoise3D(int nLevels, double amplitudeFactor, double frequencyFactor, long seed) {
		
		this.nLevels = nLevels;
		this.amplitudeFactor = amplitudeFactor;
		this.frequencyFactor = frequencyFactor;
		
		Random rnd = new Random(seed);
		
		perlinNoises = new PerlinNoise[nLevels];
		for (int i=0; i<nLevels; i++) {
			perlinNoises[i] = new PerlinNoise(rnd.nextLong());
		}

	}

	public double getValue(double x, double y, double z) {

		// sum octaves of noise

		double v = 0;
		double amplitudeSum = 0;

		double amplitude = 1;
		double frequency = 1;
		for (int level=0; level<nLevels; level++) {
			v += amplitude*perlinNoises[level].getValue(x * frequency, y * frequency, z * frequency);
			amplitudeSum += amplitude;
			// With both factors 2 and three levels, the amplitudes are 1, 0.5 and 0.25 (sum 1.75)
			// and the frequencies are 1, 2 and 4.
			amplitude /= amplitudeFactor;
			frequency *= frequencyFactor;
		}

		// Normalising by the weight sum makes the result a weighted average of the octave values;
		// with nLevels 0 this is 0/0, giving NaN.
		return v/amplitudeSum;

	}

	public double getValue(double x, double y) {
		return getValue(x, y, 0.5);
	}

	public double getValue(double x) {
		return getValue(x, 0.5, 0.5);
	}

}
