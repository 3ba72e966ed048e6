package app.collision;

//
// A Step is a single step in a Track describing the movement of
// a soft body along a predetermined path. At each time slice, the
// current Step for each SoftBody following a Track is modified based
// on the descriptor type and relevant parameters.
//
public class Step 
{
   // Some of the following step descriptors contain one or
   // two values. Which ones of these values are used for the
   // step type is described in each constant.
   
   // TELEPORT uses value1 and value2 to move the SoftBody to
   // the specified position.
   static final int TELEPORT = 1;

   // ABSVELO uses value1 and value2 to set the velocity of the
   // SoftBody.
   static final int ABSVELO = 2;
   
   // ACCEL uses value1 and value2 to add velocity to the given
   // properties of the SoftBody.
   static final int ACCEL = 3;

   // ROTATE uses value1 to rotate the SoftBody to a fixed
   // angle.
   static final int ROTATE = 4;

   // SETRVELO uses value1 to change the SoftBody's rotational
   // velocity.
   static final int SETRVELO = 5;
   
   // RAMPRVELO uses value1, scaled by the world's rate, to add
   // to the SoftBody's current rotational velocity.
   static final int RAMPRVELO = 6;
   
   // The type of step this is. Determines the meaning
   // of value1 and value2.
   public int type;
   
   // One of two parameters used by the Step. Some Step
   // types use only value1, some use both value1 and value2,
   // and some don't use either.
   public int value1;
   
   // One of two parameters used by the Step. Some Step
   // types use only value1, some use both value1 and value2,
   // and some don't use either.
   public int value2;
   
   // The number of frames the Step lasts. A count of zero
   // keeps the Step active.
   public int count;
   
   //
   // Construct a Step out of an existing Step. This is called
   // by the Track that owns this Step.
   //
   Step(Track track, Step step)
   {
      // The track argument is not used; only the four fields are copied.
      this.type = step.type;
      this.value1 = step.value1;
      this.value2 = step.value2;
      this.count = step.count;
   }
}
