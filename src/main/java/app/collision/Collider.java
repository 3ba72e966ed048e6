package app.collision;

public interface Collider
{
	public abstract void reset();
	
	/**
	 * Check whether this collider involves a body.
	 * @param body The body to check for
	 */
	public abstract boolean involves(SoftBody body);
	
	/**
	 * Prepare the collider for a time step.
	 * @param inverseRate The inverse of the time step
	 */
	public abstract void prepare(long inverseRate);

	/**
	 * Returns a collider, which may differ from this one, for the bodies given.
	 */
	public Collider rebindTo(SoftBody[] bodies);

	/**
	 * One solver iteration; returns whether the collider has converged.
	 */
	public abstract boolean solveVelocity(long inverseRate);

	/**
	 * Report how many objects this collider contains.
	 * @return The child count
	 */
	public abstract int getCount();
}
