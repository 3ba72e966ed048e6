package geom.fixed;

//
// Scalar helpers for 20.12 fixed point (4096 stands for 1.0) and for
// angles in 8.24 radians (pi is 52707178).
//
public class FixedMath
{
   // Two pi in 8.24 radians.
   //
   private static final int TWO_PI = 105414356;

   //
   // Convert a whole number to 20.12.
   //
   public static int toFixed(int value)
   {
      // Only 20 bits remain for the whole part, so values beyond 524287 overflow.
      return value << 12;
   }

   //
   // Divide two 20.12 values, giving a 20.12 quotient.
   //
   public static int fixedDivide(int a, int b)
   {
      // Widening first keeps a's high bits: 3.0 / 2.0 is (12288 << 12) / 8192 = 6144, or 1.5. A b
      // of 0 throws.
      return (int)(((long)a << 12) / b);
   }

   //
   // Wrap an 8.24 angle into the range 0 to two pi.
   //
   public static int normalizeAngle(int angle)
   {
      angle %= TWO_PI;
      // Java's % keeps the dividend's sign, so a negative remainder needs two pi added.
      return angle < 0 ? angle + TWO_PI : angle;
   }
}
