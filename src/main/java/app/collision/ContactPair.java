package app.collision;

import geom.fixed.FixedMatrix;
import geom.fixed.FixedVector;

/**
 * Represents a contact between two soft bodies in the physics simulation.
 * 
 * A ContactPair tracks one or two contact points between two bodies, maintaining the
 * accumulated normal and friction impulses and the bias terms used by the constraint solver.
 * 
 * With two contact points the normal impulses are solved as a small LCP (Linear Complementarity
 * Problem); the friction impulse is clamped by the combined friction coefficient.
 */
public class ContactPair {
    // shared scratch for reducing transient allocations
    private static FixedVector tempOffsetA = new FixedVector();
    private static FixedVector tempDelta  = new FixedVector();
    private static FixedVector tempImpulse = new FixedVector();
    private static FixedVector relVelocity = new FixedVector();
    private static FixedVector relVelocityB = new FixedVector();
    private static FixedVector effVelocity = new FixedVector();
    private static FixedVector effVelocityB = new FixedVector();
    private static FixedVector velocityA = new FixedVector();
    private static FixedVector velocityB = new FixedVector();
    private static FixedVector relAnchor = new FixedVector();
    private static FixedVector scratchL = new FixedVector();
    private static FixedVector scratchM = new FixedVector();
    private static FixedVector scratchN = new FixedVector();
    private static FixedVector scratchO = new FixedVector();
    private static FixedVector scratchP = new FixedVector();
    private static FixedVector scratchQ = new FixedVector();
    /**
     * Holds the two segment endpoints that spatialIndex.endpointsOf writes when a body is the
     * index probe, in place of that body's full point list; it starts with null entries.
     */
    private static FixedVector[] endpointBuffer = new FixedVector[2];
    private FixedVector normal = new FixedVector();
    private FixedVector tangent = new FixedVector();
    // first and second contact point in world space
    FixedVector firstPoint = new FixedVector();
    FixedVector secondPoint = new FixedVector();

    // penetration depth at the first and second contact point (negative while apart)
	private int depthA = 0;  
	private int depthB = 0;

    // Contact point state tracking
    private FixedVector accumNormalImpulse = new FixedVector();
    private FixedVector accumTangentialImpulse = new FixedVector();
    private FixedVector bounceBias = new FixedVector();
    private FixedVector stabilizationImpulse = new FixedVector();
    private FixedVector savedBounceBias = new FixedVector();
    private FixedVector positionBias = new FixedVector();
    private FixedVector accumPositionImpulse = new FixedVector();

    boolean awake = true;
    private boolean singlePointContact = true;
    private boolean skipSolve = false;
    private FixedVector firstOffsetA = new FixedVector();
    private FixedVector firstOffsetB = new FixedVector();
    private FixedVector secondOffsetA = new FixedVector();
    private FixedVector secondOffsetB = new FixedVector();
    /**
     * Holds the 2x2 block for two contact points; with one point only m00 is read.
     */
    private FixedMatrix effectiveMass = new FixedMatrix(24);
    private FixedMatrix effectiveMassInv = new FixedMatrix(24);
    /**
     * Per-point mass along the tangent, used as the friction divisor; x is for the first point and
     * y for the second.
     */
    private FixedVector tangentMass = new FixedVector();
    /**
     * Fixed point product of both shape frictions, e.g. 2048 * 2048 >> 12 = 1024, which is 0.5 * 0.5
     * = 0.25.
     */
    private int friction = 0;

    // Reference to the colliding bodies and their contact vertices
    SoftBody bodyA, bodyB;
    int slotA,slotB;

    /**
     * Creates a new contact pair between two soft bodies from two points.
     * The normal runs from {@code cPoint} to {@code normal}; their distance becomes the
     * depth of the first contact point.
     * 
     * @param normal The point the contact normal points to
     * @param cPoint The point the contact normal starts from
     * @param bodyA First body in the collision
     * @param bodyB Second body in the collision
     */
    protected ContactPair(FixedVector normal, FixedVector cPoint,SoftBody bodyA,SoftBody bodyB ){
        // Both bodies must be set before setFirstPoint, which reads their positions.
        this.bodyA = bodyA; this.bodyB = bodyB;
        this.normal.set(normal);
        // The normal is not yet unit length; its length is taken as the depth before dividing. The
        // two points must differ, or the divide is by zero.
        this.normal.subtract(cPoint);
        this.depthA = this.normal.approxLength();
        this.normal.divideBy(this.depthA);
		// With onBodyB true, the passed point is the anchor on bodyB, and bodyA's anchor lies one
		// depth along the normal from it, at the end point.
		this.setFirstPoint(cPoint, this.depthA, true);
        this.tangent.set(this.normal);
        // Generate tangent vector in 2D
        this.tangent.rotate90();
        // combined friction coefficient of both shapes
        this.friction = (bodyA.shape.friction * bodyB.shape.friction) >> 12;
    }

    /**
     * No contact point is set here; setFirstPoint, and setSecondPoint for a second point, must follow before
     * solving. The normal is expected to be unit length already.
     */
    protected ContactPair(FixedVector normal,SoftBody bodyA,int slotA,SoftBody bodyB,int slotB){
        this.bodyA = bodyA; this.bodyB = bodyB;
        this.slotA = slotA; this.slotB = slotB;
        this.normal.set(normal);
        this.tangent.set(this.normal);
        // Generate tangent vector in 2D
        this.tangent.rotate90();
        // combined friction coefficient of both shapes
        this.friction = (bodyA.shape.friction * bodyB.shape.friction) >> 12;    
    }

    // overlap depth of the point set and a circle projected on the axis perpendicular to normal, -1 if they are apart
    private static long computeOverlap(FixedVector[] v, int sz, FixedVector center, int rad, FixedVector normal){
        if (sz == 0)
          return -1;
        // The 2D cross product with the unit normal gives each point's coordinate on the axis
        // perpendicular to the normal, scaled back by 12 bits.
        long mn = ((long)v[0].x*normal.y-(long)v[0].y*normal.x)>>12;
        long mx = mn;
        for(int i=1;i<sz;i++){
          FixedVector p = v[i];
          long d = ((long)p.x*normal.y-(long)p.y*normal.x)>>12;
          if (d < mn){
            mn = d;
          } else if (d > mx) {
            mx = d;
          }
        }   
        long c = ((long)center.x*normal.y-(long)center.y*normal.x)>>12;
        // d1 and d2 are the gaps on each side of the circle's interval [c - rad, c + rad]; a
        // positive value means the intervals are apart. For points spanning 0..4096 and a circle
        // at 5000 with radius 1000, d2 = 4000 - 4096 = -96, so the overlap is 96.
        long d1 = mn-(c+rad);
        long d2 = (c-rad)-mx;
        if (d1 > 0 || d2 > 0) return -1;
        // Both gaps are at most zero here, so the result is the smaller overlap and never
        // negative.
        return -(d1>d2?d1:d2);
    }

    private final void applyImpulses(FixedVector amounts,FixedVector dir){
        FixedVector impulse = ContactPair.tempImpulse;
        // The same scaled vector is applied to bodyA and removed from bodyB, so both bodies get
        // equal and opposite impulses.
        impulse.setScaled(dir, amounts.x);
        if (bodyA.enabled) bodyA.applyImpulse(impulse, firstOffsetA);
        if (bodyB.enabled) bodyB.subtractImpulse(impulse, firstOffsetB);
        // The second point's share uses amounts.y and is skipped for a single point, where y is not
        // kept up to date.
        if (!singlePointContact){
          impulse.setScaled(dir, amounts.y);
          if (bodyA.enabled) bodyA.applyImpulse(impulse, secondOffsetA);
          if (bodyB.enabled) bodyB.subtractImpulse(impulse, secondOffsetB);
        }
    }

    /**
     * Replays the impulses kept from earlier steps before the iterations start; pairs must have
     * kept their accumulators, meaning reset was called rather than resetAccumulators.
     */
    static void applyAccumulated(ContactPair[] pairs, int count) {
        for (int i = 0; i < count; i++) {
            ContactPair pair = pairs[i];
            pair.applyImpulses(pair.accumNormalImpulse, pair.normal);
            pair.applyImpulses(pair.accumTangentialImpulse, pair.tangent);
        }
    }

    // marks separated contacts whose shapes overlap by less than 512 across the relative velocity, so the solver skips them
    static void flagNearContacts(ContactPair[] pairs, int n, SegmentIndex spatialIndex){
        SoftBody probe = spatialIndex.getProbe();
        for(int i=0; i<n; i++){
            ContactPair cur = pairs[i];
            
            // Only separated pairs (negative depth) are tested; touching pairs are always solved.
            if (cur.depthA < 0){
              SoftBody bodyA = cur.bodyA;
              SoftBody bodyB = cur.bodyB;
              // A one-point shape uses its own velocity instead of an anchor velocity, matching
              // the circle case below.
              if (bodyA.shape.points.length == 1){
                ContactPair.velocityA.x = bodyA.velocity.x;
                ContactPair.velocityA.y = bodyA.velocity.y;
              } else {
                bodyA.velocityAt(cur.firstOffsetA, ContactPair.velocityA);
              }
              if (bodyB.shape.points.length == 1){
                ContactPair.velocityB.x = bodyB.velocity.x;
                ContactPair.velocityB.y = bodyB.velocity.y;
              } else {
                bodyB.velocityAt(cur.firstOffsetB, ContactPair.velocityB);
              }
              ContactPair.relAnchor.setDifference(ContactPair.velocityA, ContactPair.velocityB);
              // The relative anchor velocity sets the sweep direction; projecting perpendicular to
              // it measures whether the shapes' paths overlap.
              ContactPair.relAnchor.normalize();
              long overlap;
              
              if (bodyA.shape.points.length == 1){
                if (bodyB.shape.points.length != 1){
                  FixedVector[] v = bodyB.getPositions();
                  if (bodyB == probe){
                    v = endpointBuffer;
                    spatialIndex.endpointsOf(v, cur,cur.slotB);
                  }
                  overlap = computeOverlap(v, v.length, bodyA.position, bodyA.shape.radius, ContactPair.relAnchor);
                } else {
                  // Two one-point shapes are never flagged.
                  continue;
                }              
              } else if (bodyB.shape.points.length == 1){
                FixedVector[] v = bodyA.getPositions();
                if (bodyA == probe){
                  v = endpointBuffer;
                  spatialIndex.endpointsOf(v, cur, cur.slotA);
                }
                overlap = computeOverlap(v, v.length, bodyB.position, bodyB.shape.radius, ContactPair.relAnchor);
              } else {
                FixedVector[] v1 = bodyA.getPositions();
                FixedVector[] v2 = bodyB.getPositions();
                // Only one side may be the probe, since both would share endpointBuffer.
                if (bodyA == probe){
                  v1 = endpointBuffer;
                  spatialIndex.endpointsOf(v1, cur, cur.slotA);
                } else if (bodyB == probe){
                  v2 = endpointBuffer;
                  spatialIndex.endpointsOf(v2, cur, cur.slotB);
                }
                int sz1 = v1.length;
                int sz2 = v2.length;
                FixedVector vec = ContactPair.relAnchor;
                if (sz1 == 0 || sz2 == 0){
                  overlap = -1;
                } else {
                  long mn = ((long)v1[0].x*vec.y-(long)v1[0].y*vec.x)>>12;
                  long mx = mn;
                  for(int j=1;j<sz1;j++){
                    FixedVector p = v1[j];
                    long d = ((long)p.x*vec.y-(long)p.y*vec.x)>>12;
                    if (d < mn){
                      mn = d;
                    } else if (d > mx) {
                      mx = d;
                    }
                  }
                  long mn2 = ((long)v2[0].x*vec.y-(long)v2[0].y*vec.x)>>12;
                  long mx2 = mn2;
                  for(int j=1;j<sz2;j++){
                    FixedVector p = v2[j];
                    long d = ((long)p.x*vec.y-(long)p.y*vec.x)>>12;
                    if (d < mn2){
                      mn2 = d;
                    } else if (d > mx2) {
                      mx2 = d;
                    }
                  }       
                  // Same interval test as computeOverlap, with two point sets and no radius.
                  long d1 = mn-mx2;
                  long d2 = mn2-mx;
                  if (d1 > 0 || d2 > 0){
                    overlap = -1;
                  } else {
                    overlap = -(d1>d2?d1:d2);
                  }
                }
              } 
              // 512 is 0.125 in 12-bit fixed point; an overlap of -1 from disjoint or empty sets is
              // also below it, so those are flagged too.
              if (overlap < 512L) {
                cur.skipSolve = true;
              }
            }
        }
    }

    /**
     * Keeps the accumulated impulses so applyAccumulated can reuse them; resetAccumulators clears
     * them as well.
     */
    public final void reset(){
        awake = true;
        singlePointContact = true;
        skipSolve = false;
    }

    // positional bias from the penetration predicted after the time step
    protected final void updatePositionBias(int dt, long inverseRate){
        FixedVector normal = this.normal;
        FixedVector velocityA = ContactPair.velocityA;
        FixedVector velocityB = ContactPair.velocityB;
        FixedVector relMove = ContactPair.relAnchor;         
        bodyA.velocityAt(this.firstOffsetA,velocityA);
        bodyB.velocityAt(this.firstOffsetB,velocityB);
        relMove.setDifference(velocityA, velocityB);
        // The relative anchor velocity times the step gives the predicted closing distance, which
        // is subtracted from the current depth.
        relMove.scaleFixed(dt);
        int overlap = this.depthA - (int)((((long)relMove.x*normal.x)+((long)relMove.y*normal.y))>>12);
        // A slop of 256 (1/16) is left uncorrected. Above it the excess is halved by << 11 >> 12
        // and then scaled: an overlap of 1280 gives 1024, then 512, then 512 * inverseRate >> 12.
        if (overlap > 256){
            overlap -= 256;
            this.positionBias.x = (int)(((((long)overlap<<11)>>12)*inverseRate)>>12);           
        }  else {
            this.positionBias.x = 0;
        }
        if (!singlePointContact){
            bodyA.velocityAt(this.secondOffsetA,velocityA);
            bodyB.velocityAt(this.secondOffsetB,velocityB);
            relMove.setDifference(velocityA, velocityB);
            relMove.scaleFixed(dt);
            overlap = this.depthB-(int)((((long)relMove.x*normal.x)+((long)relMove.y*normal.y))>>12);
            if (overlap > 256){
                overlap -= 256;
                this.positionBias.y = (int)(((((long)overlap<<11)>>12)*inverseRate)>>12);
            } else {
                this.positionBias.y = 0;
            }
        }
        // The position solver's accumulator starts from zero each time the bias is rebuilt.
        this.accumPositionImpulse.setXY(0,0);
    }

    // prepares the effective masses and the velocity and position bias terms before the iterations
    protected final void prepare(long inverseRate){
        long inverseMassA = bodyA.getInverseMass();
        long inverseMassB = bodyB.getInverseMass();
        long inverseInertiaA = bodyA.getInverseInertia();
        long inverseInertiaB = bodyB.getInverseInertia();
        int inverseMassSum = (int)(inverseMassA+inverseMassB);
        long r = ((long)this.firstOffsetA.x*normal.y-(long)this.firstOffsetA.y*normal.x)>>12;
        long r1 = ((long)this.firstOffsetB.x*normal.y-(long)this.firstOffsetB.y*normal.x)>>12;
        // Effective mass along the normal: the summed body mass terms plus each lever arm's cross
        // product squared, weighted by inertia.
        effectiveMass.m00 = inverseMassSum+((((r*r)>>12)*inverseInertiaA+((r1*r1)>>12)*inverseInertiaB)>>12);
        tangentMass.x = inverseMassSum;
        // Tangent mass for friction: |r|^2 - (r x n)^2 is the lever-arm part that acts along the
        // tangent.
        tangentMass.x += (int)((((((long)this.firstOffsetA.x*this.firstOffsetA.x+(long)this.firstOffsetA.y*this.firstOffsetA.y)>>12)-((r*r)>>12))*inverseInertiaA>>12)
                +(((((long)this.firstOffsetB.x*this.firstOffsetB.x+(long)this.firstOffsetB.y*this.firstOffsetB.y)>>12)-((r1*r1)>>12))*inverseInertiaB>>12));
        if (!singlePointContact){                                  
          long s = ((long)this.secondOffsetA.x*normal.y-(long)this.secondOffsetA.y*normal.x)>>12;
          long s1 = ((long)this.secondOffsetB.x*normal.y-(long)this.secondOffsetB.y*normal.x)>>12;          
          // The off-diagonal couples the two points through their shared normal, so one point's
          // impulse changes the other point's velocity.
          effectiveMass.m01 = inverseMassSum + ((((r*s)>>12)*inverseInertiaA + ((r1*s1)>>12)*inverseInertiaB)>>12);          
          effectiveMass.m10 = effectiveMass.m01;
          effectiveMass.m11 = inverseMassSum + ((((s*s)>>12)*inverseInertiaA + ((s1*s1)>>12)*inverseInertiaB)>>12);
          // nearly singular: solve as a single contact point
          if (((effectiveMass.m00*effectiveMass.m00)>>24) > (((effectiveMass.m00*effectiveMass.m11)>>24)-((effectiveMass.m10*effectiveMass.m10)>>24))*30L){
            singlePointContact = true;
          } else {
            effectiveMassInv.set(effectiveMass);
            effectiveMassInv.invert();
          }
          tangentMass.y = inverseMassSum;
          tangentMass.y += (int)((((((long)this.secondOffsetA.x*this.secondOffsetA.x+(long)this.secondOffsetA.y*this.secondOffsetA.y)>>12)-((s*s)>>12))*inverseInertiaA>>12)
                  +(((((long)this.secondOffsetB.x*this.secondOffsetB.x+(long)this.secondOffsetB.y*this.secondOffsetB.y)>>12)-((s1*s1)>>12))*inverseInertiaB>>12));
        }
        // Combined bounce factor: the product of both shapes' restitution values in fixed point.
        int restitution = (bodyA.shape.restitution*bodyB.shape.restitution)>>12;
        bodyA.velocityAt(this.firstOffsetA,ContactPair.velocityA);
        bodyB.velocityAt(this.firstOffsetB,ContactPair.velocityB);
        // Calculate relative velocity along contact normal
        relVelocity.setDifference(ContactPair.velocityA, ContactPair.velocityB);
        long approachSpeed = -((((long)relVelocity.x*normal.x)+((long)relVelocity.y*normal.y))>>12);
        // A bias kept from a step when this point was separated is reused, so the approach speed
        // measured before contact still sets the bounce.
        if (this.savedBounceBias.x != 0) {
          this.bounceBias.x = this.savedBounceBias.x;
        } else {
          this.bounceBias.x = (int)((approachSpeed*restitution)>>12);
        }
        this.savedBounceBias.x = 0;
        // Only a separated point saves its bounce bias for the next step; while separated the bias
        // is then zeroed below.
        if (this.depthA < 0) this.savedBounceBias.x = this.bounceBias.x;  
        // Bounces below 256 * inverseRate >> 12 are dropped, so slow contacts rest instead of
        // jittering.
        if (this.bounceBias.x < (256L*inverseRate)>>12 || this.depthA < 0){
          this.bounceBias.x = 0;
        } 
        if (!singlePointContact){ 
          bodyA.velocityAt(this.secondOffsetA, velocityA);
          bodyB.velocityAt(this.secondOffsetB, velocityB);
          relVelocityB.setDifference(velocityA, velocityB);
          approachSpeed = -((((long)relVelocityB.x*normal.x)+((long)relVelocityB.y*normal.y))>>12);
          if (this.savedBounceBias.y != 0) {
            this.bounceBias.y = this.savedBounceBias.y;
          } else {
            this.bounceBias.y = (int)((approachSpeed*restitution)>>12);
          }
          this.savedBounceBias.y = 0;
          if (this.depthB < 0)  this.savedBounceBias.y = this.bounceBias.y;      
          if (this.bounceBias.y < (256L*inverseRate)>>12 || this.depthB < 0){
            this.bounceBias.y = 0;
          }
        }
        if (this.depthA < 0){
          // A separated point gets a negative bias, 256 beyond its gap, so the solver lets the
          // bodies close the gap within the step but pushes no further.
          long overlap = this.depthA-256;
          this.positionBias.x = (int)((overlap*inverseRate)>>12);
        } else {
          this.positionBias.x = 0;
        }
        if (!singlePointContact){
          if (this.depthB < 0){
            long overlap = this.depthB-256;
            this.positionBias.y = (int)((overlap*inverseRate)>>12);
          } else {
            this.positionBias.y = 0;
          }
        }
        
    }

	public final void setFirstPoint(FixedVector point, int depth, boolean onBodyB){
        this.depthA = depth;
		if (!onBodyB){
            this.firstPoint.x = point.x;
            this.firstPoint.y = point.y;
            // onBodyB false: the point is bodyA's anchor, and bodyB's anchor lies one depth back
            // along the normal.
            this.firstOffsetA.setDifference(this.firstPoint, bodyA.position);
            ContactPair.tempDelta.set(this.firstPoint);
            ContactPair.tempDelta.addScaledVector(this.normal, -this.depthA);
            this.firstOffsetB.setDifference(ContactPair.tempDelta, bodyB.position);
		} else {
            ContactPair.tempDelta.set(point);
            ContactPair.tempDelta.addScaledVector(this.normal, this.depthA);
            this.firstPoint.x = ContactPair.tempDelta.x;
            this.firstPoint.y = ContactPair.tempDelta.y;
			this.firstOffsetA.setDifference(ContactPair.tempDelta, bodyA.position);
            this.firstOffsetB.setDifference(point, bodyB.position);
		}
	}

    /**
     * Reuses this object for a new pair and keeps the accumulators. Anchors must be set again with
     * setFirstPoint or setSecondPoint.
     */
    public final void reinitialize(FixedVector normal,SoftBody bodyA,int slotA,SoftBody bodyB,int slotB){
        this.normal.set(normal);
        this.tangent.set(this.normal);
        this.tangent.rotate90();

        this.bodyA = bodyA;
        this.bodyB = bodyB;
        this.slotA = slotA;
        this.slotB = slotB;	
        this.friction = (this.bodyA.shape.friction * this.bodyB.shape.friction) >> 12;    
    }

    /**
     * Checks if this contact pair involves the specified soft body.
     * 
     * @param bodyS The soft body to check
     * @return true if the body is part of this contact pair, false otherwise
     */
    public boolean involves(SoftBody bodyS) {return ((bodyA == bodyS) || (bodyB == bodyS));}


    public final void resetAccumulators(){
        this.reset();
		this.accumNormalImpulse.setXY(0,0);
		this.accumTangentialImpulse.setXY(0,0);
		this.bounceBias.setXY(0,0);
		this.savedBounceBias.setXY(0,0);
		this.positionBias.setXY(0,0);
		this.accumPositionImpulse.setXY(0,0);
	}

	/**
	 * Same layout as setFirstPoint for the second point; calling it is what turns on two-point solving.
	 */
	public final void setSecondPoint(FixedVector point, int depth, boolean onBodyB){
         this.depthB = depth;
		if (!onBodyB){
            this.secondPoint.x = point.x;
            this.secondPoint.y = point.y;
			this.secondOffsetA.setDifference(this.secondPoint, bodyA.position); 
			 ContactPair.tempDelta.set(this.secondPoint);
			 ContactPair.tempDelta.addScaledVector(this.normal, -this.depthB);
			this.secondOffsetB.setDifference( ContactPair.tempDelta, bodyB.position);
		} else {
			 ContactPair.tempDelta.set(point);
			 ContactPair.tempDelta.addScaledVector(this.normal, this.depthB);
            this.secondPoint.x =  ContactPair.tempDelta.x;
            this.secondPoint.y =  ContactPair.tempDelta.y;
			this.secondOffsetA.setDifference( ContactPair.tempDelta, bodyA.position);
			this.secondOffsetB.setDifference(point, bodyB.position);
		}
         this.singlePointContact = false;
	}
	
	public boolean isSinglePoint(){return this.singlePointContact;}
	public SoftBody getBodyA(){return this.bodyA;}
	public SoftBody getBodyB(){return this.bodyB;}	

    // one velocity iteration; returns true when the last normal impulse change is small
    protected boolean solveVelocity(){
        boolean valid = true;
        // Pairs flagged by flagNearContacts do no work and count as converged.
        if (this.skipSolve){
            valid = true;
        } else {
            FixedVector vA = ContactPair.relVelocity;
            FixedVector vB = ContactPair.relVelocityB;
            SoftBody bodyA = this.bodyA;
            SoftBody bodyB = this.bodyB;
            FixedVector normal = this.normal;
            FixedVector accumImpulse = this.accumNormalImpulse;
            FixedVector tangentImpulse = this.accumTangentialImpulse;
            FixedVector frictionLimit = ContactPair.relAnchor;  
            FixedVector oldImpulse = ContactPair.scratchL;
            FixedVector newImpulse = ContactPair.scratchM;
            FixedVector impulseChange = ContactPair.scratchN;
            FixedVector frictionChange = ContactPair.scratchQ;
            FixedVector velocityA = ContactPair.velocityA;
            FixedVector velocityB = ContactPair.velocityB;          
            bodyA.velocityAt(this.firstOffsetA,velocityA);
            bodyB.velocityAt(this.firstOffsetB,velocityB);
            vA.setDifference(velocityA, velocityB);
            if (!this.singlePointContact){
              bodyA.velocityAt(this.secondOffsetA,velocityA);
              bodyB.velocityAt(this.secondOffsetB,velocityB);
              vB.setDifference(velocityA, velocityB);
            }
            if (this.singlePointContact){
              oldImpulse.x = accumImpulse.x;
              // Sequential impulse: the velocity error plus the bounce and position biases,
              // divided by m00. The << 24 keeps 12 bits after a divide by a 12-bit value. The
              // total is clamped at zero, so contacts only push.
              accumImpulse.x += ((int)(((((((long)-vA.x*normal.x)+((long)-vA.y*normal.y))>>12)+this.bounceBias.x+this.positionBias.x)<<24)/this.effectiveMass.m00));
              accumImpulse.x = Math.max(accumImpulse.x, 0);
              // Only the change from the previous total is applied to the bodies.
              impulseChange.x = accumImpulse.x - oldImpulse.x;
              impulseChange.y = 0;
              this.applyImpulses(impulseChange, this.normal);
            } else {
              FixedVector v = ContactPair.tempOffsetA;
              v.x =  -(int)((((long)vA.x*normal.x)+((long)vA.y*normal.y))>>12);
              v.y = -(int)((((long)vB.x*normal.x)+((long)vB.y*normal.y))>>12);
              v.x += this.bounceBias.x;
              v.y += this.bounceBias.y;
              v.x += this.positionBias.x;
              v.y += this.positionBias.y;	
              // Adds back M * the old totals, so solving with the inverse gives the new totals
              // directly rather than an increment.
              this.effectiveMass.transformVectorInto(accumImpulse,velocityA);
              v.x += velocityA.x;
              v.y += velocityA.y;
			  this.effectiveMassInv.transformVectorInto(v,newImpulse);
              // block solution invalid: try each contact point alone, else release both
              if (newImpulse.x < 0 || newImpulse.y < 0){
                newImpulse.x = (int)((((long)v.x<<24))/this.effectiveMass.m00);
                newImpulse.y = 0;
                int t = (int)((((long)newImpulse.x*this.effectiveMass.m01)>>24))-v.y;
                if (newImpulse.x < 0 || t < 0){
                  newImpulse.x = 0;
                  newImpulse.y = (int)((((long)v.y<<24))/this.effectiveMass.m11);
                  t = (int)((((long)newImpulse.y*this.effectiveMass.m10)>>24))-v.x;
                  if (newImpulse.y < 0 || t < 0){
                    newImpulse.x = 0;
                    newImpulse.y = 0;
                  }
                }
              }
              impulseChange.setDifference(newImpulse, accumImpulse);
              this.applyImpulses(impulseChange, this.normal);
              accumImpulse.x = newImpulse.x;
              accumImpulse.y = newImpulse.y;
            }
            // friction every fourth iteration
            if ((World.iteration&3) == 2 && this.friction != 0 && this.tangentMass.x != 0){
              oldImpulse.x = tangentImpulse.x;
              oldImpulse.y = tangentImpulse.y;
              // Coulomb bound: each point's friction total is limited to the friction coefficient
              // times its normal total.
              frictionLimit.setScaled(accumImpulse, this.friction);
              // Separated points carry no friction, and their stored friction is cleared.
              if (this.depthA >= 0){
                bodyA.velocityAt(this.firstOffsetA,velocityA);
                bodyB.velocityAt(this.firstOffsetB,velocityB);
                vA.setDifference(velocityA, velocityB);
                tangentImpulse.x -= (int)((((((long)vA.x*normal.y)-((long)vA.y*normal.x))>>12)<<24)/this.tangentMass.x);
                if(tangentImpulse.x < -frictionLimit.x) tangentImpulse.x = -frictionLimit.x;
                if(tangentImpulse.x > frictionLimit.x) tangentImpulse.x = frictionLimit.x;            
                frictionChange.x = tangentImpulse.x - oldImpulse.x;
              } else {
                frictionChange.x = 0; tangentImpulse.x = 0;
              }
              if (!this.singlePointContact){
                if (this.depthB >= 0){
                  bodyA.velocityAt(this.secondOffsetA,velocityA);
                  bodyB.velocityAt(this.secondOffsetB,velocityB);
                  vB.setDifference(velocityA, velocityB);
                  tangentImpulse.y -= (int)((((((long)vB.x*normal.y)-((long)vB.y*normal.x))>>12)<<24)/this.tangentMass.y);
                  if(tangentImpulse.y < -frictionLimit.y) tangentImpulse.y = -frictionLimit.y;
                  if(tangentImpulse.y > frictionLimit.y) tangentImpulse.y = frictionLimit.y;            
                  frictionChange.y = tangentImpulse.y - oldImpulse.y;
                } else {
                  frictionChange.y = 0; tangentImpulse.y = 0;
                }
              }
              this.applyImpulses(frictionChange, this.tangent);
            }
            // 16 is 1/256 in fixed point, the change below which the pair counts as converged.
            valid = (Math.abs(impulseChange.x) < 16) && (Math.abs(impulseChange.y) < 16);
        }
        return valid;
    }
    

    // one position correction iteration; returns the size of the applied change
	protected int solvePosition(){
        int result;
        // Skips the work when no point has a positive position bias; the y bias is ignored for a
        // single point.
        if (this.positionBias.x == 0 && (this.singlePointContact || this.positionBias.y == 0)){
            result = 0;
        } else {
            FixedVector direction = this.normal;
            FixedVector accumImpulse = this.accumPositionImpulse;
            FixedVector oldImpulse = ContactPair.scratchO;
            FixedVector impulseChange = ContactPair.scratchP;
            FixedVector aVel = ContactPair.effVelocity;
            FixedVector bVel = ContactPair.effVelocityB;
            FixedVector impulse = ContactPair.tempImpulse;
            FixedVector velocityA = ContactPair.velocityA;
            FixedVector velocityB = ContactPair.velocityB;    				
            bodyA.correctionVelocityAt(this.firstOffsetA, velocityA);
            bodyB.correctionVelocityAt(this.firstOffsetB, velocityB);
            aVel.setDifference(velocityA, velocityB);
			if (!this.singlePointContact){
                bodyA.correctionVelocityAt(this.secondOffsetA, velocityA);
                bodyB.correctionVelocityAt(this.secondOffsetB, velocityB);
                bVel.setDifference(velocityA, velocityB);	
            }
            oldImpulse.x = accumImpulse.x;
            // Same clamped accumulation as the velocity pass, using the position bias and the
            // correction-based anchor response.
            accumImpulse.x += (int)(((((((long)-aVel.x*direction.x)+((long)-aVel.y*direction.y))>>12)+this.positionBias.x)<<24)/this.effectiveMass.m00);
            accumImpulse.x = Math.max(accumImpulse.x, 0);
            impulseChange.x = accumImpulse.x - oldImpulse.x;
            impulseChange.y = 0;
            if (!this.singlePointContact){
                oldImpulse.y = accumImpulse.y;
                accumImpulse.y += (int)(((((((long)-bVel.x*direction.x)+((long)-bVel.y*direction.y))>>12)+this.positionBias.y)<<24)/this.effectiveMass.m11);
                accumImpulse.y = Math.max(accumImpulse.y, 0);
                impulseChange.y = accumImpulse.y - oldImpulse.y;
            }
            impulse.setScaled(direction, impulseChange.x);
            if (bodyA.enabled) bodyA.applyCorrectionImpulse(impulse,this.firstOffsetA);
            if (bodyB.enabled) bodyB.subtractCorrectionImpulse(impulse,this.firstOffsetB);	
            if (!this.singlePointContact){
                impulse.setScaled(direction, impulseChange.y);
                if (bodyA.enabled) bodyA.applyCorrectionImpulse(impulse,this.secondOffsetA);
                if (bodyB.enabled) bodyB.subtractCorrectionImpulse(impulse,this.secondOffsetB);
            }
            // Returns an estimate of the applied change; 0 means nothing moved.
            result = impulseChange.estimateLength();
        }               
		return result;
	}
}
