package app.collision;

import java.util.Vector;

//
// A Track describes a sequence of movements that a SoftBody
// will follow automatically. It can be added to a World
// and then "attached" to one or more SoftBodys. At each step,
// the Track will move the SoftBody based on the behavior
// described by the track.
//
public class Track 
{
   // If this is true, then once the track reaches its last step
   // it will repeat the track from the beginning.
   protected boolean loop = false;

   // A Vector of Steps. A Track is basically a sequence of
   // movements, and each Step describes one of those movements.
   protected Vector steps = new Vector();
   
   //
   // Track copy constructor. Allocates a new Track that is an exact 
   // duplicate of the specified Track. This is called by copy().
   //
   public Track(Track copy)
   {
      // The copy shares no Step objects with the source, because addStep wraps each Step in a new
      // one.
      this.loop = copy.loop;
      for(int i = 0; i < copy.steps.size(); i++)
         addStep((Step)copy.steps.elementAt(i));
   }

   //
   // Creates an exact duplicate of the Track. The new Track can
   // be added to a different World than the one from which
   // this Track came.
   //
   public Track copy()
   {
      // The copy has no attached bodies; attachments live in the World, not the Track.
      return new Track(this);
   }

   //
   // Run the next Step for the specified target. 
   //
   protected void runStep(int targetIndex, World group)
   {
      // If the target's stepIndex is still within the bounds
      // of the Step array, and the Step it's pointing to
      // has a non-zero count, we add 1 to the current frame
      // count. If it's now greater than the number of frames
      // specified by the Step, move to the next Step and
      // reset the frame count to zero.
      //
      if (group.stepIndex[targetIndex] < steps.size())
      {
         // The index is per attached body, so one Track can drive several bodies at different
         // points.
         Step s = (Step)steps.elementAt(group.stepIndex[targetIndex]);
         // A count of zero never advances, so such a Step holds the body on it until it is
         // detached.
         if (s.count > 0)
         {
            group.frames[targetIndex]++;
            // The test is strictly greater, so a Step with count 3 advances on the fourth call.
            if (group.frames[targetIndex] > s.count)
            {
               group.stepIndex[targetIndex]++;
               group.frames[targetIndex] = 0;
            }
         }
      }
      
      // Otherwise, the last Step has been reached. Either we're
      // looping back to the beginning, or we forget about this
      // SoftBody entirely.
      //
      else
      {
         if (loop)
         {
            // The Step at index 0 is then applied again in this same call.
            group.stepIndex[targetIndex] = 0;
         }
         else
         {
            // Clearing the target makes World.step skip this slot, but the slot stays counted in
            // targetCount.
            group.targets[targetIndex] = null;
            return;
         }
      }
      
      // If we've now advanced to a new Step, run the new
      // index.
      //
      if (group.stepIndex[targetIndex] < steps.size())
      {
         // Get the Step we're now pointing to, and make
         // changes to the target's velocity and/or position.
         //
         Step s = (Step)steps.elementAt(group.stepIndex[targetIndex]);
         // This runs every frame the Step is current, not only when it is entered, so each type
         // acts once per frame.
         SoftBody body = group.targets[targetIndex];
         switch(s.type)
         {
            case Step.TELEPORT:
               body.position.x = s.value1;
               body.position.y = s.value2;
               break;

            case Step.ABSVELO:
               body.velocity.setXY(s.value1, s.value2);
               break;
               
            case Step.ACCEL:
               // The added velocity is scaled by the time slice, so the acceleration is per unit
               // of time.
               body.velocity.addScaled(s.value1, s.value2, group.getRate());
               break;
               
            case Step.ROTATE:
               body.setAngle(s.value1);
               break;

            case Step.SETRVELO:
               body.angularVelocity = s.value1;
               break;
               
            case Step.RAMPRVELO:
               // Both factors are 20.12, so the 64-bit product is shifted right by 12; for example
               // value1 4096 with rate 204 adds 204.
               body.angularVelocity = (int)(((long)s.value1 * group.getRate()) >> 12) + body.angularVelocity;
               break;
         }
      }
   }

   //
   // Attach a SoftBody to this Track. The track
   // should already be part of the World when you 
   // attach it.
   //
   public void attach(SoftBody body, World group)
   {
      // The body is written at targetCount without growing targets, so attaching past the array
      // lengths throws.
      group.targets[group.targetCount] = body;
      for(int i = 0; i < group.trackCount; i++)
      {
         if (group.tracks[i] == this)
         {
            // If this Track was never added, trackIndex keeps whatever value the slot held.
            group.trackIndex[group.targetCount] = i;
            break;
         }
      }
      group.stepIndex[group.targetCount] = 0;
      group.frames[group.targetCount] = 0;
      group.targetCount++;
   }

   //
   // Add a Step to the Track's list of Steps. The Step
   // should have already been constructed. Steps are
   // our building blocks - the pieces which we put
   // together to describe a fully-specified Track
   // to follow.
   //
   public void addStep(final Step step)
   {
      // Only a copy is stored, so later changes to the caller's Step do not alter the Track.
      steps.addElement(new Step(this, step));
   }
}
