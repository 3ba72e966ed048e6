package geom.fixed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedVectorTest
{
   private static void assertVector(int x, int y, FixedVector v, int delta)
   {
      // The ints widen to doubles, so delta is an absolute tolerance in raw fixed-point units.
      assertEquals("x", x, v.x, delta);
      assertEquals("y", y, v.y, delta);
   }

   @Test
   public void rotationSignsAgree()
   {
      // rotate90 turns an edge pointing right to a normal pointing up the screen (y grows
      // downwards).
      FixedVector edge = FixedVector.of(1, 0);
      edge.rotate90();
      // One unit is 4096 here: of(1, 0) holds x = 1 << 12.
      assertVector(0, -4096, edge, 0);

      // A quarter turn takes x to y.
      FixedVector turned = FixedMatrix.fromAngle(52707178 / 2).transform(FixedVector.UNIT_X);
      assertVector(0, 4096, turned, 1);

      // A body spinning at w turns by -w per time unit (SoftBody.moveBy); toSpinVelocity(w) must give the
      // velocity with which an offset on it moves: its step over a small dt matches the turned
      // offset.
      final int w = 1 << 24;
      final int dt = 41;
      FixedVector offset = FixedVector.of(100, 50);
      FixedVector velocity = new FixedVector(offset);
      velocity.toSpinVelocity(w);
      assertVector(50 << 12, -100 << 12, velocity, 0);
      // The angle is w * dt >> 12 = (1 << 24) * 41 >> 12 = 41 << 12.
      FixedVector moved = FixedMatrix.fromAngle(-(int)(((long)w * dt) >> 12)).transform(offset);
      moved.subtract(offset);
      velocity.scaleFixed(dt);
      // The tolerance of 64 covers the gap between the straight velocity step and the arc the
      // rotation follows.
      assertVector(velocity.x, velocity.y, moved, 64);
   }

   @Test
   public void normalizeKeepsZeroAndScalesToOne()
   {
      FixedVector zero = new FixedVector();
      zero.normalize();
      assertVector(0, 0, zero, 0);

      FixedVector v = FixedVector.of(-3, 4);
      v.normalize();
      // (-3, 4) has length 5: -0.6 * 4096 = -2457.6 and 0.8 * 4096 = 3276.8, and delta 1 allows
      // for the rounding.
      assertVector(-2457, 3276, v, 1);
   }

   @Test
   public void divideByIsAFixedPointQuotientTakenInLong()
   {
      // 2000 / 0.5 = 4000 pixels: 2000 << 24 does not fit an int.
      FixedVector v = FixedVector.of(2000, -6);
      // At 4096 per unit, 2048 is 0.5, so -6 becomes -12.
      v.divideBy(2048);
      assertVector(4000 << 12, -12 << 12, v, 0);
   }
}
