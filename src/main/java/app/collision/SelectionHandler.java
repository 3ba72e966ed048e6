/*
 * Callback receiving each object a selector matches, with that selector.
 */
package app.collision;

public interface SelectionHandler {
   void onMatch(ParticleSelector s, Object match);
}
