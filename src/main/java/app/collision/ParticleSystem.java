package app.collision;

import geom.fixed.FixedMath;
import geom.fixed.FixedMatrix;
import geom.fixed.FixedVector;
import java.util.Random;

/**
 * Fixed-point particle emitter, optionally anchored to a {@link SoftBody}.
 * Particles are stored in parallel slot arrays (position, prior-frame
 * position, remaining lifetime); slots with non-positive lifetime are free.
 *
 * @see SoftBody
 */
public class ParticleSystem {
   /**
    * X position per slot. All slot arrays share an index, and a slot is
    * live while {@code lifetime[i] > 0}.
    */
   protected int[] posX;

   /** Y position per slot; pairs with {@link #posX}. */
   protected int[] posY;

   /** Previous-frame X per slot, used by the Verlet step. */
   protected int[] prevX;

   /** Previous-frame Y per slot; pairs with {@link #prevX}. */
   protected int[] prevY;

   /** Remaining lifetime per slot in steps; non-positive means free. */
   protected short[] lifetime;

   /** Owning body, or null when emitting in world space. */
   private SoftBody anchor;

   /** Ends of the segment particles are emitted along. */
   private FixedVector offsetMin;

   /** See {@link #offsetMin}. */
   private FixedVector offsetMax;

   /** Spawn credit consumed per step; 4096 buys one particle. */
   private int spawnRate;

   /** Random variation applied to {@link #spawnRate} per step. */
   private int spawnJitter;

   /**
    * Copied with the system and not otherwise used here.
    */
   private int unitScale;

   /** Base launch speed (fixed-point). */
   private int initSpeed;

   /** Random variation of {@link #initSpeed}. */
   private int velocityJitter;

   /** Base emission angle. */
   private int angleBase;

   /** Random variation of {@link #angleBase}. */
   private int angleRange;

   /**
    * When true, emission offsets are only translated by the anchor, not
    * rotated, and the launch angle ignores the anchor's angle.
    */
   private boolean relative;

   /** Damping; each step's velocity is scaled by {@code 4096 - damping}. */
   private int damping;

   /** Scale applied by {@link #applyImpulse}. */
   private int impulseScale;

   /** Bounce factor applied in {@link #separateFrom}. */
   private int restitution;

   /**
    * Copied with the system and not otherwise used here.
    */
   private int frameCount;

   /** Accumulator converting {@link #spawnRate} into whole particles. */
   private int spawnCredit;

   /** Mean particle lifetime. */
   private int lifetimeMean;

   /** Random variation of {@link #lifetimeMean}. */
   private int lifetimeSpread;

   /** Number of particle slots. */
   protected int capacity;

   boolean enabled;

   /** Copied along with the system when present. */
   protected Copyable userData;

   private Random random;

   /** Reusable scratch transform for turning the launch angle into a velocity. */
   private static FixedMatrix scratchRotation = new FixedMatrix();

   /** Scratch vector reused during emission and separation. */
   private static FixedVector scratchOffset = new FixedVector();

   /** Scratch vector reused during emission and separation. */
   private static FixedVector scratchResult = new FixedVector();

   private ParticleSystem() {
      unitScale = 4096;
      frameCount = 0;
      spawnCredit = 0;
      lifetimeMean = 0;
      lifetimeSpread = 0;
      capacity = 0;
      restitution = 2048;
      impulseScale = 4096;
      damping = 0;
      initSpeed = 4096;
      velocityJitter = 0;
      angleBase = 0;
      angleRange = 0;
      enabled = true;
      random = new Random();
      userData = null;
   }

   private ParticleSystem(int cap) {
      this();
      setCapacity(cap);
   }

   public ParticleSystem(ParticleSystem src) {
      // Gets new, empty slot arrays, so live particles are not copied. The anchor and the offset
      // endpoints are shared, not cloned.
      this(src.capacity);
      unitScale = src.unitScale;
      spawnRate = src.spawnRate;
      frameCount = src.frameCount;
      spawnJitter = src.spawnJitter;
      lifetimeMean = src.lifetimeMean;
      lifetimeSpread = src.lifetimeSpread;
      anchor = src.anchor;
      offsetMin = src.offsetMin;
      offsetMax = src.offsetMax;
      relative = src.relative;
      initSpeed = src.initSpeed;
      velocityJitter = src.velocityJitter;
      angleBase = src.angleBase;
      angleRange = src.angleRange;
      restitution = src.restitution;
      impulseScale = src.impulseScale;
      damping = src.damping;
      if (src.userData != null) {
         userData = src.userData.copy();
      }

   }

   /** Finds the first free slot at or after {@code start}; returns -1 when none remains. */
   private final int findFreeSlot(int start) {
      int result = -1;

      for(int slot = start; slot < capacity; ++slot) {
         if (lifetime[slot] <= 0) {
            result = slot;
            break;
         }
      }

      return result;
   }

   public SoftBody getAnchor() {
      return anchor;
   }

   public ParticleSystem remapAnchor(SoftBody[] sourceBodies) {
      ParticleSystem copy = new ParticleSystem(this);
      if (anchor != null) {
         if (sourceBodies == null) {
            copy.anchor = anchor;
         } else {
            // Requires a valid groupId on the anchor; a negative value throws.
            copy.anchor = sourceBodies[anchor.groupId];
         }
      }

      return copy;
   }

   /** Fills free slots while spawn credit lasts, then charges this step's rate. */
   protected void spawnParticles(int dt) {
      // Each spawn adds 4096 credit, so a rate of 8192 spawns up to two particles a step. The
      // search resumes at the slot just filled, which is now live and so skipped.
      for(int slot = findFreeSlot(0); spawnCredit < spawnRate && slot != -1; slot = findFreeSlot(slot)) {
         int rand = ((random.nextInt() & 4095) - 2048) * lifetimeSpread;
         // Lifetime is the center plus up to half the spread either way, then divided by dt to get
         // steps.
         int life = lifetimeMean + ((int)((long)rand >> 12));
         lifetime[slot] = (short)(FixedMath.fixedDivide(life, dt) >> 12);
         initParticle(slot, dt);
         spawnCredit += 4096;
      }

      int jitter = (random.nextInt() & 4095) - 2048;
      // The shift applies to the jitter term only. Credit never goes negative.
      spawnCredit = Math.max(0, spawnCredit - spawnRate - (int)((long)jitter * spawnJitter >> 12));
   }

   protected final void initParticle(int slot, int dt) {
      long u = random.nextInt() & 4095;
      if (anchor == null) {
         posX[slot] = offsetMin.x + (int)((long)(offsetMax.x - offsetMin.x) * u >> 12);
         posY[slot] = offsetMin.y + (int)(u * (offsetMax.y - offsetMin.y) >> 12);
      } else if (relative) {
         // Relative mode only translates by the anchor.
         posX[slot] = anchor.position.x + offsetMin.x + (int)((long)(offsetMax.x - offsetMin.x) * u >> 12);
         posY[slot] = anchor.position.y + offsetMin.y + (int)((long)(offsetMax.y - offsetMin.y) * u >> 12);
      } else {
         scratchOffset.setXY(offsetMin.x + (int)((long)(offsetMax.x - offsetMin.x) * u >> 12), offsetMin.y + (int)(u * (offsetMax.y - offsetMin.y) >> 12));
         anchor.getRotation().transformVectorInto(scratchOffset, scratchResult);
         posX[slot] = scratchResult.x + anchor.position.x;
         posY[slot] = scratchResult.y + anchor.position.y;
      }

      int angleJitter = (random.nextInt() & 4095) - 2048;
      int angle = angleBase + (int)((long)angleRange * angleJitter >> 12);
      if (!relative && anchor != null) {
         angle += anchor.angle;
      }

      angle = FixedMath.normalizeAngle(angle);
      scratchRotation.setRotation(angle);
      long speedJitter = (random.nextInt() & 4095) - 2048;
      // Speed is the base plus up to half the velocity jitter either way, along the launch angle.
      scratchRotation.transformInto((int)(speedJitter * velocityJitter >> 12) + initSpeed, 0, scratchOffset);
      FixedVector vel = scratchOffset;
      if (anchor != null) {
         vel.x += anchor.velocity.x;
         vel.y += anchor.velocity.y;
      }

      // The velocity is scaled by dt, and the previous position is set one step behind to encode
      // it for Verlet.
      vel.scaleFixed(dt);
      prevX[slot] = posX[slot] - vel.x;
      prevY[slot] = posY[slot] - vel.y;
   }

   /** Accelerates every live particle by {@code impulse}, scaled by the squared step. */
   public void applyImpulse(FixedVector impulse, int dt) {
      // Uses dt squared: with 12-bit fixed point, two scalings plus the impulse factor need a
      // shift of 24.
      int scale = (int)((long)impulseScale * dt * dt >> 24);

      for(int i = 0; i < capacity; ++i) {
         if (lifetime[i] > 0) {
            posX[i] += (int)((long)scale * impulse.x) >> 12;
            posY[i] += (int)((long)scale * impulse.y) >> 12;
         }
      }

   }

   /** Advances every live particle one step and stable-insertion-sorts the slot arrays ascending by x. */
   public void advance(int dt) {
      spawnParticles(dt);
      int velocityFactor = 4096 - damping;

      int y;
      int p;
      int x;
      for(p = 0; p < capacity; ++p) {
         if (lifetime[p] > 0) {
            x = posX[p];
            y = posY[p];
            // Undamped case skips the multiply; the result is the same as scaling by 4096.
            if (velocityFactor != 4096) {
               posX[p] += (int)((long)velocityFactor * (posX[p] - prevX[p]) >> 12);
               posY[p] += (int)((long)velocityFactor * (posY[p] - prevY[p]) >> 12);
            } else {
               posX[p] += posX[p] - prevX[p];
               posY[p] += posY[p] - prevY[p];
            }

            prevX[p] = x;
            prevY[p] = y;
            --lifetime[p];
         }
      }

      for(p = 1; p < capacity; ++p) {
         if (lifetime[p] > 0) {
            x = posX[p];
            y = posY[p];
            short l = lifetime[p];
            int tx = prevX[p];
            int ty = prevY[p];

            int j;
            // Dead slots are treated as greater, so live particles gather at the front in x order,
            // which intersectParticles depends on.
            for(j = p - 1; j >= 0 && (posX[j] > x || lifetime[j] <= 0); --j) {
               posX[j + 1] = posX[j];
               posY[j + 1] = posY[j];
               lifetime[j + 1] = lifetime[j];
               prevX[j + 1] = prevX[j];
               prevY[j + 1] = prevY[j];
            }

            posX[j + 1] = x;
            posY[j + 1] = y;
            lifetime[j + 1] = l;
            prevX[j + 1] = tx;
            prevY[j + 1] = ty;
         }
      }

   }

   /**
    * Moves particle {@code i} back by {@code normal} and bounces its
    * velocity component along the normal, scaled by {@link #restitution}.
    */
   protected void separateFrom(FixedVector normal, int i) {
      // Shifting both positions moves the particle without changing its velocity.
      posX[i] -= normal.x;
      posY[i] -= normal.y;
      prevX[i] -= normal.x;
      prevY[i] -= normal.y;
      normal.normalizeFast();
      scratchResult.setXY(posX[i] - prevX[i], posY[i] - prevY[i]);
      scratchOffset.set(normal);
      // Projects the velocity onto the unit normal. Adding it to prev removes that part of the
      // velocity; subtracting its scaled copy from pos reflects it, with restitution 2048 meaning
      // half.
      scratchOffset.scaleFixed(((long)scratchResult.x * normal.x + (long)scratchResult.y * normal.y) >> 12);
      prevX[i] += scratchOffset.x;
      prevY[i] += scratchOffset.y;
      scratchOffset.scaleFixed(restitution);
      posX[i] -= scratchOffset.x;
      posY[i] -= scratchOffset.y;
   }

   /** Reallocates the slot arrays when the capacity changes. */
   public void setCapacity(int cap) {
      // Reallocating drops all particles; setting the same capacity keeps them.
      if (capacity != cap) {
         capacity = cap;
         posX = new int[cap];
         posY = new int[cap];
         prevX = new int[cap];
         prevY = new int[cap];
         lifetime = new short[cap];
      }
   }
}
