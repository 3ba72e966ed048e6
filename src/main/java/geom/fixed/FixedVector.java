package geom.fixed;

//
// A 2D vector in 20.12 fixed point: 4096 stands for 1.0, one pixel.
// Products are taken in long before they are shifted back.
//
public class FixedVector
{
   /**
    * Shared by every caller and its fields are public, so it must never be modified.
    */
   public static final FixedVector UNIT_X = new FixedVector(1 << 12, 0);

   public int x, y;

   public FixedVector()
   {
   }

   public FixedVector(int x, int y)
   {
      this.x = x;
      this.y = y;
   }

   public FixedVector(FixedVector v)
   {
      this(v.x, v.y);
   }

   //
   // A vector at a position given in whole pixels.
   //
   public static FixedVector of(int px, int py)
   {
      // Pixels to 20.12: (3, -2) becomes (12288, -8192).
      return new FixedVector(px << 12, py << 12);
   }

   public int toPixelX()
   {
      // An arithmetic shift rounds toward negative infinity: -2048 (-0.5) gives pixel -1.
      return x >> 12;
   }

   public int toPixelY()
   {
      return y >> 12;
   }

   public void set(FixedVector v)
   {
      x = v.x;
      y = v.y;
   }

   public void setXY(int x, int y)
   {
      this.x = x;
      this.y = y;
   }

   public void subtract(FixedVector v)
   {
      x -= v.x;
      y -= v.y;
   }

   //
   // Make this vector a minus b.
   //
   public void setDifference(FixedVector a, FixedVector b)
   {
      x = a.x - b.x;
      y = a.y - b.y;
   }

   //
   // Make this vector v times the 20.12 factor s.
   //
   public void setScaled(FixedVector v, int s)
   {
      // The product is taken in long so it does not overflow before the shift: 2.0 * 1.5 is (8192
      // * 6144) >> 12 = 12288, or 3.0.
      x = (int)(((long)v.x * s) >> 12);
      y = (int)(((long)v.y * s) >> 12);
   }

   //
   // Add v times the 20.12 factor s to this vector.
   //
   public void addScaledVector(FixedVector v, int s)
   {
      addScaled(v.x, v.y, s);
   }

   //
   // Add v times the 20.12 time slice dt to this vector.
   //
   public void addScaledInt(FixedVector v, int dt)
   {
      addScaled(v.x, v.y, dt);
   }

   public void addScaled(int vx, int vy, int s)
   {
      x += (int)(((long)vx * s) >> 12);
      y += (int)(((long)vy * s) >> 12);
   }

   //
   // Multiply by a 20.12 factor.
   //
   public void scaleFixed(long f)
   {
      x = (int)((x * f) >> 12);
      y = (int)((y * f) >> 12);
   }

   //
   // Multiply by a whole number.
   //
   public void scale(int k)
   {
      // No widening here, so the product must fit in int.
      x *= k;
      y *= k;
   }

   //
   // Divide by a 20.12 value.
   //
   public void divideBy(int d)
   {
      // A d of 0 throws ArithmeticException.
      x = (int)(((long)x << 12) / d);
      y = (int)(((long)y << 12) / d);
   }

   //
   // Divide by a whole number.
   //
   public void divideByInt(int n)
   {
      // Integer division truncates toward zero, unlike the shifts used elsewhere.
      x /= n;
      y /= n;
   }

   //
   // Turn by 90 degrees: (x, y) becomes (y, -x).
   //
   public void rotate90()
   {
      final int t = x;
      x = y;
      y = -t;
   }

   //
   // Replace this offset from a body's centre by the velocity it has when
   // the body spins at w (8.24 radians per time unit); bodies turn by -w
   // in SoftBody.moveBy, so the offset (x, y) moves along (y, -x).
   //
   public void toSpinVelocity(int w)
   {
      final int t = x;
      // w has 24 fraction bits, so shifting by 24 leaves the result in the offset's 20.12.
      x = (int)(((long)y * w) >> 24);
      y = (int)((-(long)t * w) >> 24);
   }

   //
   // The squared length in 20.12.
   //
   public int lengthSquared()
   {
      // The sum carries 24 fraction bits; shifting by 12 returns 20.12, so (1.0, 0) gives 4096.
      return (int)(((long)x * x + (long)y * y) >> 12);
   }

   //
   // The squared length in whole units.
   //
   public int lengthSquaredScaled()
   {
      // Shifting off all 24 fraction bits leaves whole units: (3.0, 4.0) gives 25.
      return (int)(((long)x * x + (long)y * y) >> 24);
   }

   //
   // The length in 20.12, rounded down.
   //
   public int approxLength()
   {
      // The root of a 24-fraction-bit square has 12 fraction bits, so no shift is needed: (3.0,
      // 4.0) gives 20480, or 5.0.
      return (int)Math.sqrt((long)x * x + (long)y * y);
   }

   //
   // A cheap length in 20.12: the larger component plus half the smaller.
   // It is never below the true length and at most 12% above it.
   //
   public int estimateLength()
   {
      final int ax = Math.abs(x), ay = Math.abs(y);
      // For (3.0, 4.0): 16384 + 6144 = 22528, which is 5.5 against a true 5.0.
      return ax > ay ? ax + (ay >> 1) : ay + (ax >> 1);
   }

   //
   // Scale to length 1.0 (4096). A zero vector is left alone.
   //
   public void normalize()
   {
      final int len = approxLength();
      if (len != 0)
         divideBy(len);
   }

   //
   // Scale to length 1.0 without the zero check; for vectors known not
   // to be zero.
   //
   public void normalizeFast()
   {
      // A zero vector divides by zero here and throws.
      divideBy(approxLength());
   }

   //
   // Whether this point lies on the side of the line from a to b that
   // (b - a).rotate90() points away from: cross(b - a, this - a) > 0.
   //
   public boolean isLeft(FixedVector a, FixedVector b)
   {
      // Products in long, because each difference can use the full int range.
      return (long)(b.x - a.x) * (y - a.y) - (long)(b.y - a.y) * (x - a.x) > 0;
   }

   //
   // Whether the segments p1-p2 and q1-q2 cross; if so the crossing
   // point is written into out.
   //
   public static boolean intersect(FixedVector p1, FixedVector p2, FixedVector q1, FixedVector q2, FixedVector out)
   {
      final long rx = p2.x - p1.x, ry = p2.y - p1.y;
      final long sx = q2.x - q1.x, sy = q2.y - q1.y;
      final long qx = q1.x - p1.x, qy = q1.y - p1.y;
      // Cross products, brought back to 20.12.
      long den = (rx * sy - ry * sx) >> 12;
      long t = (qx * sy - qy * sx) >> 12;
      long u = (qx * ry - qy * rx) >> 12;
      // den is zero for parallel or collinear segments, and those never count as crossing.
      if (den == 0)
         return false;
      // Flipping all three signs makes den positive, so one range test serves both orientations.
      if (den < 0)
      {
         den = -den;
         t = -t;
         u = -u;
      }
      // t / den and u / den are the positions along each segment; both must lie from 0 to 1, ends
      // included.
      if (t < 0 || t > den || u < 0 || u > den)
         return false;
      // The position along p1-p2 as a 20.12 fraction.
      final long f = (t << 12) / den;
      // f is t / den in 20.12, so a crossing halfway along p1-p2 gives f = 2048.
      out.x = p1.x + (int)((rx * f) >> 12);
      out.y = p1.y + (int)((ry * f) >> 12);
      return true;
   }
}
