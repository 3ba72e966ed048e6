package app.collision;

public interface Collider
{
	public abstract void reset();
	
	/**
	 * Check this collider against a body.
	 * @param body The body to check against
	 */
	public abstract boolean overlaps(SoftBody body);
	
	/**
	 * Advance the collider by a time step.
	 * @param timeStep The time step
	 */
	public abstract void step(long timeStep);

	/**
	 * Returns a collider, which may differ from this one, for the bodies given.
	 */
	public Collider solve(SoftBody[] bodies);

	/**
	 * refreshCount is compared with the collider's own state to decide whether it may run.
	 */
	public abstract boolean isReady(long refreshCount);

	/**
	 * Report how many objects this collider contains.
	 * @return The child count
	 */
	public abstract int getCount();
}
