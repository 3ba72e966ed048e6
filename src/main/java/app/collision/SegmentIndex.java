package app.collision;

import geom.fixed.FixedVector;

/**
 * Static-segment index for a {@link World}: keeps segments sorted by x so
 * per-body contact scans can sweep only the span a body actually overlaps.
 *
 * @see World
 * @see ContactPair
 * @see PathSolver
 */
public class SegmentIndex {
   /** Number of indexed segments. */
   protected int segmentCount;

   /** Segment start points, sorted ascending by x. */
   protected FixedVector[] segStarts;

   /** Segment end points, parallel to {@link #segStarts}. */
   protected FixedVector[] segEnds;

   /** Side flag per segment (0 for two-sided); 1 and 2 are swapped when the endpoints are reordered on insertion. */
   protected short[] segFlags;

   /** Next segment slot not yet considered by the incoming sweep. */
   private int scanIndex;

   /** Segments overlapping the sweep line, stored as indices into the segment arrays. */
   private int[] activeSlots;

   /** Number of active slot entries, holes included. */
   private int activeCount;

   /** Count of currently-active slots that hold a live segment. */
   private int activeLive;

   /** Number of cached contacts. */
   private int contactCount;

   /** Cached contacts. */
   private ContactPair[] contacts;

   /**
    * Finds the cached contact between a body and the given slot pair, or
    * null when no such contact exists.
    */
   protected ContactPair findContact(SoftBody body, int bodySlot, int segment) {
      ContactPair result = null;
      for(int k = 0; k < contactCount; ++k) {
         ContactPair c = contacts[k];
         // Matches in either orientation: the body may be side A or side B of the pair.
         if (c != null && (c.bodyA == body && bodySlot == c.slotA && segment == c.slotB || c.bodyB == body && bodySlot == c.slotB && segment == c.slotA)) {
            result = contacts[k];
            break;
         }
      }
      return result;
   }

   /** Body standing for the indexed segments in contacts. */
   private SoftBody probe;

   /** Empty polygon that gives {@link #probe} its shape. */
   private Polygon extent;

   public SegmentIndex() {
      segmentCount = 0;
      segStarts = new FixedVector[128];
      segEnds = new FixedVector[128];
      segFlags = new short[128];
      scanIndex = 0;
      activeSlots = new int[32];
      activeCount = 0;
      activeLive = 0;
      contactCount = 0;
      contacts = new ContactPair[32];
      // The probe stands in for the segments as one side of each contact; it has an empty shape.
      extent = new Polygon(new FixedVector[0]);
      probe = new SoftBody(0, 0, extent, false);
   }

   public SegmentIndex(SegmentIndex src) {
      segmentCount = 0;
      segStarts = new FixedVector[128];
      segEnds = new FixedVector[128];
      segFlags = new short[128];
      scanIndex = 0;
      activeSlots = new int[32];
      activeCount = 0;
      activeLive = 0;
      contactCount = 0;
      contacts = new ContactPair[32];
      extent = new Polygon(new FixedVector[0]);
      probe = new SoftBody(0, 0, extent, false);
      if (src != null) {
         // Copies segments deeply but not contacts or sweep state, so the copy starts with a fresh
         // scan.
         extent.friction = src.extent.friction;
         extent.restitution = src.extent.restitution;
         segmentCount = src.segmentCount;
         segStarts = new FixedVector[Math.max(128, segmentCount)];
         segEnds = new FixedVector[Math.max(128, segmentCount)];
         segFlags = new short[Math.max(128, segmentCount)];

         for(int i = 0; i < segmentCount; ++i) {
            segStarts[i] = new FixedVector(src.segStarts[i]);
            segEnds[i] = new FixedVector(src.segEnds[i]);
            segFlags[i] = src.segFlags[i];
         }
      }

   }

   public SegmentIndex copy() {
      return new SegmentIndex(this);
   }

   public void addSegment(FixedVector a, FixedVector b, short flags) {
      FixedVector pa = a.x < b.x ? a : b;
      FixedVector pb = a.x < b.x ? b : a;
      // Swapping the endpoints reverses the segment, so side flags 1 and 2 trade places to keep
      // the same side solid; 0 stays 0. A segment with equal x values is treated as swapped.
      short sf = (flags != 0 & b.x <= a.x) ? (short)(flags != 2 ? 2 : 1) : flags;
      segStarts = World.growVectorArray(segStarts, segmentCount);
      segEnds = World.growVectorArray(segEnds, segmentCount);
      segFlags = World.growShortArray(segFlags, segmentCount);
      segStarts[segmentCount] = pa;
      segEnds[segmentCount] = pb;
      segFlags[segmentCount] = sf;
      ++segmentCount;
      // Each insert re-sorts every segment; that is cheap because only the newest entry is out of
      // place.
      sortSegments();
   }

   /** Appends a freshly-found contact to the persistent list. */
   protected void addContact(ContactPair c) {
      contacts = World.growContactArray(contacts, contactCount);
      contacts[contactCount] = c;
      ++contactCount;
   }

   /** Pushes particles that cross an indexed segment back out of it. */
   public void intersectParticles(ParticleSystem ps) {
      int sweep = 0;

      for(int s = 0; s < segmentCount; ++s) {
         // Relies on particles being sorted by x, which advance keeps. Particles entirely left of
         // this segment's start are skipped for good because starts only grow.
         while(sweep < ps.capacity && (ps.lifetime[sweep] <= 0 || segStarts[s].x > ps.posX[sweep] && segStarts[s].x > ps.prevX[sweep])) {
            ++sweep;
         }

         // The scan stops at the first live particle whose current and previous x are both at or
         // past the segment end; dead slots never stop it.
         for(int i = sweep; i < ps.capacity && (ps.lifetime[i] <= 0 || segEnds[s].x > ps.posX[i] || segEnds[s].x > ps.prevX[i]); ++i) {
            if (ps.lifetime[i] > 0) {
               FixedVector n = PathSolver.computeAxisFromEdges(this, s, ps.posX[i], ps.posY[i], ps.prevX[i], ps.prevY[i]);
               if (n != null) {
                  ps.separateFrom(n, i);
               }
            }
         }
      }

   }

   /**
    * Advances the sweep to the body's x extent, retiring segments left
    * behind, and adds to the world the contacts between the body and each
    * active segment that overlaps it in y.
    */
   protected final void collectContacts(World w, SoftBody b) {
      // Bodies sharing a flag bit with the probe are excluded from segment contacts.
      if (b.enabled && (b.flags & probe.flags) == 0) {
         int k;
         for(k = 0; k < activeCount; ++k) {
            // Segments ending left of this body are retired as -1 holes. This is only correct if
            // bodies arrive in ascending minX.
            if (activeSlots[k] != -1 && segEnds[activeSlots[k]].x < b.minX) {
               --activeLive;
               activeSlots[k] = -1;
            }
         }

         k = 0;

         // Segment starts are sorted, so the scan stops at the first start at or past the body's
         // right edge.
         while(scanIndex < segmentCount && segStarts[scanIndex].x < b.maxX) {
            if (segEnds[scanIndex].x < b.minX) {
               ++scanIndex;
            } else {
               boolean add = true;

               // the hole cursor carries over between segments
               for(; k < activeCount; ++k) {
                  if (activeSlots[k] == -1) {
                     activeSlots[k] = scanIndex;
                     ++activeLive;
                     add = false;
                     break;
                  }
               }

               if (add) {
                  activeSlots = World.growIntArray(activeSlots, activeCount);
                  activeSlots[activeCount++] = scanIndex;
                  ++activeLive;
               }

               // Once holes outnumber live entries, the array is compacted so it stays at most
               // twice the live count.
               if (activeCount > activeLive << 1) {
                  activeCount = World.compactInts(activeSlots, activeCount);
               }

               ++scanIndex;
            }
         }

         for(int i = 0; i < activeCount; ++i) {
            // Cheap y-overlap test against the segment's y span before the exact per-shape test.
            if (activeSlots[i] >= 0 && b.minY <= Math.max(segEnds[activeSlots[i]].y, segStarts[activeSlots[i]].y) && Math.min(segStarts[activeSlots[i]].y, segEnds[activeSlots[i]].y) <= b.maxY) {
               int s = activeSlots[i];
               if (b.shape instanceof CompositeBounds) {
                  int childCount = ((CompositeBounds)b.shape).childCount();

                  for(int ci = 0; ci < childCount; ++ci) {
                     ContactPair pair = PathSolver.collideWithProbe(b, ci, this, s);
                     if (pair != null) {
                        w.contacts = World.growContactArray(w.contacts, w.contactCount);
                        w.contacts[w.contactCount] = pair;
                        ++w.contactCount;
                     }
                  }
               } else {
                  ContactPair pair = PathSolver.collideWithProbeAt0(b, this, s);
                  if (pair != null) {
                     w.contacts = World.growContactArray(w.contacts, w.contactCount);
                     w.contacts[w.contactCount] = pair;
                     ++w.contactCount;
                  }
               }
            }
         }

      }
   }

   /** Writes the endpoints of the segment in {@code contact} to {@code out}. */
   public final void endpointsOf(FixedVector[] out, ContactPair contact, int segment) {
      // The probe may be on either side of the pair, so the slot is taken from whichever side it
      // is.
      int slot = (contact.bodyA == probe) ? contact.slotA : contact.slotB;
      out[0] = segStarts[slot];
      out[1] = segEnds[slot];
   }

   /** Insertion-sorts the segment arrays ascending by x, keeping the three parallel arrays in step. */
   protected final void sortSegments() {
      int i = 1;

      while(i < segmentCount) {
         FixedVector s = segStarts[i];
         FixedVector e = segEnds[i];
         short flag = segFlags[i];

         int j;
         for(j = i - 1; j >= 0 && segStarts[j].x > s.x; --j) {
            segStarts[j + 1] = segStarts[j];
            segEnds[j + 1] = segEnds[j];
            segFlags[j + 1] = segFlags[j];
         }

         segStarts[j + 1] = s;
         segEnds[j + 1] = e;
         segFlags[j + 1] = flag;
         ++i;
      }

   }

   /** Clears the sweep state so the next collection pass starts from the leftmost segment. */
   protected final void resetScan() {
      scanIndex = 0;
      activeSlots = new int[32];
      activeCount = 0;
      activeLive = 0;
   }

   /** Releases contacts whose flag is unset to the shared pool and packs the rest to the front. */
   protected void compactContacts() {
      int i;
      for(i = 0; i < contactCount; ++i) {
         // A pooled contact is reset to awake. When the pool is full the contact is simply
         // dropped.
         if (contacts[i] != null && !contacts[i].awake) {
            if (World.poolCount < World.pool.length) {
               World.pool[World.poolCount++] = contacts[i];
               contacts[i].awake = true;
            }

            contacts[i] = null;
         }
      }

      int top = contactCount;
      int tail = contactCount - 1;

      // Two-pointer pass: i finds a hole, tail finds the last filled entry, and that entry is moved
      // into the hole, so order is not kept.
      for(i = 0; i < tail; --tail) {
         while(contacts[i] != null && i < tail) {
            ++i;
         }

         while(contacts[tail] == null && i < tail) {
            --tail;
         }

         if (i < tail) {
            contacts[i] = contacts[tail];
            contacts[tail] = null;
            top = tail;
         }
      }

      // Trims trailing nulls in case no move happened or the last move left a gap.
      while(top > 0 && contacts[top - 1] == null) {
         --top;
      }

      contactCount = top;
   }

   public SoftBody getProbe() {
      return probe;
   }

   public Polygon getExtent() {
      return extent;
   }
}
