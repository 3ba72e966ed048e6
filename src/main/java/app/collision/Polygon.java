package app.collision;

import java.util.Vector;
import geom.fixed.FixedMatrix;
import geom.fixed.FixedVector;

/**
 * Coordinates are fixed point with 12 fraction bits, so 4096 stands for 1.0.
 */
public class Polygon
{
   // A polygon cannot have more than 12 points.
   //
   static final int MAX_POINTS = 12;
   
   // A fixed-size array of points describing
   // this Polygon instance.
   //
   protected FixedVector[] points;

   // A fixed-size array of indices into the points array.
   // The index describes the edge normals that are used for
   // collision detection with other polygons.
   //
   int[] edgeIndex;

   // The number of edges in the edgeIndex array. This number
   // may be less than the size of the array; if so, the value
   // -1 appears in every element of the edgeIndex array past
   // the edgeCount.
   //
   int edgeCount = 0;
   
   // The area of this polygon.
   //
   long area = 0;
   
   // The moment of this polygon, scaled by the mass.
   //
   long moment = 1 << 12;

   // 1 divided by the moment, for use in
   // calculating collision forces.
   //
   long momentInverse = 1L << 24;

   // The restitution (bounce factor) of this polygon, in
   // 20.12 format; contacts use the product of both.
   //
   protected int restitution = 0;
   
   // The index of this Polygon in its parent's list.
   //
   int slot = -1;
   
   // User data
   //
   protected Copyable owner = null;

   // The radius of the polygon in 20.12 format.
   //
   int radius;

   // The factor applied to the moment of the polygon, in 20.12 format.
   //
   int mass = 1 << 12;
   
   // 1 divided by mass, in 40.24 format, i.e.
   // 1 corresponds to 2^24.
   //
   long inverseMass = 1L << 24;
   
   // The centroid of the polygon, positioned relative to the
   // origin of the Polygon itself.
   //
   protected FixedVector centroid = new FixedVector();

   // The smallest and largest width of the polygon across
   // its edge normals.
   //
   private int boundMin;
   /**
    * Widths are compared against the radius doubled, which serves as the starting bound for both
    * limits.
    */
   int boundMax;

   // The radius of the minimum circle that can contain
   // the polygon.
   //
   private int wholeRadius;

   // Friction value, 1024 by default.
   //
   protected int friction = 1024;

   //
   // Construct a new Polygon from an array of vertices. Arrays with
   // more than MAX_POINTS points leave the polygon empty.
   //
   public Polygon(FixedVector[] points)
   {
      // A null array throws here; an oversized one leaves points null, and later use of it will
      // throw.
      if (points.length <= MAX_POINTS)
      {
         this.points = points;
         computeBounds();
         // setWholeMass runs after computeBounds, which sets area; with zero area it only resets moment
         // and the inverses.
         setWholeMass(1);
      }
   }

   protected Polygon()
   {
   }
   
   //
   // Construct a regular Polygon of the specified radius. A Polygon
   // constructed in this way will be a single point in its internal
   // format. The radius will be applied to it as part of the body.
   //
   public static Polygon ofRadius(int radius)
   {
      // A one-point polygon has no edges, so it collides as a circle of the point's distance.
      FixedVector pts[] = 
      {
         new FixedVector(0, radius << 12),
      };
      return new Polygon(pts);
   }
   
   //
   // Construct a rectangular Polygon with the specified width and
   // height, centered on the origin.
   //
   public static Polygon ofRect(final int width, final int height)
   {
      // Scale the size
      final int w = width << 12;
      // Odd sizes lose a fraction to w / 2 only below one unit, since the values are already
      // scaled by 4096.
      final int h = height << 12;
      
      // Get the corner points
      FixedVector pts[] = 
      {
         new FixedVector(-w / 2, -h / 2),
         new FixedVector(-w / 2, h / 2),
         new FixedVector(w / 2, h / 2),
         new FixedVector(w / 2, -h / 2),
      };
      // Corners run clockwise in screen axes; updateMass sums signed area in this order, so
      // reversed input gives negative area.
      return new Polygon(pts);
   }

   //
   // Transform the points of this polygon into world space by the
   // rotation matrix, offset by pos, and write them into tran.
   //
   protected final void transformInto(FixedVector pos, FixedMatrix rotation, FixedVector[] tran)
   {
      // If tran is shorter than points nothing is written and the caller keeps stale values.
      if (tran.length >= points.length)
      {
         for(int i = 0; i < points.length; i++)
         {
            rotation.transformVectorInto(points[i], tran[i]);
            tran[i].x += pos.x;
            tran[i].y += pos.y;
         }
      }
   }
   
   //
   // Computing the edge normals is used to calculate the distance of a
   // point from another shape. For each side of this shape, we only have to 
   // check against this shape's edge normal and nothing else. So we have to 
   // precompute the edge normals. If we find two sides with the same edge normal 
   // in this shape, we only use it once. We wouldn't want to specify a square for 
   // instance, and then have four sides checked against the other shape's edge 
   // normals (which would be at 90 degree rotations).
   //
   void computeEdges()
   {
      // A single point yields an empty index, so the bound loop in computeBounds runs zero times.
      if (points.length == 1)
      {
         edgeIndex = new int[0];
         edgeCount = 0;
      }
      else
      {
         // Construct an index with room for two entries per point.
         edgeIndex = new int[points.length << 1];
         
         // Build a vector that describes the current edges, or the 
         // differences between neighboring points.
         int j = points.length - 1;
         // Each entry is a unit edge direction used only to detect duplicates.
         Vector normals = new Vector();
         for(int i = 0; i < points.length; i++)
         {
            // Create the edge direction from the previous point to this point.
            FixedVector normal = new FixedVector(points[i]);
            normal.subtract(points[j]);
            normal.normalize();
   
            // Search through the current collection of normals for
            // a direction that is the same as the current normal.
            // We won't allow duplicate normal directions.
            //
            boolean addPair = true;
            for(int k = 0; k < normals.size(); k++)
            {
               FixedVector selPoint = (FixedVector)normals.elementAt(k);
               // 4088 of 4096 is a cosine of about 0.998, so edges within roughly 4 degrees,
               // parallel or opposite, count as one.
               if (Math.abs(
                     ((long)normal.x * selPoint.x +
                      (long)normal.y * selPoint.y) >> 12) > 4088)
               {
                  addPair = false;
                  break;
               }
            }
            
            if (addPair)
            {
               // Each kept edge stores its end point then its start point, two slots per edge.
               edgeIndex[normals.size() << 1] = i;
               edgeIndex[(normals.size() << 1) + 1] = j;
               normals.addElement(normal);
            }
            // j trails i, so the first edge closes the polygon from the last point to the first.
            j = i;
         }
         
         // Each unique edge uses two entries of the edge index.
         //
         edgeCount = normals.size() << 1;
         
         // If there's room left in the edge index, fill
         // it with -1.
         //
         for(int i = normals.size() << 1; i < edgeIndex.length; i++)
            edgeIndex[i] = -1;
      }
   }
   
   // Update the restitution of this polygon.
   //
   public void setRestitution(int restitution)
   {
      this.restitution = restitution;
   }

   //
   // Compute the polygon's area, moment and centroid
   // based on the shape of the polygon. Call this after the shape
   // of the polygon has been determined.
   //
   void updateMass()
   {
      // Reset the area and the moment to zero.
      area = 0;
      moment = 0;

      // A point-shaped object has a radius that is the size of
      // its one-and-only point. The area is computed as if the
      // object is a disc of that size, with pi in 8.24 format.
      //
      if (points.length == 1)
      {
         // The squared radius is taken to whole units by the 24-bit shift, then multiplied by pi in
         // 8.24 and reduced to 20.12.
         area = 52707178L * (((long)radius * radius) >> 24) >> 12;
         
         // This is the disc moment, half the mass times the squared radius.
         moment = (int)(((long)(mass / 2) * radius * radius) >> 24);
      }
      
      // With more than two points, use the cross product
      // algorithm to determine the area.
      //
      else if (points.length > 2)
      {
         // The z-component of the cross product of each pair
         // of neighboring points is added up.
         //
         for(int i = 0; i < points.length; i++)
         {
            FixedVector p1 = points[i];
            // The last point pairs with the first to close the outline.
            FixedVector p2 = points[(i + 1) >= points.length ? 0 : i+1];
            long twiceArea = (((long)p2.x * p1.y - (long)p2.y * p1.x) >> 12);
            
            // Halving each term before adding drops a fraction per edge, so area can read slightly
            // low.
            this.area += twiceArea / 2;
            
            // The moment contributions along x and y of this edge's triangle.
            final long moment1 = (int)(((long)p1.x * p2.x + (long)p1.x * p1.x +
                                        (long)p2.x * p2.x) / 12 >> 12);
            final int moment2 = (int)(((long)p1.y * p2.y + (long)p1.y * p1.y +
                                       (long)p2.y * p2.y) / 12 >> 12);
            // Weighting by the signed area lets edges facing away subtract their share.
            moment += ((moment2 + moment1) * twiceArea) >> 12;
         }
         // Collinear points sum to zero area, so the division is skipped; setMass then treats
         // the polygon as zero-area, as it does two points.
         if (this.area != 0)
            this.moment = ((moment << 12) / this.area) * this.mass >> 12;
      }
         
      // Calculate the centroid of the polygon.
      //
      if (this.area > 0)
      {
         long cx = 0, cy = 0;
         for(int i = 0, l = points.length-1; i < points.length; l = i++)
         {
            // Pairs run from the last point to the first, giving the same sign as the area loop.
            long d = (((long)points[i].x * points[l].y) - 
                      ((long)points[i].y * points[l].x)) >> 12;
            cx += ((points[i].x + points[l].x) * d) >> 12;
            cy += ((points[i].y + points[l].y) * d) >> 12;
         }
         // Shifting up first keeps the 12 fraction bits after the division by six times the area.
         cx <<= 12;
         cy <<= 12;
         
         // The sums are six times the area times the centroid.
         //
         cx /= this.area * 6;
         cy /= this.area * 6;
         this.centroid.setXY((int)cx,(int)cy);
      }
      else
      {
         this.centroid.setXY(0, 0);
      }

      // Update the moment of the polygon to take into account 
      // the polygon's centroid.
      //
      moment += ((long)mass * this.centroid.lengthSquared()) >> 12;
      
      // If the moment has been calculated to be zero, this is a degenerate
      // polygon, so we just use the max possible inverse.
      //
      if (moment == 0)
         this.momentInverse = Integer.MAX_VALUE;
      
      // Otherwise, the calculated moment is the inverse, scaled.
      //
      else
         this.momentInverse = (1L << 36) / moment; 
   }

   //
   // Set the mass of this Polygon in whole units.
   //
   public final void setWholeMass(final int mass)
   {
      // mass 1 becomes 4096, a factor of 1.0.
      setMass(mass << 12);
   }
   
   //
   // Determine a shape's minimum and maximum bounds based on its
   // edge normals. A Polygon that is at the origin with a
   // rotation of 0 is assumed.
   //
   protected void computeBounds()
   {
      // Compute the edges, then the radius of the circle that
      // contains the polygon.
      //
      computeEdges();
      // wholeRadius is in whole units, so the comparison squares it against a scaled squared length.
      wholeRadius = 0;
      for(int i = 0; i < points.length; i++)
      {
         FixedVector p1 = points[i];
         if (p1.lengthSquaredScaled() > wholeRadius * wholeRadius)
            wholeRadius = p1.approxLength() >> 12;
      }
      // radius keeps the 20.12 form of the whole-unit radius, dropping any fraction.
      radius = wholeRadius << 12;
      
      // Take the projection of the set of points against
      // each of the normals, and find the minimum and maximum
      // distances along that vector.
      //
      updateMass();
      boundMin = boundMax = radius << 1;
      // The loop stops at the first -1 filler or the array end.
      for(int c = 0; c < edgeIndex.length && edgeIndex[c] >= 0; c += 2)
      {
         // Get the normal at point1
         FixedVector p1 = new FixedVector(points[edgeIndex[c]]);
         p1.subtract(points[edgeIndex[c+1]]);
         p1.normalize();
         
         // Take the projection of that normal against all
         // of the other points.
         long max = (((long)points[0].x * p1.y) - 
                     ((long)points[0].y * p1.x)) >> 12;
         long min = max;
         for(int i = 1; i < points.length; i++)
         {
            long t = (((long)points[i].x * p1.y) - 
                      ((long)points[i].y * p1.x)) >> 12;
            // Projection uses the perpendicular of the edge, the cross product with the unit
            // direction.
            if (t < min) min = t; else if (t > max) max = t;
         }
         
         // Remember the maximum and minimum projection across
         // the edge normal.
         //
         if (boundMax < max - min)
            boundMax = (int)(max - min);
         if (boundMin > max - min)
            boundMin = (int)(max - min);
      }
   }
   
   public final void setMass(final int mass)
   {
      // A zero-area polygon keeps its old mass and gets zero inverses.
      if (this.area == 0)
      {
         moment = 1 + (1 << 24);
         inverseMass = 0;
         momentInverse = 0;
      }
      else
      {
         this.mass = mass;
         // 2^36 over a 20.12 factor gives 1/factor in 40.24, as noted for the field.
         inverseMass = (1L << 36) / mass;
         updateMass();
      }
   }
}
