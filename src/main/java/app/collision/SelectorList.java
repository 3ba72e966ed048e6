/*
 * Keeps selectors in insertion order and runs each one's select against a world with one shared
 * handler; copies share the same selector objects.
 */
package app.collision;

import java.util.Vector;

/**
 * Ordered collection of {@link ParticleSelector selectors} applied
 * together to a world.
 */
public class SelectorList {
   protected Vector selectors;

   public SelectorList() {
      selectors = new Vector();
   }

   public SelectorList(SelectorList src) {
      selectors = new Vector();

      for(int i = 0; i < src.selectors.size(); ++i) {
         selectors.addElement(src.selectors.elementAt(i));
      }

   }

   public SelectorList copy() {
      return new SelectorList(this);
   }

   public void add(ParticleSelector s) {
      // A selector with an index of zero or more is already in a list and is not added again.
      if (s.index < 0) {
         s.index = selectors.size();
         selectors.addElement(s);
      }

   }

   public void applyAll(World w, SelectionHandler cb) {
      // Runs from the last added selector to the first.
      for(int i = selectors.size() - 1; i >= 0; --i) {
         ((ParticleSelector)selectors.elementAt(i)).select(w, cb);
      }
   }

   public Vector getSelectors() {
      return selectors;
   }
}
