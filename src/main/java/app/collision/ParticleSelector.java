/*
 * Matches world objects against one test chosen by mode and hands each match to a
 * SelectionHandler, or to a Track when one is set. The constructor converts the raw bounds once
 * into the units that mode compares against, and the copy constructor carries those converted
 * bounds over. select chooses what to scan: one fixed body or collider when set, otherwise every
 * world body or joint, with mode 5 first filtering bodies by box overlap with the target. With
 * tracking on, a visited list suppresses repeat reports until a miss clears the entry.
 */
package app.collision;

import geom.fixed.FixedMath;
import geom.fixed.FixedMatrix;
import geom.fixed.FixedVector;
import java.util.Vector;

/**
 * Tests world objects (bodies, their contacts, or colliders) against a
 * mode-specific range and reports matches to a {@link SelectionHandler}.
 */
public class ParticleSelector {
   /**
    * Starts at -1; SelectorList.add sets it to the list position and skips selectors whose index
    * is already set.
    */
   int index;

   /**
    * Test kind: 0 position box, 1 squared speed, 2 angle, 3 angular velocity,
    * 4 contact side, 5 collision with the target body, 6 contact direction,
    * 10 collider count.
    */
   private int mode;
   /**
    * In mode 5 the SoftBody tested for collision; the copy constructor remaps it when it is a
    * SoftBody.
    */
   private Object target;

   /**
    * Bounds after conversion: modes 1, 2, 3 and 10 compare one value against minX to minY, mode 0
    * uses all four as a box, mode 4 uses them as side flags, and mode 6 holds an angle offset and
    * a dot threshold.
    */
   private int minX;
   private int minY;
   private int maxX;
   private int maxY;

   private boolean tracking;
   /**
    * Objects already reported; non-null only while tracking is on.
    */
   private Vector visited;

   /**
    * When set, select tests only this body instead of every world body.
    */
   private SoftBody body;
   private Polygon shape;
   /**
    * When set, mode 10 tests only this collider.
    */
   private Collider collider;
   /**
    * Never assigned; while null, matches go to the callback passed to select.
    */
   private Track track;


   protected ParticleSelector(SoftBody b, Polygon s, Collider c, int mode, int minX, int minY, int maxX, int maxY, Object target) {
      index = -1;
      tracking = false;
      visited = null;
      userData = null;

      this.mode = mode;
      this.target = target;

      switch(mode) {
         case 1: {
            // Mode 1 compares against squared speed, so the bounds are squared and then shifted 12
            // bits; a bound of 2 becomes 4 << 12 = 16384.
            this.minX = (minX * minX) << 12;
            this.minY = (minY * minY) << 12;
            break;
         }
         case 2:
         case 3: {
            // The long product avoids int overflow; a bound of 90 becomes 90 * 52707178 / 180 =
            // 26353589.
            this.minX = (int)((long)minX * 52707178 / 180);
            this.minY = (int)((long)minY * 52707178 / 180);
            break;
         }
         case 6: {
            // Mode 6 keeps minX as an angle offset and minY as the dot-product threshold, both
            // unshifted.
            this.minX = minX;
            this.minY = minY;
            break;
         }
         default: {
            // Remaining modes shift all four bounds 12 bits, so 3 becomes 12288.
            this.minX = minX << 12;
            this.minY = minY << 12;
            this.maxX = maxX << 12;
            this.maxY = maxY << 12;
            break;
         }
      }

      body = b;
      shape = s;
      collider = c;
   }

   protected ParticleSelector(ParticleSelector src, SoftBody[] bodies) {
      // Remaps the body, and a SoftBody target, through bodies by groupId when possible, and
      // passes zero bounds because the source's already converted bounds are copied in next;
      // converting them again would rescale them.
      this((bodies != null && src.body != null && src.body.groupId >= 0) ? bodies[src.body.groupId] : src.body, src.shape, src.collider, src.mode, 0, 0, 0, 0, (src.target instanceof SoftBody && bodies != null && ((SoftBody)src.target).groupId >= 0) ? bodies[((SoftBody)src.target).groupId] : src.target);
      minX = src.minX;
      minY = src.minY;
      maxX = src.maxX;
      maxY = src.maxY;
      if (src.userData != null) {
         userData = src.userData.copy();
      }
      // Gives the copy its own empty visited list instead of sharing the source's.
      setTracking(src.tracking);
   }

   private final boolean visitCollider(Collider joint, SelectionHandler cb) {
      boolean hit = false;
      switch(mode) {
         case 10: {
            int value = joint.getCount();
            if (minX <= value && value <= minY) {
               // When tracking, only the first match of a run is reported, yet every match still
               // sets the result.
               if (!tracking || markVisited(joint)) {
                  cb.onMatch(this, joint);
               }
               hit = true;
               break;
            }
            // A miss drops the collider from visited so its next match is reported again.
            if (tracking) {
               unmarkVisited(joint);
            }
            break;
         }
      }
      return hit;
   }

   private final boolean visitBody(World w, SoftBody b, SelectionHandler cb) {
      boolean hit;
      // A non-null shape limits matches to bodies whose shape is that exact instance, compared
      // by reference.
      if (shape != null && b.shape != shape) {
         hit = false;
      } else {
         // Holds the matched body or contact and shadows the field of the same name.
         Object target;
         test:
         switch(mode) {
            case 0: {
               if (minX <= b.position.x && b.position.x <= maxX && minY <= b.position.y && b.position.y <= maxY) {
                  hit = true;
                  target = b;
                  break;
               }
               hit = false;
               target = null;
               break;
            }
            case 1: {
               int value = b.velocity.lengthSquared();
               if (minX <= value && value <= minY) {
                  hit = true;
                  target = b;
                  break;
               }
               hit = false;
               target = null;
               break;
            }
            case 2: {
               if (minX <= b.angle && b.angle <= minY) {
                  hit = true;
                  target = b;
                  break;
               }
               hit = false;
               target = null;
               break;
            }
            case 3: {
               if (minX <= b.angularVelocity && b.angularVelocity <= minY) {
                  hit = true;
                  target = b;
                  break;
               }
               hit = false;
               target = null;
               break;
            }
            case 4: {
               ContactPair[] bc = b.getLinks();
               // Scans links up to the first null entry; each positive flag selects one side (minX
               // smaller y than the body, minY larger x, maxX larger y, maxY smaller x), and the
               // first contact on any selected side is reported.
               for(int i = 0; i < bc.length && bc[i] != null; ++i) {
                  if (minX > 0 && bc[i].firstPoint.y < b.position.y || minY > 0 && bc[i].firstPoint.x > b.position.x
                        || maxX > 0 && bc[i].firstPoint.y > b.position.y || maxY > 0 && bc[i].firstPoint.x < b.position.x) {
                     hit = true;
                     target = bc[i];
                     break test;
                  }
               }
               hit = false;
               target = null;
               break;
            }
            case 5: {
               // Casts target to SoftBody; a non-null result from collideBodies reports the tested
               // body.
               if (PathSolver.collideBodies(b, (SoftBody)this.target) != null) {
                  hit = true;
                  target = b;
                  break;
               }
               hit = false;
               target = null;
               break;
            }
            case 6: {
               // Rotates the unit x axis by the body's angle plus the offset in minX to get the
               // test direction.
               int value = FixedMath.normalizeAngle(minX + b.getAngle());
               scratchRotation.setRotation(value);
               scratchRotation.transformVectorInto(FixedVector.UNIT_X, scratchDirection);
               ContactPair[] bc = b.getLinks();
               for(int i = 0; i < bc.length && bc[i] != null; ++i) {
                  // Direction from the contact point to the body centre; its dot product with the
                  // test direction, shifted back 12 bits, is compared with minY.
                  scratchVector.setDifference(b.position, bc[i].firstPoint);
                  scratchVector.normalize();
                  if ((((long)scratchDirection.x * scratchVector.x + (long)scratchDirection.y * scratchVector.y) >> 12) >= this.minY) {
                     hit = true;
                     target = bc[i];
                     break test;
                  }

                  // Two-point contacts are also tested from their B point.
                  if (!bc[i].isSinglePoint()) {
                     scratchVector.setDifference(b.position, bc[i].secondPoint);
                     scratchVector.normalize();
                     if ((((long)scratchDirection.x * scratchVector.x + (long)scratchDirection.y * scratchVector.y) >> 12) >= this.minY) {
                        hit = true;
                        target = bc[i];
                        break test;
                     }
                  }
               }
               hit = false;
               target = null;
               break;
            }
            default: {
               hit = false;
               target = null;
               break;
            }
         }

         if (hit) {
            // With tracking, only a target not yet in visited is reported; a set track receives
            // the body and world instead of the callback.
            if (!tracking || markVisited(target)) {
               if (track == null) {
                  cb.onMatch(this, target);
               } else {
                  track.attach(b, w);
               }
            }
         } else if (tracking) {
            // A miss ends the match of the body, and of its contacts in modes 4 and 6, so a later
            // match is reported again.
            for(int i = visited.size() - 1; i >= 0; --i) {
               Object v = visited.elementAt(i);
               // Bodies match by identity; ContactPair.involves decides which contacts belong to
               // b.
               if (v == b || v instanceof ContactPair && ((ContactPair)v).involves(b)) {
                  visited.removeElementAt(i);
               }
            }
         }
      }

      return hit;
   }

   private boolean markVisited(Object value) {
      // Returns true only when the value is newly added, which gates reporting.
      if (visited.contains(value)) {
         return false;
      } else {
         visited.addElement(value);
         return true;
      }
   }

   private void unmarkVisited(Object value) {
      visited.removeElement(value);
   }

   /** Returns a copy of this selector with its bodies remapped through {@code sceneBodies}. */
   public ParticleSelector rebindTo(SoftBody[] sceneBodies) {
      return new ParticleSelector(this, sceneBodies);
   }

   /** Scratch reused across lookups to avoid per-call allocation. */
   private static FixedMatrix scratchRotation = new FixedMatrix();
   private static FixedVector scratchDirection = new FixedVector();
   private static FixedVector scratchVector = new FixedVector();

   protected Copyable userData;

   /** Configures whether matches are recorded so each is reported only once while it lasts. */
   public void setTracking(boolean flag) {
      // Turning tracking on always starts from an empty list, discarding earlier visits.
      tracking = flag;
      if (tracking) {
         visited = new Vector();
      } else {
         visited = null;
      }
   }

   /** Scans world elements and delivers any matches to {@code cb}; returns whether a match occurred. */
   public boolean select(World w, SelectionHandler cb) {
      boolean result = false;
      // A null callback skips scanning and returns false.
      if (cb != null) {
         switch(mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6: {
               if (body != null) {
                  result |= visitBody(w, body, cb);
                  break;
               }

               for(int i = 0; i < w.bodyCount; ++i) {
                  result |= visitBody(w, w.bodies[i], cb);
               }
               break;
            }
            case 5: {
               if (body != null) {
                  result |= visitBody(w, body, cb);
                  break;
               }

               SoftBody[] ba = w.bodies;
               SoftBody mb = (SoftBody)target;

               for(int i = 0; i < w.bodyCount; ++i) {
                  // Only enabled bodies whose bounding box overlaps the target's box reach
                  // collideBodies.
                  if (ba[i].enabled && ba[i].minY <= mb.maxY && mb.minY <= ba[i].maxY && ba[i].minX <= mb.maxX && mb.minX <= ba[i].maxX) {
                     result |= visitBody(w, ba[i], cb);
                  }
               }
               break;
            }
            case 10: {
               if (collider != null) {
                  result |= visitCollider(collider, cb);
                  break;
               }

               for(int i = 0; i < w.jointCount; ++i) {
                  result |= visitCollider(w.joints[i], cb);
               }
               break;
            }
         }
      }

      // True when any scanned object matched, even if tracking suppressed its report.
      return result;
   }
}
