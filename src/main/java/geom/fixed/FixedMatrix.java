package geom.fixed;

//
// A 2x2 matrix of fixed-point values with a chosen number of fraction
// bits: 12 (the default) for rotations, 24 for the contact mass matrix.
//
public class FixedMatrix
{
   /**
    * Long entries let a product of two entries fit before its shift, even with 24 fraction bits.
    */
   public long m00, m01, m10, m11;

   // The number of fraction bits of the entries.
   //
   private final int fractionBits;

   public FixedMatrix()
   {
      this(12);
   }

   public FixedMatrix(int fractionBits)
   {
      this.fractionBits = fractionBits;
   }

   //
   // A new rotation matrix for an 8.24 angle.
   //
   public static FixedMatrix fromAngle(int angle)
   {
      // Always uses the default 12 fraction bits.
      FixedMatrix m = new FixedMatrix();
      m.setRotation(angle);
      return m;
   }

   //
   // Make this the rotation [[c, -s], [s, c]] for an 8.24 angle.
   //
   public void setRotation(int angle)
   {
      // 8.24 to radians: pi is 52707178, and 52707178 / 2^24 is about 3.14159.
      final double a = angle / (double)(1 << 24);
      final long one = 1L << fractionBits;
      // With 12 fraction bits, angle 0 gives 4096 on the diagonal and 0 off it.
      m00 = m11 = Math.round(Math.cos(a) * one);
      m10 = Math.round(Math.sin(a) * one);
      m01 = -m10;
   }

   public void set(FixedMatrix m)
   {
      // Entries are copied as they are; both matrices are expected to use the same fraction bits.
      m00 = m.m00;
      m01 = m.m01;
      m10 = m.m10;
      m11 = m.m11;
   }

   //
   // Replace this matrix by its inverse. A singular matrix is left as it is.
   //
   public void invert()
   {
      // Each product is shifted back before the subtraction, so det keeps the matrix's own
      // fraction bits.
      final long det = ((m00 * m11) >> fractionBits) - ((m01 * m10) >> fractionBits);
      if (det != 0)
      {
         // Holds the old m00, since m00 is overwritten before m11 needs it.
         final long a = m00;
         // Shifting up before dividing keeps the quotient in the same fraction bits.
         m00 = (m11 << fractionBits) / det;
         m11 = (a << fractionBits) / det;
         m01 = (-m01 << fractionBits) / det;
         m10 = (-m10 << fractionBits) / det;
      }
   }

   //
   // Write this matrix times the vector (x, y) into out.
   //
   public void transformInto(int x, int y, FixedVector out)
   {
      final long nx = (m00 * x + m01 * y) >> fractionBits;
      final long ny = (m10 * x + m11 * y) >> fractionBits;
      out.x = (int)nx;
      out.y = (int)ny;
   }

   public void transformVectorInto(FixedVector in, FixedVector out)
   {
      transformInto(in.x, in.y, out);
   }

   //
   // Return this matrix times v as a new vector.
   //
   public FixedVector transform(FixedVector v)
   {
      FixedVector out = new FixedVector();
      transformInto(v.x, v.y, out);
      return out;
   }
}
