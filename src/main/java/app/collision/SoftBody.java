package app.collision;

import geom.fixed.FixedMath;
import geom.fixed.FixedMatrix;
import geom.fixed.FixedVector;

public class SoftBody
{
	protected FixedVector position = new FixedVector();
	protected FixedVector velocity = new FixedVector();
	protected FixedVector correctionVelocity = new FixedVector();
	protected int angle = 0;
	protected int angularVelocity = 0;
	protected int correctionSpin = 0;
	private FixedMatrix rotation = FixedMatrix.fromAngle(0);
	private boolean spinEnabled = true;
	boolean enabled = true;
	boolean stepping = true;
	boolean active = true;
	private boolean positionsCurrent = false;
	private boolean edgesCurrent = false;
	FixedVector[] pointMoves;
	int minX = 0;
	int maxX = 0;
	int minY = 0;
	int maxY = 0;
	int flags = 0;
	private int linkCount = 0;
	private ContactPair[] links = new ContactPair[8];
	private boolean frozen = false;
	protected int groupId = -1;
	protected Copyable attachment = null;
	private FixedVector[] partPositions;
	private FixedVector[] edges;
	protected Polygon shape;
	private static FixedVector scratchVec = new FixedVector();
	private static FixedMatrix scratchTransform = new FixedMatrix();

	
	private SoftBody()
	{
	}
	
	public SoftBody(int x, int y, Polygon poly, boolean enabled)
	{
		// Integer coordinates are shifted into 12-bit fixed point, so x = 3 is stored as 12288.
		this.position = new FixedVector(x << 12, y << 12);
		this.shape = poly;
		rebuildBuffers();
		this.enabled = enabled;
		// A body created disabled also starts frozen; any later setAngle clears frozen.
		this.frozen = !enabled;
	}


	public SoftBody(SoftBody source)
	{
		this.shape = source.shape;
		// Buffers are sized from the shared shape before the angle is set, because setAngle clears
		// the cache flags that rebuildBuffers also resets.
		rebuildBuffers();
		position = new FixedVector(source.position);
		velocity = new FixedVector(source.velocity);
		setAngle(source.angle);
		angularVelocity = source.angularVelocity;
		flags = source.flags;
		enabled = source.enabled;
		spinEnabled = source.spinEnabled;
		active = source.active;
		stepping = source.stepping;
		// The attachment is copied only when present; links, group and pending corrections are not
		// carried over.
		if (source.attachment != null)
			attachment = source.attachment.copy();
	}
	
	public SoftBody copy()
	{
		return new SoftBody(this);
	}

	
	// ----- Collision response -----
	// Advance position and angle by the velocity over the step.
	public final void moveBy(int dt)
	{
		if (!enabled || frozen)
			return;
		position.addScaledInt(velocity, dt);
		// angularVelocity is 12-bit fixed per time unit; the long product keeps it from
		// overflowing before the shift.
		setAngle(angle - (int)(((long) angularVelocity * dt) >> 12));
	}
	
	// Scale velocity and spin down by fixed-point factors below 1.0 (4096).
	protected final void applyDamping(int linearFactor, int angularFactor)
	{
		// A factor of 4096 or more leaves the value unchanged, so damping can never speed a body
		// up.
		if (linearFactor < 4096)
			velocity.scaleFixed(linearFactor);
		if (angularFactor < 4096)
			angularVelocity = (int)(((long) angularVelocity * angularFactor) >> 12);
	}
	

	// ----- Collision response -----
	// Subtract a pending positional correction and spin.
	final void subtractCorrectionImpulse(FixedVector impulse, FixedVector offset)
	{
		if (!enabled || frozen)
			return;
		if (spinEnabled)
			correctionSpin += (int)((((long) offset.x * impulse.y - (long) offset.y * impulse.x) >> 12) * shape.momentInverse >> 12);
		// inverseMass times the value is shifted by 24 because both factors carry 12 fractional bits
		// beyond the result.
		correctionVelocity.x += (int)(shape.inverseMass * -impulse.x >> 24);
		correctionVelocity.y += (int)(shape.inverseMass * -impulse.y >> 24);
	}
		
    
	// Subtract velocity and spin from a body.
	final void subtractImpulse(FixedVector impulse, FixedVector offset)
	{
		if (!enabled || frozen)
			return;
		if (spinEnabled)
			angularVelocity += (int)((((long) offset.x * impulse.y - (long) offset.y * impulse.x) >> 12) * shape.momentInverse >> 12);
		velocity.x += (int)(shape.inverseMass * -impulse.x >> 24);
		velocity.y += (int)(shape.inverseMass * -impulse.y >> 24);
	}
		    
    
	// Applies a reaction to the velocity and spin of a body.
	public final void applyImpulse(FixedVector impulse, FixedVector offset)
	{
		if (!enabled || frozen)
			return;
		if (spinEnabled)
			angularVelocity -= (int)((((long) offset.x * impulse.y - (long) offset.y * impulse.x) >> 12) * shape.momentInverse >> 12);
		velocity.x += (int)(shape.inverseMass * impulse.x >> 24);
		velocity.y += (int)(shape.inverseMass * impulse.y >> 24);
	}

	
	// ----- Collision response -----
	// Accumulate a positional correction and spin, applied later by applyCorrection().
	public final void applyCorrectionImpulse(FixedVector impulse, FixedVector offset)
	{
		if (!enabled || frozen)
			return;
		if (spinEnabled)
			correctionSpin -= (int)((((long) offset.x * impulse.y - (long) offset.y * impulse.x) >> 12) * shape.momentInverse >> 12);
		correctionVelocity.x += (int)((shape.inverseMass * impulse.x) >> 24);
		correctionVelocity.y += ((int)((shape.inverseMass * impulse.y) >> 24));
	}
	

	// ----- Collision response -----
	// Apply the accumulated positional correction and spin over the step, then clear them.
	public final void applyCorrection(int dt, FixedVector force)
	{
		if (!enabled || frozen)
			return;
		// The static scratch vector is shared by all bodies, so these methods must not run
		// concurrently.
		scratchVec.x = correctionVelocity.x;
		scratchVec.y = correctionVelocity.y;
		scratchVec.scaleFixed(dt);
		position.x += scratchVec.x;
		position.y += scratchVec.y;
		setAngle(angle - (int)(((long) correctionSpin * dt) >> 12));
		// The correction applies once; clearing it keeps it from repeating in the next step.
		correctionSpin = 0;
		correctionVelocity.setXY(0, 0);
	}
	

	// Add a stepped amount of velocity.
	public void addVelocity(FixedVector velocity, int dt)
	{
		if (!enabled || frozen)
			return;
		this.velocity.addScaledInt(velocity, dt);
	}
	
	
	// Compute inverse mass using a poly's inverse mass.
	public final long getInverseMass()
	{
		// A disabled body reports zero, so collision code treats it as immovable.
		return enabled ? shape.inverseMass : 0;
	}
	
	// Compute inverse inertia using a poly's inverse moment of inertia.
	// Inertia exists for enabled entities.
	public final long getInverseInertia()
	{
		return enabled ? shape.momentInverse : 0;
	}
	
	
	// ----- World geometry & movement -----
	// Writes the offset turned by the angular velocity, plus the linear velocity, into the output.
	public final void velocityAt(FixedVector offset, FixedVector out)
	{
		out.x = offset.x;
		out.y = offset.y;
		// The offset is turned by angularVelocity, then the linear velocity is added, giving the
		// velocity of that point.
		out.toSpinVelocity(angularVelocity);
		out.x += velocity.x;
		out.y += velocity.y;
	}
	
	// Same as velocityAt, using the pending spin and correction instead.
	protected final void correctionVelocityAt(FixedVector offset, FixedVector out)
	{
		out.x = offset.x;
		out.y = offset.y;
		out.toSpinVelocity(correctionSpin);
		out.x += correctionVelocity.x;
		out.y += correctionVelocity.y;
	}

	
    // ----- Positional computations -----
    // Rotate a vector using a body's transform,
    // then translate it by the position.
	public FixedVector localToWorld(FixedVector vector)
	{
		// The returned vector comes from rotation.transform, not from the argument.
		FixedVector result = rotation.transform(vector);
		result.x += position.x;
		result.y += position.y;
		return result;
	}
    
    
    // ----- Points and edges -----
    // Convenience function for getting all the points of a body,
    // with rotation and position.
    public final FixedVector[] getPositions()
    {
    	// The cache flag: true means partPositions already holds the current world
    	// points, so they are recomputed only after setAngle, translate, refresh or rebuildBuffers
    	// clears it.
    	if (!positionsCurrent)
    	{
    		shape.transformInto(position, rotation, partPositions);
    		positionsCurrent = true;
    	}
    	return partPositions;
    }
    
    // Conveinience function for getting all the edge vectors of a body,
    // in the right order.
    public final FixedVector[] getEdgeVectors()
    {
    	// edgesCurrent true likewise means edges are current; the edges are built from
    	// partPositions, so positions are refreshed first if stale.
    	if (!edgesCurrent)
    	{
    		if (!positionsCurrent)
    			getPositions();
    		// A negative first index in edgeIndex ends the edge list early, so edges past that
    		// entry keep their old values.
    		for (int i = 0; i < edges.length && shape.edgeIndex[i << 1] >= 0; i++)
			{
    			// Each edge is the difference of its two indexed points, normalized and turned by
    			// 90 degrees, giving the edge normal rather than the edge itself.
    			edges[i].setDifference(partPositions[shape.edgeIndex[i << 1]], partPositions[shape.edgeIndex[(i << 1) + 1]]);
    			edges[i].normalize();
    			edges[i].rotate90();
			}
    		edgesCurrent = true;
    	}
    	return edges;
    }
    
    
    protected void rebuildBuffers()
    {
    	pointMoves = new FixedVector[shape.points.length];
		partPositions = new FixedVector[shape.points.length];
		for (int i = 0; i < pointMoves.length; i++)
		{
			pointMoves[i] = new FixedVector();
			partPositions[i] = new FixedVector();
		}
		// edgeCount counts index entries, two per edge, so an edgeCount of 8 yields 4 edge
		// vectors.
		edges = new FixedVector[shape.edgeCount / 2];
		for (int i = 0; i < edges.length; i++)
			edges[i] = new FixedVector();
		positionsCurrent = false;
		edgesCurrent = false;
    }
    
    // Calculate a movement step AABB.
    protected final void moveBounds(int dt)
	{
		FixedVector[] firstPos = getPositions();
		// The box is seeded from the first point, so a shape with no points throws here.
		minX = maxX = firstPos[0].x;
    	minY = maxY = firstPos[0].y;
		if (shape instanceof CompositeBounds)
		{
			CompositeBounds comp = (CompositeBounds) shape;
			for (int i = 0; i < comp.children.length; i++)
				expandBounds(comp.children[i], comp.childOffsets[i], dt);
		}
		else
			expandBounds(shape, 0, dt);
	}
		
		
	private final void expandBounds(Polygon poly, int pointIndex, int dt)
	{
		FixedVector[] startPos = getPositions();
		if (poly.points.length > 1)
		{
			// This is the angle after the step; moveBy subtracts angularVelocity times dt the same
			// way, so the swept box ends where the body will be.
			int endAngle = FixedMath.normalizeAngle(angle - (int)(((long) angularVelocity * dt) >> 12));
			scratchTransform.setRotation(endAngle);
			FixedVector[] child = poly.points;
			scratchVec.x = position.x;
			scratchVec.y = position.y;
			scratchVec.addScaledInt(velocity, dt);
			for (int p = 0; p < child.length; p++)
			{
				// After this loop pointMoves holds, per point, the movement from its current
				// world spot to its spot after the step.
				scratchTransform.transformVectorInto(child[p], pointMoves[pointIndex + p]);
				pointMoves[pointIndex + p].x += scratchVec.x;
				pointMoves[pointIndex + p].y += scratchVec.y;
				pointMoves[pointIndex + p].subtract(startPos[pointIndex + p]);
			}
			// The box covers each point both at the start and at the end of the step, so a fast
			// body cannot skip past anything inside the swept area.
			for (int p = pointIndex, end = child.length + pointIndex; p < end; p++)
			{
				if (minX > startPos[p].x)
					minX = startPos[p].x;
				if (maxX < startPos[p].x)
					maxX = startPos[p].x;
		    	if (minY > startPos[p].y)
		    		minY = startPos[p].y;
		    	if (maxY < startPos[p].y)
		    		maxY = startPos[p].y;
				if (minX > startPos[p].x + pointMoves[p].x)
					minX = startPos[p].x + pointMoves[p].x;
				if (maxX < startPos[p].x + pointMoves[p].x)
					maxX = startPos[p].x + pointMoves[p].x;
		    	if (minY > startPos[p].y + pointMoves[p].y)
		    		minY = startPos[p].y + pointMoves[p].y;
		    	if (maxY < startPos[p].y + pointMoves[p].y)
		    		maxY = startPos[p].y + pointMoves[p].y;
			}
		}
		else
		{
			// A single-point shape is treated as a circle of its radius; the product is taken in
			// long and then truncated to int before the shift, so very large velocity times dt
			// wraps.
			int velX = (int)(((long) velocity.x * dt)) >> 12;
			int velY = (int)(((long) velocity.y * dt)) >> 12;
	    	if (minX > position.x - poly.radius)
	    		minX = position.x - poly.radius;
	    	if (maxX < position.x + poly.radius)
	    		maxX = position.x + poly.radius;
	    	if (minY > position.y - poly.radius)
	    		minY = position.y - poly.radius;
	    	if (maxY < position.y + poly.radius)
	    		maxY = position.y + poly.radius;
	    	if (minX > position.x - poly.radius + velX)
	    		minX = position.x - poly.radius + velX;
	    	if (maxX < position.x + poly.radius + velX)
	    		maxX = position.x + poly.radius + velX;
	    	if (minY > position.y - poly.radius + velY)
	    		minY = position.y - poly.radius + velY;
	    	if (maxY < position.y + poly.radius + velY)
	    		maxY = position.y + poly.radius + velY;
			pointMoves[pointIndex].x = velocity.x;
			pointMoves[pointIndex].y = velocity.y;
			pointMoves[pointIndex].scaleFixed(dt);
		}
	}
    
	public void translate(FixedVector vel, int timestep)
	{
		position.x += vel.x;
		position.y += vel.y;
		// Moving the position makes the cached points and edges stale, so both flags are cleared
		// before the bounds are rebuilt.
		positionsCurrent = false;
		edgesCurrent = false;
		moveBounds(timestep);
	}
	
	public void refresh(int timestep)
	{
		positionsCurrent = false;
		edgesCurrent = false;
		moveBounds(timestep);
	}
    
    
    // ----- Accessors and mutators -----
	public void setSpinEnabled(boolean enabled)
    {
    	spinEnabled = enabled;
    }
    
    public void setShape(Polygon poly)
    {
    	this.shape = poly;
    	rebuildBuffers();
    }
	    
	    
	    public void setFlag(int index)
	    {
	    	// index must be 0 to 31; Java masks the shift, so 32 sets bit 0 again.
	    	flags |= (1 << index);
	    }
	    
	    
	    public void setAngle(int newAngle)
	    {
	    	// The angle is normalized before the matrix is built, and the body is unfrozen so
	    	// later moves take effect.
	    	this.angle = FixedMath.normalizeAngle(newAngle);
	    	rotation.setRotation(this.angle);
	    	positionsCurrent = false;
	    	edgesCurrent = false;
	    	frozen = false;
	    }
	    
	    public void setEnabled(boolean enable)
	    {
	    	this.enabled = enable;
	    }
	    
	    public void setActive(boolean active)
	    {
	    	this.active = active;
	    }
	    
	    public void setStepping(boolean stepping)
	    {
	    	this.stepping = stepping;
	    }
	    
	    
	    public int getGroupId()
	    {
	    	return groupId;
	    }
	
    public boolean getActive()
    {
    	return active;
    }
    
    public int getAngle()
    {
    	return angle;
    }
    
    public FixedMatrix getRotation()
    {
    	return rotation;
    }
    
    public FixedVector getPosition()
    {
    	return position;
    }
	
    public Polygon getShape()
    {
    	return shape;
    }
    
    
    
    // ----- Collision links -----
    protected ContactPair findLinkTo(SoftBody other)
    {
    	for (int i = 0; i < links.length; i++)
    	{
    		// Links fill from slot 0 without gaps, so the first null ends the search.
    		if (links[i] == null)
    			return null;
    		if (links[i].bodyB == other || links[i].bodyA == other)
    			return links[i];
    	}
    	return null;
    }
    
    protected ContactPair findLink(int partIndex, SoftBody other, int otherIndex)
    {
    	for (int i = 0; i < links.length; i++)
    	{
    		if (links[i] == null)
    			return null;
    		// A link matches in either direction, with the part slots swapped to match.
    		if (links[i].bodyB == other && links[i].slotB == otherIndex && links[i].slotA == partIndex
    				|| links[i].bodyA == other && links[i].slotA == otherIndex && links[i].slotB == partIndex)
    			return links[i];
    	}
    	return null;
    }
    
    public ContactPair[] getLinks()
    {
    	return links;
    }
	
    protected void releaseLinks()
    {
    	for (int i = 0; i < linkCount; i++)
		{
    		// Only sleeping links go back to the shared pool, and only while it has room; every
    		// slot is cleared either way.
    		if (!links[i].awake && World.poolCount < World.pool.length)
    		{
    			World.pool[World.poolCount++] = links[i];
    			links[i].awake = true;
    		}
    		links[i] = null;
		}
    	linkCount = 0;
    }
    
    protected void addLink(ContactPair link)
    {
    	// At most 8 links are kept; more are silently dropped.
    	if (linkCount < 8)
    	{
    		links[linkCount] = link;
    		linkCount++;
    	}
    }
}
