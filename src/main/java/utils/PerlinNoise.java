package utils;

import java.util.Random;

public class PerlinNoise {

	private int[] permutation;

	public PerlinNoise(long seed) {

		Random rnd = new Random(seed);

		// shuffle 0..255, then repeat it so that indices up to 511 need no wrapping
		permutation = new int[512];
		for (int i=0; i<256; i++) {
			permutation[i] = i;
		}
		for (int i=255; i>0; i--) {
			int k = rnd.nextInt(i+1);
			int tmp = permutation[i];
			permutation[i] = permutation[k];
			permutation[k] = tmp;
		}
		for (int i=0; i<256; i++) {
			permutation[256+i] = permutation[i];
		}

	}

	public double getValue(double x, double y, double z) {

		// lattice cube containing the point, and the point's position within it

		double xf = Math.floor(x), yf = Math.floor(y), zf = Math.floor(z);
		int xi = (int) xf & 255, yi = (int) yf & 255, zi = (int) zf & 255;
		x -= xf;
		y -= yf;
		z -= zf;

		double u = fade(x), v = fade(y), w = fade(z);

		// hash the eight corners of the cube

		int a = permutation[xi] + yi, aa = permutation[a] + zi, ab = permutation[a+1] + zi;
		int b = permutation[xi+1] + yi, ba = permutation[b] + zi, bb = permutation[b+1] + zi;

		// blend the corners' gradient contributions

		double v0 = lerp(v, lerp(u, grad(permutation[aa], x, y, z), grad(permutation[ba], x-1, y, z)),
				lerp(u, grad(permutation[ab], x, y-1, z), grad(permutation[bb], x-1, y-1, z)));
		double v1 = lerp(v, lerp(u, grad(permutation[aa+1], x, y, z-1), grad(permutation[ba+1], x-1, y, z-1)),
				lerp(u, grad(permutation[ab+1], x, y-1, z-1), grad(permutation[bb+1], x-1, y-1, z-1)));

		// the blend can overshoot 1 slightly near some lattice points
		return Math.max(-1, Math.min(1, lerp(w, v0, v1)));

	}

	private static double fade(double t) {
		return t * t * t * (t * (t * 6 - 15) + 10);
	}

	private static double lerp(double t, double a, double b) {
		return a + t * (b - a);
	}

	// dot product of (x, y, z) with one of the twelve cube-edge gradients picked by the hash
	private static double grad(int hash, double x, double y, double z) {
		int h = hash & 15;
		double u = h < 8 ? x : y;
		double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
		return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
	}

}
