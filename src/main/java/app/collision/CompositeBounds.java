package app.collision;

/**
 * A {@link Polygon} made of several child polygons whose edge lists
 * and moment sums are combined.
 */
public class CompositeBounds extends Polygon {
   /** Child polygons. */
   protected Polygon[] children;

   /** Per-child offset added to the child's vertex indices. */
   protected int[] childOffsets;

   /** Edge index (in pairs) in {@link #edgeIndex} where each child's edges begin. */
   protected int[] childStarts;

   /**
    * Child edges are concatenated in child order, each shifted by its child's vertex offset.
    * childStarts must have room for one more entry than there are children.
    */
   @Override
   final void computeEdges() {
      int total = 0;

      for(int i = 0; i < children.length; ++i) {
         total += children[i].edgeCount;
      }

      edgeCount = total;
      edgeIndex = new int[total];
      int k = 0;

      for(int c = 0; c < children.length; ++c) {
         // Stored in edge pairs: 6 entries written means child start 3.
         childStarts[c] = k / 2;

         for(int e = 0; e < children[c].edgeCount; ++k) {
            edgeIndex[k] = childOffsets[c] + children[c].edgeIndex[e];
            ++e;
         }
      }

      // Sentinel, so child c's edges run from childStarts[c] up to childStarts[c+1].
      childStarts[children.length] = k / 2;
   }

   @Override
   final void updateMass() {
      area = 0L;
      moment = 0L;

      for(int i = 0; i < children.length; ++i) {
         area += children[i].area;
         moment += children[i].moment;
      }

      // A massless composite gets the largest int so it behaves as immovable.
      if (moment == 0L) {
         momentInverse = Integer.MAX_VALUE;
      } else {
         // 68719476736 is 2^36.
         momentInverse = 68719476736L / moment;
      }

   }

   public int childCount() {
      return children.length;
   }
}
