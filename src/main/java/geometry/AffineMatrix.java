package geometry;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An affine transformation in a plane.
 */
public class AffineMatrix implements Cloneable, Serializable {
    /**
     * Transform type.
     */
    transient int type;
    /**
     * Scaling along Y axis.
     */
    double scaleY;
    /**
     * Scaling along X axis.
     */
    double scaleX;
    /**
     * Translation along Y axis.
     */
    double translateY;
    /**
     * Translation along X axis.
     */
    double translateX;
    /**
     * Shearing along X axis.
     */
    double shearX;
    /**
     * Shearing along Y axis.
     */
    double shearY;

    /**
     * Create identity matrix.
     */
    public AffineMatrix() {
        // Type 0 is what setTranslation also assigns for a zero offset, so it marks the identity.
        type = 0;
        this.scaleY = 1.0D;
        this.scaleX = 1.0D;
        this.translateY = 0.0D;
        this.translateX = 0.0D;
        this.shearX = 0.0D;
        this.shearY = 0.0D;
    }

    /**
     * Create translation transformation.
     *
     * @param x X translation
     * @param y Y translation
     * @return new instance
     */
    public static AffineMatrix translation(double x, double y) {
        AffineMatrix matrix = new AffineMatrix();
        matrix.setTranslation(x, y);
        return matrix;
    }

    /**
     * Retrieve matrix.
     *
     * @param matrix Target array
     */
    public void getMatrix(double[] matrix) {
        // The layout is m00, m10, m01, m11, m02, m12. The array needs 4 slots, or at least 6 if it
        // is longer than 4; a 5-slot array throws after writing four values.
        matrix[0] = scaleX;
        matrix[1] = shearY;
        matrix[2] = shearX;
        matrix[3] = scaleY;
        if (matrix.length > 4) {
            matrix[4] = translateX;
            matrix[5] = translateY;
        }
    }

    /**
     * Create a copy of this matrix.
     */
    @Override
    public Object clone() {
        try {
            // All fields are primitives, so the copy shares nothing with this matrix, including
            // the transient type. The exception cannot occur because the class implements
            // Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();
        }
    }

    /**
     * Set this matrix to translation transformation.
     *
     * @param x X translation
     * @param y Y translation
     */
    public void setTranslation(double x, double y) {
        // Scale and shear are reset, so any earlier transform is replaced, not combined.
        this.scaleY = 1.0D;
        this.scaleX = 1.0D;
        this.shearY = 0.0D;
        this.shearX = 0.0D;
        this.translateX = x;
        this.translateY = y;
        // A zero offset gets the identity type, so translation(0, 0) is typed like new
        // AffineMatrix().
        if (x == 0.0D && y == 0.0D) {
            this.type = 0;
        } else {
            this.type = 1;
        }
    }

    /**
     * Calculate points transform.
     *
     * @param source      Source points
     * @param sourceIndex Start index in the source array
     * @param target      Target points
     * @param targetIndex Start index in the target array
     * @param pointCount  Number of points to transform
     */
    public void transformPoints(float[] source,
                                int sourceIndex,
                                float[] target,
                                int targetIndex,
                                int pointCount) {
        // If the target starts inside the source range of the same array, a forward pass would
        // overwrite points it has not read yet. For example, with sourceIndex 0, targetIndex 2 and
        // pointCount 3, the offset is 6 and endIndex is 6. The pass then runs backwards from
        // source 4 to target 6, with step -2.
        int step = 2;
        // Overlapping ranges in the same array are processed backwards
        if (source == target && sourceIndex < targetIndex) {
            final int offset = pointCount * 2;
            final int endIndex = sourceIndex + offset;
            if (targetIndex < endIndex) {
                sourceIndex = endIndex - 2;
                targetIndex += offset - 2;
                step = -2;
            }
        }

        // Runs pointCount times; a count of zero or less transforms nothing.
        for (--pointCount; pointCount >= 0; --pointCount) {
            // Both coordinates are read before writing, so source and target may be the same
            // slots.
            float px = source[sourceIndex];
            float py = source[sourceIndex + 1];
            // Computed in double and narrowed to float: x' = m00*x + m01*y + m02.
            target[targetIndex] = (float) (px * this.scaleX + py * this.shearX + this.translateX);
            target[targetIndex + 1] = (float) (px * this.shearY + py * this.scaleY + this.translateY);
            sourceIndex += step;
            targetIndex += step;
        }

    }

    /**
     * Compare with another transformation.
     *
     * @param other Matrix to compare
     * @return true of both transformation are equal
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            if (other instanceof AffineMatrix) {
                AffineMatrix matrix = (AffineMatrix) other;
                // Only the six coefficients are compared, not type. With ==, NaN never matches,
                // and 0.0 equals -0.0.
                if (this.scaleX == matrix.scaleX && this.shearX == matrix.shearX && this.translateX == matrix.translateX &&
                        this.shearY == matrix.shearY && this.scaleY == matrix.scaleY && this.translateY == matrix.translateY) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, so coefficients that equals treats as equal hash alike.
        return Arrays.hashCode(new double[]{this.scaleX + 0.0D, this.shearX + 0.0D, this.translateX + 0.0D,
                this.shearY + 0.0D, this.scaleY + 0.0D, this.translateY + 0.0D});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Prints the rows as [[m00, m01, m02], [m10, m11, m12]].
        return this.getClass().getName() + "[[" + this.scaleX + ", " + this.shearX + ", " + this.translateX + "], [" + this.shearY + ", " + this.scaleY + ", " + this.translateY + "]]";
    }

    /**
     * Create transform matrix.
     *
     * @param m00 Element 0, 0
     * @param m10 Element 1, 0
     * @param m01 Element 0, 1
     * @param m11 Element 1, 1
     * @param m02 Element 0, 2
     * @param m12 Element 1, 2
     */
    public AffineMatrix(float m00, float m10, float m01, float m11, float m02, float m12) {
        // Type -1 marks coefficients that are not classified; the float arguments are widened to
        // double.
        type = -1;
        this.scaleX = m00;
        this.shearY = m10;
        this.shearX = m01;
        this.scaleY = m11;
        this.translateX = m02;
        this.translateY = m12;
    }
}
