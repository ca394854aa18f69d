package x8;

import com.google.zxing.ChecksumException;

/**
 * <p>Implements Reed-Solomon decoding.</p>
 */
public final class a_2 {

	private final b_2 a;

	public a_2() {
		this.a = b_2.f;
	}

	/**
	 * <p>
	 * Decodes given set of received codewords, which include both data and
	 * error-correction codewords. Really, this means it uses Reed-Solomon to
	 * detect and correct errors, in-place, in the input.
	 * </p>
	 *
	 * @param received
	 *            data and error-correction codewords
	 * @param twoS
	 *            number of error-correction codewords available
	 * @param erasures
	 *            positions of known erasures, may be null
	 * @return number of corrected errors
	 * @throws com.google.zxing.ChecksumException
	 *             if decoding fails for any reason
	 */
	public int a(int[] received, int twoS, int[] erasures) throws ChecksumException {
		c_2 poly = new c_2(a, received);
		int[] S = new int[twoS];
		boolean error = false;
		// Syndromes are stored highest index first: S[0] comes from i = twoS and S[twoS - 1] from
		// i = 1.
		for (int i = twoS; i > 0; i--) {
			int eval = poly.b(a.c(i));
			S[twoS - i] = eval;
			if (eval != 0) {
				error = true;
			}
		}

		// If every syndrome is zero, received is left untouched and no corrections are reported.
		if (!error) {
			return 0;
		}

		c_2 knownErrors = a.d();
		if (erasures != null) {
			for (int erasure : erasures) {
				int b = a.c(received.length - 1 - erasure);
				// Add (1 - bx) term:
				c_2 term = new c_2(a, new int[]{a.j(0, b), 1});
				knownErrors = knownErrors.g(term);
			}
		}

		c_2 syndrome = new c_2(a, S);

		c_2[] sigmaOmega =
				d(a.b(twoS, 1), syndrome, twoS);
		c_2 sigma = sigmaOmega[0];
		c_2 omega = sigmaOmega[1];

		int[] errorLocations = b(sigma);
		int[] errorMagnitudes = c(omega, sigma, errorLocations);

		for (int i = 0; i < errorLocations.length; i++) {
			int position = received.length - 1 - a.h(errorLocations[i]);
			// A location that maps before the first codeword cannot be corrected, so decoding
			// fails instead of writing out of range.
			if (position < 0) {
				throw ChecksumException.getChecksumInstance();
			}
			received[position] = a.j(received[position], errorMagnitudes[i]);
		}
		// The count is the number of positions changed in received.
		return errorLocations.length;
	}

	private int[] b(c_2 errorLocator) throws ChecksumException {
		// This is a direct application of Chien's search
		int numErrors = errorLocator.d();
		int[] result = new int[numErrors];
		int e = 0;
		// The search starts at 1 and stops early once numErrors roots are found.
		for (int i = 1; i < a.e() && e < numErrors; i++) {
			if (errorLocator.b(i) == 0) {
				result[e] = a.g(i);
				e++;
			}
		}
		// Fewer roots than the locator's degree means some errors cannot be placed, so decoding
		// fails.
		if (e != numErrors) {
			throw ChecksumException.getChecksumInstance();
		}
		return result;
	}

	private int[] c(c_2 errorEvaluator, c_2 errorLocator, int[] errorLocations) {
		// This is directly applying Forney's Formula
		int s = errorLocator.d();
		int[] result = new int[s];
		for (int i = 1; i <= s; i++) {
			result[s - i] = a.i(i, errorLocator.c(i));
		}
		c_2 formalDerivative = new c_2(a, result);
		int L = errorLocations.length;
		int[] magnitudes = new int[L];
		for (int i = 0; i < L; i++) {
			int x = errorLocations[i];
			int xInverse = a.g(x);
			int numerator = a.j(0, errorEvaluator.b(xInverse));
			int denominator = a.g(formalDerivative.b(xInverse));
			magnitudes[i] = a.i(numerator, denominator);
		}
		return magnitudes;
	}


	private c_2[] d(c_2 a, c_2 b, int R) throws ChecksumException {
		// Assume a's degree is >= b's
		if (a.d() < b.d()) {
			c_2 temp = a;
			a = b;
			b = temp;
		}

		c_2 rLast = a;
		c_2 r = b;
		c_2 tLast = this.a.f();
		c_2 t = this.a.d();

		// Run Euclidean algorithm until r's degree is less than R/2
		while (r.d() >= R / 2) {
			c_2 rLastLast = rLast;
			c_2 tLastLast = tLast;
			rLast = r;
			tLast = t;

			// Divide rLastLast by rLast, with quotient in q and remainder in r
			if (rLast.e()) {
				// Oops, Euclidean algorithm already terminated?
				throw ChecksumException.getChecksumInstance();
			}
			r = rLastLast;
			c_2 q = this.a.f();
			int denominatorLeadingTerm = rLast.c(rLast.d());
			int dltInverse = this.a.g(denominatorLeadingTerm);
			while (r.d() >= rLast.d() && !r.e()) {
				int degreeDiff = r.d() - rLast.d();
				int scale = this.a.i(r.c(r.d()), dltInverse);
				q = q.a(this.a.b(degreeDiff, scale));
				r = r.j(rLast.h(degreeDiff, scale));
			}

			t = q.g(tLast).j(tLastLast).i();
		}

		int sigmaTildeAtZero = t.c(0);
		// sigma is scaled by the inverse of its constant term, so a zero constant term cannot be
		// normalized.
		if (sigmaTildeAtZero == 0) {
			throw ChecksumException.getChecksumInstance();
		}

		int inverse = this.a.g(sigmaTildeAtZero);
		c_2 sigma = t.f(inverse);
		// omega gets the same scale as sigma so the pair stays consistent for the magnitude step.
		c_2 omega = r.f(inverse);
		return new c_2[]{sigma, omega};
	}

}
