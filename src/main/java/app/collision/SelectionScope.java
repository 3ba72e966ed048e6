package app.collision;

/**
 * Implemented by objects that hold references to bodies and can be
 * remapped to another body array.
 */
public interface SelectionScope {
   /** Derives a scope bound to the given bodies. */
   SelectionScope restrictTo(SoftBody[] mappedBodies);

   /**
    * Called each step with the world's bodies, their count and the rate.
    */
   void applyRange(SoftBody[] bodies, int bodyCount, int rate);
}
