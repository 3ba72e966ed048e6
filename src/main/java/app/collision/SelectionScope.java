package app.collision;

/**
 * Implemented by objects that hold references to bodies and can be
 * remapped to another body array.
 */
public interface SelectionScope {
   /** Derives a scope bound to the given bodies. */
   SelectionScope restrictTo(SoftBody[] mappedBodies);

   /**
    * Meaning of the frame bounds is set by implementers.
    */
   void applyRange(SoftBody[] scope, int frameStart, int frameEnd);
}
