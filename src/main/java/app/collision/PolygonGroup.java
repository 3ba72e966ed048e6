package app.collision;

import java.util.Vector;

//
// A PolygonGroup is a collection of Polygons that can be used
// by SoftBody or other subclasses.
//
public class PolygonGroup
{
   // An array of Polygons.
   protected Vector items;
   
   //
   // Construct an empty collection of Polygons.
   //
   public PolygonGroup()
   {
      // Polygons are appended in order, and each records its position as slot.
      items = new Vector();
   }
   
   //
   // Copy constructor. Makes a collection containing the
   // exact same Polygons as the specified collection.
   //
   public PolygonGroup(final PolygonGroup copy)
   {
      items = new Vector();
      for(int i = 0; i < copy.items.size(); i++)
      {
         // Reuse the same Polygons instead of
         // cloning them.
         //
         items.addElement(copy.items.elementAt(i));
      }
   }

   //
   // Duplicate this collection.
   //
   public PolygonGroup copy()
   {
      return new PolygonGroup(this);
   }
      
   //
   // Add a Polygon to the PolygonGroup, unless it already
   // belongs to a group.
   //
   public void add(final Polygon poly)
   {
      // A slot of zero or more means the polygon already belongs to a group and is ignored.
      if (poly.slot < 0)
      {
         poly.slot = items.size();
         items.addElement(poly);
      }
   }
}
