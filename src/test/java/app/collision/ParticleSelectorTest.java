/*
 * Tests for ParticleSelector subclasses run against a World. One test checks that a tracking
 * selector reports a body once when it starts matching and again only after it has stopped
 * matching. The other checks that copying a World rebinds each selector to the copy's bodies,
 * while a body never added to any world stays as it is.
 */
package app.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ParticleSelectorTest
{
   // A caller's selector: bodies turned between two angles given in degrees (mode 2).
   static class AngleSelector extends ParticleSelector
   {
      AngleSelector(int fromDegrees, int toDegrees)
      {
         // Mode 2 with the two degree bounds in the fifth and sixth arguments; every other
         // argument is left null or zero.
         super(null, null, null, 2, fromDegrees, toDegrees, 0, 0, null);
      }
   }

   // A caller's selector: its body while it lies inside a box (mode 0).
   static class BoxSelector extends ParticleSelector
   {
      BoxSelector(SoftBody body)
      {
         // The box runs from -20,-20 to 20,20, which holds the bodies at 0,0 and at 5,5 used
         // below.
         super(body, null, null, 0, -20, -20, 20, 20, null);
      }
   }

   private static int degrees(int d)
   {
      // Converts degrees to the units setAngle takes, 52707178 per 180 degrees. For example, 60
      // gives 52707178 * 60 / 180 = 17569059 after truncation. The long product matters, since
      // 52707178 * 120 already exceeds the int range.
      return (int)(52707178L * d / 180);
   }

   @Test
   public void selectReportsEachTrackedMatchOnceUntilItEnds()
   {
      World world = new World();
      SoftBody upright = new SoftBody(0, 0, Polygon.ofRect(10, 10), true);
      SoftBody leaning = new SoftBody(50, 0, Polygon.ofRect(10, 10), true);
      world.addBody(upright);
      world.addBody(leaning);
      leaning.setAngle(degrees(60));

      ParticleSelector selector = new AngleSelector(45, 90);
      // With tracking on, a body that still matches on a later call is not reported again.
      selector.setTracking(true);
      final List<Object> matches = new ArrayList<Object>();
      SelectionHandler handler = new SelectionHandler()
      {
         public void onMatch(ParticleSelector s, Object match)
         {
            matches.add(match);
         }
      };

      // Only the body at 60 degrees lies within 45..90; the upright body at 0 does not.
      assertTrue(selector.select(world, handler));
      assertEquals(1, matches.size());
      assertEquals(leaning, matches.get(0));

      // Still matching: not reported again.
      assertTrue(selector.select(world, handler));
      assertEquals(1, matches.size());

      // Out of range, then back in: reported anew.
      leaning.setAngle(degrees(120));
      // At 120 degrees nothing matches, so select returns false and the tracked match ends.
      assertFalse(selector.select(world, handler));
      leaning.setAngle(degrees(80));
      assertTrue(selector.select(world, handler));
      assertEquals(2, matches.size());
   }

   @Test
   public void aCopiedWorldsSelectorsWatchItsOwnBodies()
   {
      World world = new World();
      SoftBody box = new SoftBody(0, 0, Polygon.ofRect(10, 10), true);
      SoftBody outside = new SoftBody(5, 5, Polygon.ofRect(10, 10), true);
      world.addBody(box);
      world.addForce(new BoxSelector(box));
      // A body that is in no world stays the one its selector watches.
      world.addForce(new BoxSelector(outside));

      // The copy holds its own SoftBody instances, so the box selector must now report
      // copy.bodies[0] rather than the original box.
      World copy = new World(world);
      List<Object> matches = new ArrayList<Object>();
      copy.forces.applyAll(copy, (s, match) -> matches.add(match));
      // The expected list also fixes the order in which applyAll reports the two selectors.
      assertEquals(Arrays.asList(outside, copy.bodies[0]), matches);
   }
}
