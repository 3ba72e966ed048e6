package app.collision;

import java.util.Vector;
import geom.fixed.FixedVector;

public class World 
{ 
   /**
    * Initial capacity of the body, contact and active lists; each grows in steps of 32.
    */
   private static final int MAX_BODYLIST_SIZE = 128;
   
   /**
    * Initial capacity of the joint, track and attachment arrays.
    */
   private static final int MAX_COLLIDERS = 32;

   // Notified by the force selectors after each step, if set.
   //
   private SelectionHandler observer;

   // The time slice of each update, in 20.12 format.
   //
   private int rate = 204;

   // The inverse of the rate, in 20.12 format. This is updated
   // whenever the rate changes.
   //
   private long inverseRate = (1 << 24) / rate;

   // The maximum number of solver iterations to use
   // per time step.
   //
   private int maxIterations = 10;

   // The maximum number of separation passes used per
   // time step.
   //
   private int maxSeparationPasses = 5;

   // The gravity that is applied to all SoftBody entities
   // in this group. Defaults to (0, 100).
   //
   private FixedVector gravity = new FixedVector(0, 0x64000);

   // If this is true, the system will exit the main
   // solver loop once all joints and contacts have converged.
   //
   private boolean earlyExit = false;

   // Values subtracted from 1.0 to form the factors passed
   // to each body's velocity update.
   //
   private int linearDamping = 0, angularDamping = 0;
   
   // Horizontal range of the bodies that are updated
   private int minBound = Integer.MIN_VALUE;
   /**
    * The default bounds cover every body, so none are filtered out.
    */
   private int maxBound = Integer.MAX_VALUE;
   
   //
   // Default World constructor.
   //
   public World()
   {
   }

   //
   // Copy constructor. Duplicates the specified World, if any.
   //
   public World(final World copy)
   {
      if (copy != null)
      {
         // The polygon group is copied with the same polygons; the copied bodies share them, so
         // copyFrom's add skips each one, as it already has a slot.
         this.polygons = copy.polygons.copy();
         this.gravity.set(copy.gravity);
         this.linearDamping = copy.linearDamping;
         this.angularDamping = copy.angularDamping;
         this.minBound = copy.minBound;
         this.maxBound = copy.maxBound;
         this.rate = copy.rate;
         this.inverseRate = copy.inverseRate;
         this.maxIterations = copy.maxIterations;
         this.maxSeparationPasses = copy.maxSeparationPasses;
         // copyFrom adds the force selectors rebound to the copied bodies.
         this.copyFrom(copy);
         if (copy.segments != null) {
        	 // The copied index replaces this World's default one before its segments are
        	 // added.
        	 setSegments(copy.segments.copy());
         }
         if (copy.userData != null){
        	 this.userData = copy.userData.copy();
         }
      }
   }

   protected Copyable userData = null;

   //
   // Remove all null values from the array and fill the 
   // beginning of the array with the remaining objects.
   //
   private static int compact(Object[] array, int len)
   {
      // Entries are moved from the back into gaps at the front, so order is not kept.
      int src = 0, tgt = len-1;
      while (src < tgt)
      {
         while (array[src] != null && src < tgt)
            src++;
         while (array[tgt] == null && src < tgt)
            tgt--;
         if (src < tgt)
         {
            array[src] = array[tgt];
            array[tgt] = null;
         }
         if (array[tgt] == null)
            len = tgt;
         tgt--;
      }
      // Trailing nulls are trimmed so the result counts exactly the remaining entries.
      while (len > 0 && array[len-1] == null)
         len--;
      
      // The new length is one past the last remaining object.
      //
      return len;
   }
   
   //
   // Grow an array of integers by 32 elements if it holds
   // no more than length elements.
   //
   static final int[] growIntArray(int[] dataArray, int length)
   {
      // The array grows only when index length would fall outside it, by a single chunk of 32.
      if (dataArray.length <= length)
      {
         // Add the default chunk size to the size of the array.
         //
         int newLength = (dataArray.length + 32);
         int[] newElements = new int[newLength];
         System.arraycopy(dataArray, 0, newElements, 0, dataArray.length);
         dataArray = newElements;
      }
      return dataArray;
   }

   //
   // Grow an array of FixedVectors by 32 elements if it holds
   // no more than length elements.
   //
   static final FixedVector[] growVectorArray(FixedVector[] dataArray, int length)
   {
      if (dataArray.length <= length)
      {
         // Add the default chunk size to the size of the array.
         //
         int newLength = (dataArray.length + 32);
         FixedVector[] newElements = new FixedVector[newLength];
         System.arraycopy(dataArray, 0, newElements, 0, dataArray.length);
         dataArray = newElements;
      }
      return dataArray;
   }

   // The bodies that are currently being tested for overlap
   // during collide().
   //
   private SoftBody[] activeBodies = new SoftBody[MAX_BODYLIST_SIZE];
   
   //
   // Grow an array of SoftBodys by 32 elements if it holds
   // no more than length elements.
   //
   private static SoftBody[] growBodyArray(SoftBody[] array, int length)
   {
      if (array.length <= length)
      {
         // Add the default chunk size to the size of the array.
         //
         int newLength = array.length + 32;
         SoftBody[] newElements = new SoftBody[newLength];
         System.arraycopy(array, 0, newElements, 0, array.length);
         array = newElements;

      }
      return array;
   }

   static int poolCount = 0;
   /**
    * Same growth rule as the other grow helpers, for contact lists.
    */
   static final ContactPair[] growContactArray(ContactPair[] array, int length)
   {
      if (array.length <= length)
      {
         int newLength = array.length + 32;
         ContactPair[] newElements = new ContactPair[newLength];
         System.arraycopy(array, 0, newElements, 0, array.length);
         array = newElements;
      }
      return array;
   }

   static final short[] growShortArray(short[] dataArray, int length)
   {
      // Grow the array by 32 elements if it holds
      // no more than length elements.
      //
      if (dataArray.length <= length)
      {
         // Add the default chunk size to the size of the array.
         //
         int newLength = dataArray.length + 32;
         short[] newElements = new short[newLength];
         System.arraycopy(dataArray, 0, newElements, 0, dataArray.length);
         dataArray = newElements;
      }
      return dataArray;
   }

   /**
    * Like compact, but -1 marks an empty slot and order is not kept.
    */
   static final int compactInts(int[] array, int len)
   {
      int src = 0, tgt = len-1;
      while (src < tgt)
      {
         while (array[src] != -1 && src < tgt)
            src++;
         while (array[tgt] == -1 && src < tgt)
            tgt--;
         if (src < tgt)
         {
            array[src] = array[tgt];
            array[tgt] = -1;
            // The length is only set when a move happens, so trailing -1 entries with no gap
            // before them stay counted.
            len = tgt;
            tgt--;
         }
      }
      return len;
   }
   
   static int iteration = 0;
   /**
    * Shared by all Worlds.
    */
   static ContactPair pool[] = new ContactPair[MAX_COLLIDERS];
                     
   //
   // Sort the bodies by their minimum X, and find the range
   // of bodies within the bounds.
   //
   private final void sortBodies()
   {
      // Insertion sort from smallest to largest minimum X.
      for(int i = 1; i < this.bodyCount; i++)
      {
         SoftBody key = this.bodies[i];
         int j;
         // Insertion sort is cheap when bodies stay nearly sorted between frames.
         for(j = i - 1; j >= 0 && this.bodies[j].minX > key.minX; j--)
            this.bodies[j+1] = this.bodies[j];
         this.bodies[j+1] = key;
      }
      
      // Find the first body that reaches past the minimum bound
      // and the end of the bodies that start before the maximum bound.
      firstBody = -1;
      endBody = 0;
      for(int i = 0; i < this.bodyCount; i++)
      {
         // firstBody is the first body whose right edge passes the minimum bound.
         if (firstBody < 0 && bodies[i].maxX > minBound)
            firstBody = i;
         // endBody ends after the last body starting left of the maximum bound; since bodies are
         // sorted this is a prefix end.
         if (bodies[i].minX < maxBound)
            endBody = i + 1;
      }
      
      // If the specified range resulted
      // in no intersecting bodies.
      //
      if (firstBody < 0)
         firstBody = bodyCount;
   }
   
   //
   // Return the time slice used per update.
   //
   public int getRate()
   {
      return this.rate;
   }

   //
   // Set the time slice used per update.
   //
   public void setRate(int rate)
   {
      this.rate = rate;
      // The inverse is 2^24 over the rate, so the default 204 gives about 82,241, roughly 20 in
      // 20.12; a zero rate throws.
      this.inverseRate = (1 << 24) / this.rate;
   }

   //
   // Limit the updated bodies to the given horizontal range.
   //
   public void setBounds(int minScreen, int maxScreen)
   {
      // Bounds are given in whole units and kept in 20.12 form to match body extents.
      this.minBound = minScreen << 12;
      this.maxBound = maxScreen << 12;
   }
   
   //
   // Add a SoftBody to this group. This makes the SoftBody
   // part of the "universe".
   //
   public void addBody(SoftBody body)
   {
      if (body != null)
      {
         // groupId indexes the remapping array in copyFrom, so ids are never reused.
         body.groupId = bodyCounter++;
         bodies = growBodyArray(bodies, bodyCount);
         bodies[bodyCount++] = body; 
         polygons.add(body.shape);
         // Sorting now keeps firstBody and endBody valid before the next step.
         sortBodies();
         // The body is refreshed with the current rate so its bounds exist before the next sort.
         body.refresh(rate);
      }
   }

   //
   // Add a Collider to this group. This makes the Collider
   // part of the "universe".
   //
   public void addJoint(Collider collider)
   {
      if (collider != null)
      {
         Collider[] grown;
         // The array grows by one chunk of 32 when full.
         if (joints.length <= jointCount)
         {
            grown = new Collider[joints.length + 32];
            System.arraycopy(joints, 0, grown, 0, joints.length);
         }
         else
         {
            grown = joints;
         }
         joints = grown;
         joints[jointCount++] = collider; 
      }
   }
   
   //
   // Register a force
   public void addForce(ParticleSelector selector){
      forces.add(selector);
   }
   
   //
   // Add a selection scope to this World.
   // 
   public void addShape(SelectionScope shape)
   {
      if (shape != null)
         shapes.addElement(shape);
   }

   //
   // Update the segment index that bodies collide with.
   //
   public void setSegments(SegmentIndex segments)
   {
      this.segments = segments;
   }
   
   public void addController(ParticleSystem controller)
   {
      if (controller != null)
         controllers.addElement(controller);
   }

   //
   // Add a Track to this World.
   //
   public void addTrack(Track track)
   {
      if (track != null)
      {
         Track[] grown;
         // The array grows by one chunk of 32 when full.
         if (tracks.length <= trackCount)
         {
            grown = new Track[tracks.length + 32];
            System.arraycopy(tracks, 0, grown, 0, tracks.length);
         }
         else
         {
            grown = tracks;
         }
         tracks = grown;
         tracks[trackCount++] = track;
      }
   }

   //
   // Import the group. Copies the bodies, and all of the Tracks,
   // Colliders and Controllers remapped to the copied bodies.
   // Returns the copied bodies, indexed by the group ID of the originals.
   //
   public SoftBody[] copyFrom(final World bg)
   {
      // Copy all SoftBody instances from the other world into the
      // current one, keeping track of which indices each belongs to.
      //
      SoftBody[] bodyStore = new SoftBody[bg.bodyCounter];
      // bodyStore has one slot per id ever issued, so ids of removed bodies stay null.
      for(int i = 0; i < bg.bodyCount; i++)
      {
         SoftBody newBody = bg.bodies[i].copy();
         addBody(newBody);
         // Bounds are computed with zero time so the copy starts where the original is.
         newBody.refresh(0);
         bodyStore[bg.bodies[i].groupId] = newBody;
      }
                  
      // Copy the joints, remapped to the new bodies.
      //
      for(int u = 0; u < bg.jointCount; u++)
         addJoint(bg.joints[u].rebindTo(bodyStore));

      // Copy all Track instances.
      //
      final int firstTrack = trackCount;
      for(int i = 0; i < bg.trackCount; i++)
         addTrack(bg.tracks[i].copy());
      
      // Update Track positions in targets.
      //
      for(int i = 0; i < bg.targetCount; i++)
      {
         SoftBody b = bodyStore[bg.targets[i].groupId];
         // The copied tracks follow this World's own, and attach writes slot targetCount.
         tracks[firstTrack + bg.trackIndex[i]].attach(b, this);
         stepIndex[targetCount - 1] = bg.stepIndex[i];
         frames[targetCount - 1] = bg.frames[i];
      }
      
      // Remap the controllers to their new targets.
      //
      for(int i = 0; i < bg.controllers.size(); i++)
         addController(((ParticleSystem)bg.controllers.elementAt(i)).remapAnchor(bodyStore));
      
      // Rebind the shapes.
      //
      for(int i = 0; i < bg.shapes.size(); i++)
         addShape(((SelectionScope)bg.shapes.elementAt(i)).restrictTo(bodyStore));
      
      // Copy the force selectors.
      Vector selectors = bg.forces.getSelectors();
      int size = selectors.size();
      for (int i = 0; i < size; i++) {
    	  addForce(((ParticleSelector) selectors.elementAt(i)).rebindTo(bodyStore));
      }
      
      // Copy the segments of the other index.
      SegmentIndex oldSegments = bg.getSegments();
      // Segments are copied by value, so the two worlds' indexes do not share endpoints.
      for(int i = 0; i < oldSegments.segmentCount; i++)
      {
         FixedVector p1 = new FixedVector(oldSegments.segStarts[i]);
         FixedVector p2 = new FixedVector(oldSegments.segEnds[i]);
         segments.addSegment(p1, p2, oldSegments.segFlags[i]);
      }      
      return bodyStore;
   }

   //
   // Return the current segment index. You can use this
   // to move dynamic collision boundaries.
   //
   public SegmentIndex getSegments()
   {
      return segments;
   }

   //
   // Set the downward force that is applied to active SoftBody
   // entities each timestep.
   //
   public void setGravity(int force)
   {
      // force is in whole units; a horizontal component is never set here.
      gravity = new FixedVector(0, force << 12);
   }

   //
   // Remove the specified SoftBody and any Colliders that refer to it.
   //
   public void removeBody(SoftBody body)
   {
      // If the SoftBody was never added, we will find it
      // has no group ID. In that case, just return without
      // doing anything.
      //
      if (body.groupId < 0)
         return;
      
      // Search for the SoftBody in the current list, and nullify
      // its entry once it's found.
      //
      for(int i = 0; i < bodyCount; i++)
      {
         if (bodies[i] == body)
         {
            bodies[i] = null;
            break;
         }
      }
      
      // Remove the no-longer-used array items.
      //
      this.bodyCount = compact(bodies, bodyCount);
      // Compacting breaks the X order, so the list is sorted again.
      sortBodies();

      // Remove from all tracks.
      for(int i = 0; i < targetCount; i++)
      {
         if (targets[i] == body)
         {
            // Marking all three arrays -1 lets compactInts move the same entries, keeping the
            // slots aligned.
            stepIndex[i] = frames[i] = trackIndex[i] = -1;
            targets[i] = null;
            World.compactInts(stepIndex, targetCount);
            World.compactInts(frames, targetCount);
            World.compactInts(trackIndex, targetCount);
            targetCount = World.compact(targets, targetCount);
            // Compaction may move a later entry into slot i, so slot i is checked again.
            i--;
         }
      }

      // Remove from all joints
      final int n = jointCount;
      for (int i = 0; i < n; i++)
         if (joints[i].involves(body))
            joints[i] = null;
      // joints may hold nulls from the loop above; compact removes them before use.
      jointCount = World.compact(joints, jointCount);
      
      // Remove the controllers anchored to the specified SoftBody.
      //
      for(int i = controllers.size()-1; i >= 0; i--)
      {
         // The loop runs backwards so removal does not shift unvisited entries.
         if (((ParticleSystem)controllers.elementAt(i)).getAnchor() == body)
            controllers.removeElementAt(i);
      }
      
      // Remove any contacts that reference this body.
      //
      for(int i = 0; i < contactCount; i++)
      {
         if (contacts[i].involves(body))
            contacts[i] = null;
      }
      // Contacts are compacted so later loops never see null entries.
      contactCount = World.compact(contacts, contactCount);

      // The polygon is not removed from the polygon group.
      //
   }
   //
   // Advance this collision group one step. All SoftBody objects
   // that are part of this group will have their position updated.
   //
   public void step()
   {
      // Local references to the body and joint arrays.
      final SoftBody[] bodyStore = this.bodies;
      final Collider[] joints = this.joints;

      // Run each Track once, re-orienting any SoftBodys
      // that are still being followed.
      //
      for(int i = 0; i < this.targetCount; i++)
      {
         if (this.targets[i] != null)
         {
            // runStep may clear targets, so later slots in this loop can be skipped in the same
            // frame.
            tracks[trackIndex[i]].runStep(i, this);
         }
      }

      // Apply external forces to a selected set of bodies.
      //
      for(int i = 0; i < shapes.size(); i++)
         ((SelectionScope)shapes.elementAt(i)).applyRange(bodyStore, bodyCount, rate);

      // Apply the global force over the set.
      for (int i = firstBody; i < endBody; i++)
      {
         final SoftBody body = bodyStore[i];
         if (body.enabled && body.active)
         {
            // Add velocity due to gravity.
            body.addVelocity(gravity, this.rate);
         }
         // Bounds refresh even for disabled or inactive bodies so sorting and collide see current
         // extents.
         body.refresh(this.rate);
      }
      
      // Find the contacts between overlapping bodies.
      //
      this.collide();

      // Apply the accumulated contact impulses.
      ContactPair.applyAccumulated(contacts, contactCount);

      // Let the contacts check against the index's segments.
      //
      ContactPair.flagNearContacts(contacts, contactCount, segments);
      
      // Apply external forces onto particles, ammo, etc.
      for(int i = 0; i < controllers.size(); i++)
         ((ParticleSystem)controllers.elementAt(i)).applyImpulse(gravity, this.rate);
      
      // Test the particles of all controllers against the bodies
      applyControllers();

      // Prepare each contact for this time step.
      //
      for(int i = 0; i < this.contactCount; i++)
         contacts[i].prepare(inverseRate);

      // Prepare each joint for this time step.
      //
      for(int j = 0; j < jointCount; j++)
         joints[j].prepare(inverseRate);

      // Iterate the joints and contacts until the maximum number of
      // iterations has been reached, or, if earlyExit is set, until
      // all of them have converged.
      //
      boolean converged = false;
      // Without earlyExit the loop always runs maxIterations; the solveVelocity calls do the
      // solving work.
      for(iteration = 0; iteration < this.maxIterations && (!converged || !earlyExit); iteration++)
      {
         converged = true;
         for(int i = 0; i < jointCount; i++)
            converged &= joints[i].solveVelocity(inverseRate);
         
         for(int i = 0; i < contactCount; i++)
            converged &= contacts[i].solveVelocity();
      }
      
      // The colliders are no longer required.
      //
      for(int i = 0; i < jointCount; i++)
         joints[i].reset();

      // Factors for the velocity update
      final int linearFactor = 0x1000 - linearDamping;
      // 0x1000 is 1.0, so a damping of 0 leaves velocity unchanged.
      final int angularFactor = 0x1000 - angularDamping;
      
      // Move the bodies and update their velocity.
      //
      for (int i = firstBody; i < endBody; i++)
      {
         bodyStore[i].moveBy(this.rate);
         bodyStore[i].applyDamping(linearFactor, angularFactor);
      }

      // Apply the position correction of each contact.
      //
      for(int i = 0; i < contactCount; i++)
         contacts[i].updatePositionBias(this.rate, inverseRate);

      // Measure the largest separation of the contacts, up to
      // maxSeparationPasses times, and stop once it is below 32 (1/128).
      //
      long maxSeparation = 0;      
      // Separation is re-measured each pass; 32 over 4096 is 1/128 unit.
      for(iteration = 0; iteration < this.maxSeparationPasses; iteration++)
      {
         for(int i = 0; i < this.contactCount; i++)
         {
            long sep = contacts[i].solvePosition();
            if (maxSeparation < sep)
               maxSeparation = sep;
         }
         // maxSeparation is never reset, so once any pass exceeds 32 every remaining pass runs.
         if (maxSeparation < 32) 
            break;
      }
      
      // Update the angle of each body.
      //
      for (int i = firstBody; i < endBody; i++)
         bodyStore[i].applyCorrection(rate, gravity);
      
      // Run each controller
      for(int i = 0; i < controllers.size(); i++)
         ((ParticleSystem)controllers.elementAt(i)).advance(this.rate);

      if (observer != null) {
    	  // Force selectors run only when an observer is set.
    	  forces.applyAll(this, observer);
      }
   }

   //
   // Set the value subtracted from 1.0 to form the first factor
   // passed to each body's velocity update.
   //
   public void setLinearDamping(final int damping)
   { 
      linearDamping = damping; 
   }

   //
   // Complete core of collision calculation. Sweep through the
   // bodies sorted by X and collide each body with the earlier
   // bodies it overlaps.
   //
   protected void collide()
   { 
      // Reset the contact array for another run.
      //
      for(int i = 0; i < this.contactCount; i++)
         this.contacts[i] = null;
      this.contactCount = 0;
      // Equal to zero, so every contact found below is new and gets registered.
      int resetIndex = this.contactCount;

      // Update the set of active bodies
      //
      segments.resetScan();
      // Bodies are sorted by minX so a single sweep finds the X overlaps.
      this.sortBodies();

      // activeCount is the number of used slots in activeBodies,
      // testCount the number of non-null bodies among them.
      //
      int activeCount = 0;
      int testCount = 0;
      for(int i = this.firstBody; i < this.endBody; i++)
      {
         int min1 = bodies[i].minX;

         // See if we have anything else that intersects.
         //
         segments.collectContacts(this, bodies[i]);
         
         for(int j = 0; j < activeCount; j++)
         {
            // If this object is not within the current range,
            // remove it from the active list.
            //
            if (activeBodies[j] != null)
            {
               // Bodies are sorted by minX, so one that ended before this body's start cannot
               // touch any later body.
               if (activeBodies[j].maxX < min1)
               {
                  testCount--;
                  activeBodies[j] = null;
               }
               
               // Skip bodies whose Y ranges don't overlap.
               //
               else if (bodies[i].minY > activeBodies[j].maxY || 
                        activeBodies[j].minY > bodies[i].maxY)
               {
               }
               
               // Otherwise, we have a potentially-colliding object.
               //
               else
               {
                  SoftBody bdyA = bodies[i];
                  SoftBody bdyB = activeBodies[j];
         
                  // At least one SoftBody must be enabled.
                  //
                  if (!bdyA.enabled && !bdyB.enabled)
                     continue;

                  // Bodies that share a flag don't collide.
                  //
                  if ((bdyA.flags & bdyB.flags) != 0)
                     continue;
      
                  // For collision to happen, neither SoftBody can be suspended.
                  //
                  if (!bdyA.stepping || !bdyB.stepping)
                     continue;
                                    
                  // Composite shapes are collided child by child.
                  // 
                  if (bdyA.shape instanceof CompositeBounds || 
                      bdyB.shape instanceof CompositeBounds)
                  {
                     // A plain shape counts as a single child with index 0.
                     final int countA = (bdyA.shape instanceof CompositeBounds ?
                                        ((CompositeBounds)bdyA.shape).childCount() : 1);
                     final int countB = (bdyB.shape instanceof CompositeBounds ?
                                        ((CompositeBounds)bdyB.shape).childCount() : 1);
                     for(int a = 0; a < countA; a++)
                        for(int b = 0; b < countB; b++)
                        {
                           final ContactPair contact = PathSolver.collide(bdyA, a, bdyB, b);
                           if (contact != null)
                           {
                              // Add to the list of all active collisions.
                              //
                              contacts = growContactArray(contacts, contactCount); 
                              contacts[contactCount++] = contact;
                           }
                        }
                  }
                  
                  // Otherwise, collide the two bodies directly.
                  //
                  else
                  {
                     ContactPair contact = PathSolver.collideBodies(bdyA,  bdyB);
                     if (contact != null)
                     {
                        contacts = growContactArray(contacts, contactCount);
                        contacts[contactCount++] = contact;
                     }
                  }
               }
            }
         }
         
         // Add the current body to the list of active entities.
         //
         activeBodies = growBodyArray(activeBodies, activeCount);
         activeBodies[activeCount] = bodies[i];
         int newCount = activeCount + 1;
         testCount++;

         // If the used slots are more than twice the number of
         // active bodies, remove the null elements.
         //
         if (newCount > (testCount << 1))
            activeCount = World.compact(activeBodies, newCount);
         else
            activeCount = newCount;
      }
   
      // Let the index and the bodies finish the scan.
      //
      segments.compactContacts();
      for(int i = firstBody; i < endBody; i++)
         bodies[i].releaseLinks();

      segments.getProbe();

      // Reset each new contact and register it with both of its bodies.
      //
      for(; resetIndex < this.contactCount; resetIndex++)
      {
         ContactPair contact = contacts[resetIndex];
         // Each new contact starts unresolved and is known to both of its bodies.
         contact.awake = false;
         contact.bodyA.addLink(contact);
         contact.bodyB.addLink(contact);
      }
   }
   
   //
   // Test the particles of all enabled controllers against the
   // SoftBody entities in this group.
   //
   protected void applyControllers()
   {
      // For each controller, sweep through its particles along with
      // the bodies, since both are sorted by X.
      //
      for(int n = 0; n < controllers.size(); n++)
      {
         final ParticleSystem controller = ((ParticleSystem)controllers.elementAt(n));
         if (controller.enabled)
         {
            // i1 only moves forward, since particles and bodies are both swept by increasing X.
            int i1 = 0;
            for(int i = firstBody, l = endBody; i < l; i++)
            {
               // Skip the particles that are not alive or are left of the
               // current SoftBody's minX.
               //
               while (i1 < controller.capacity && 
                        (controller.lifetime[i1] <= 0 || 
                         bodies[i].minX > controller.posX[i1]))
                  i1++;
               
               // Test all particles up to the SoftBody's maxX. If they also
               // lie within the SoftBody's Y range, test against the SoftBody.
               //
               for(int j = i1; j < controller.capacity && 
                     (controller.lifetime[j] <= 0 || 
                      bodies[i].maxX > controller.posX[j]); 
                     j++)
               {
                  // Skip particles that have been returned to the store.
                  //
                  if (controller.lifetime[j] <= 0)
                     continue;
                  
                  // Skip the particle if it is not within the
                  // target SoftBody's Y range.
                  //
                  if (bodies[i].minY >= controller.posY[j] || 
                      bodies[i].maxY <= controller.posY[j])
                     continue;
                  
                  // If the body is sleeping, move on to the next element.
                  //
                  if (!bodies[i].stepping)
                     continue;
                  
                  // Otherwise, test the particle against the target SoftBody.
                  //
                  FixedVector normal = PathSolver.computeNormal(bodies[i], 
                        controller.posX[j],
                        controller.posY[j]);
                  if (normal != null)
                     controller.separateFrom(normal, j);
               }
            }
            
            // Let the index test the particles against its segments.
            //
            segments.intersectParticles(controller);
         }
      }
   }

   /**
    * Only the first bodyCount entries are in use; the rest are null.
    */
   int bodyCount = 0;
   SoftBody bodies[] = new SoftBody[MAX_BODYLIST_SIZE];

   private int bodyCounter = 0;
   private int firstBody = 0;
   /**
    * Set to zero at construction; sortBodies sets the real range.
    */
   private int endBody = bodyCount;

   // Collection of segment collision primitives
   //
   private SegmentIndex segments = new SegmentIndex();

   // The particle systems updated by this world
   protected Vector controllers = new Vector();
   
   // Volumes that are affected by external forces
   protected Vector shapes = new Vector();
   
   // The contacts found by the last call to collide().
   //
   int contactCount = 0;
   ContactPair[] contacts = new ContactPair[MAX_BODYLIST_SIZE];

   // The number of Collider instances in the collision group.
   //
   int jointCount = 0;

   // The Collider instances of this world.
   //
   Collider[] joints = new Collider[MAX_COLLIDERS];
   
   // The polygons of the bodies in this world.
   //
   protected PolygonGroup polygons = new PolygonGroup();
   
   // The number of Track instances in the array. 
   //
   int trackCount = 0;
   
   // The array of Track instances, grown as needed.
   //
   Track[] tracks = new Track[MAX_COLLIDERS];
   
   // The SoftBody entities that follow a Track.
   //
   SoftBody targets[] = new SoftBody[MAX_COLLIDERS];

   // The array of Track indices. This refers to the index
   // into the tracks[] array.
   //
   int[] trackIndex = new int[MAX_COLLIDERS];
   
   // The array of step indices. This refers to the index
   // into the Track corresponding to the SoftBody that
   // is currently being followed.
   //
   int[] stepIndex = new int[MAX_COLLIDERS];
   
   // The array of frame indices. This refers to the 
   // elapsed time spent on the current step.
   //
   int[] frames = new int[MAX_COLLIDERS];
   
   // The number of targets in the arrays.
   //
   int targetCount = 0;
   
   // The current list of force selectors.
   //
   protected SelectorList forces = new SelectorList();
}
