/*
 * Runs contact detection for a set of composites. The constructor counts parts by kind and by
 * whether they move, moves the moving composites right after bodies[0], and creates only the
 * colliders that some pair of kinds can need. It also sizes the contact list for the worst case
 * and gives every part an id. solve then tests each enabled moving composite against the plane
 * part of bodies[0] and against every later composite, writing into the pair buffer row chosen by
 * the two part ids. releaseContacts empties that buffer.
 */
package pl.calmetix.zwierzaki;

import java.lang.reflect.Array;

/**
 * Manager for an array of composites in which bodies[0] holds the ground plane as its first part.
 * Only the composites after it are split into moving and sleeping.
 */
public final class GroupContactManager extends ContactManager
{
   /**
    * Number of moving composites; after partitionBodies they sit at bodies[1..activeCount].
    */
   private int activeCount;
   private RigidBodyComposite[] bodies;
   private int triangleCount, discCount, boxCount;
   private int boxActiveCount, triangleActiveCount, discActiveCount;
   public int sleepingCount;
   /**
    * Size of the id range that MathUtil.triangularIndex uses to pick a pairContacts row.
    */
   private final int partCount;
   /**
    * Length of contacts, the list that every collider appends to during solve.
    */
   private int totalSlots;
   /**
    * One row per unordered pair of part ids, with two slots for that pair's cached contacts.
    */
   private Contact[][] pairContacts;

   public GroupContactManager(MovingObject[] bodies)
   {
      // Count the bodies of each kind and how many of them move
      this.bodies = (RigidBodyComposite[])bodies;

      triangleCount = discCount = boxCount = 0;
      for (int i = 0; i < this.bodies.length; ++i)
      {
         for (int j = 0; j < this.bodies[i].getBodies().length; ++j)
         {
            MovingObject b = this.bodies[i].getBody(j);
            // Parts of any other kind are counted in none of the three totals.
            if (b.kind == 0)
            {
               ++boxCount;
               // A part counts as active when either accel factor is non-zero, as partitionBodies
               // treats its composite as moving.
               if (b.inverseInertia != 0 || b.inverseMass != 0)
                  ++boxActiveCount;
            }
            else if (b.kind == 3)
            {
               ++triangleCount;
               if (b.inverseInertia != 0 || b.inverseMass != 0)
                  ++triangleActiveCount;
            }
            else if (b.kind == 2)
            {
               ++discCount;
               if (b.inverseInertia != 0 || b.inverseMass != 0)
                  ++discActiveCount;
            }
         }
      }

      // Partitioning runs before ids are handed out below, so the ids follow the new order.
      partitionBodies();
      sleepingCount = bodies.length - 1 - activeCount;

      // Each pair collider is created only when two parts of those kinds can meet. The last three
      // depend only on whether some part of a single kind is active.
      if (boxCount > 0 && discCount > 0)
         boxCircleCollider = new BoxCircleCollider();
      if (boxCount > 0 && triangleCount > 0)
         polygonBoxCollider = new PolygonBoxCollider();
      if (discCount > 0 && triangleCount > 0)
         polygonCircleCollider = new PolygonCircleCollider();
      if (boxCount > 1)
         boxBoxCollider = new BoxBoxCollider();
      if (triangleCount > 1)
         polygonPolygonCollider = new PolygonPolygonCollider();
      if (discCount > 1)
         circleCircleCollider = new CircleCircleCollider();
      if (boxActiveCount > 0)
         boxPolygonCollider = new BoxPolygonCollider();
      if (triangleActiveCount > 0)
         polygonWallCollider = new PolygonWallCollider();
      if (discActiveCount > 0)
         circlePolygonCollider = new CirclePolygonCollider();

      contactCount = 0;
      // The box, disc and triangle parts plus the ground plane. The pair buffer gets one row per
      // unordered pair, so 3 such parts give 4 and 6 rows.
      partCount = boxCount + discCount + triangleCount + 1;
      // Worst-case contacts: 2 per active kind-0 or kind-3 part and 1 per active kind-2 part
      // against the plane, plus every pair with an active side times its contacts per pair.
      totalSlots =  (boxActiveCount << 1) + 
                    (triangleActiveCount << 1) +
                     discActiveCount +
                  (countPairs(boxCount, boxActiveCount) << 1) +
                  (countPairs(triangleCount, triangleActiveCount) << 1) +
                    countPairs(discCount, discActiveCount) +
                    countCrossPairs(boxCount, boxActiveCount, discCount, discActiveCount) +
                  (countCrossPairs(boxCount, boxActiveCount, triangleCount, triangleActiveCount) << 1) +
                    countCrossPairs(triangleCount, triangleActiveCount, discCount, discActiveCount);

      contacts = new Contact[totalSlots];
      // Array.newInstance with these dimensions builds a rectangular Contact[rows][2] with every
      // slot null.
      int[] bufDims = { partCount * (partCount - 1) / 2, 2 };
      pairContacts = (Contact[][])Array.newInstance(Contact.class, bufDims);

      // Ids run 0, 1, 2, ... across all parts in partitioned order and key the triangular pair
      // index used in solve.
      for (int i = 0, id = 0; i < this.bodies.length; ++i)
      {
         for (int j = 0; j < this.bodies[i].getBodies().length; ++j)
         {
            // This index is the value that solve passes to MathUtil.triangularIndex.
            this.bodies[i].getBody(j).index = id;
            ++id;
         }
      }

      // Mark the parts of flagged multi-body groups that touch the plane
      for (int k = 0; k < this.bodies.length; ++k) {
         // Only composites with more than one part and isFixed set are matched against the plane
         // here, and only once, at construction.
         if ( this.bodies[k].getBodies().length != 1 && this.bodies[k].isFixed ) {
            // The first part of the first composite must be a FixedBody, or the cast fails.
            collideGroupWithPlane( this.bodies[k], (FixedBody)(this.bodies[0].getBody(0)) );
         }
      }
   }

   private final static int countPairs(int objCount, int activeCount)
   {
      // Active-active pairs plus active-inactive pairs. Example: 5 objects with 3 active give 3 +
      // 6 = 9, and 0 active give 0.
      return (activeCount - 1) * activeCount / 2 + (objCount - activeCount) * activeCount;
   }

   private final static int countCrossPairs(int objCount1, int activeCount1, 
                                            int objCount2, int activeCount2)
   {
      // All cross pairs minus those where both sides are inactive. Example: (5,2) and (4,1) give
      // 20 - 9 = 11.
      return objCount1 * objCount2 - (objCount1 - activeCount1) * (objCount2 - activeCount2);
   }

   private void partitionBodies()
   {


      // Locate first stationary body
      int firstStatic = 1;
      // Starts at 1 so bodies[0] never moves. Moving composites are swapped into positions 1..k-1.
      for ( ; firstStatic < bodies.length; ++firstStatic)
      {
         // A composite moves when either inverse factor is non-zero, so the scan stops at the
         // first one with both factors zero.
         if (bodies[firstStatic].inverseMass == 0 && bodies[firstStatic].inverseInertia == 0)
            break;
      }

      // Sort the bodies
      int k = firstStatic;
      // Moving composites found later are swapped into slot k. Moving ones keep their order, but
      // static ones may not. Example: G, M1, S1, M2, S2, M3 gives firstStatic 2, then G, M1, M2,
      // M3, S2, S1 with k 4, so activeCount is 3.
      for (int j = firstStatic; j < bodies.length; ++j)
      {
         if (bodies[j].inverseMass != 0 || bodies[j].inverseInertia != 0)
         {
            // Swap elements
            RigidBodyComposite tmp = bodies[k];
            bodies[k] = bodies[j];
            bodies[j] = tmp;
            ++k;
         }
      }

      // Mark off distinct groups
      activeCount = k - 1;      
      // activeCount excludes bodies[0], so activeCount + sleepingCount + 1 always equals
      // bodies.length.
      sleepingCount = bodies.length - 1 - activeCount;

   }

   @Override
   public final void solve()
   {

      // The shared ShapeCollider counters and this manager's count all start from zero on every
      // step.
      ShapeCollider.rejectCount = ShapeCollider.contactCount = contactCount = 0;

      // Check whether active bodies touch the plane of the first body
      for (int i = 1; i < activeCount + 1; ++i)
      {
         // Only bodies[1..activeCount], the moving ones, are tested against the plane, and
         // disabled ones are skipped.
         if ( !bodies[i].enabled )
            continue;

         RigidBodyComposite b1 = bodies[0], b2 = bodies[i];
         // Only the first part of bodies[0] serves as the plane.
         MovingObject plane = b1.getBody(0); // Is assumed to be a FixedBody
         // The whole composite is checked first, and only then is each of its parts passed to
         // collidePair.
         if ( ShapeCollider.reachesAnyEdge(b2, (FixedBody)plane) )
         {
            for (int j = 0; j < b2.getBodies().length; ++j)
            {
               MovingObject b = b2.getBody(j);
               // The smaller index goes first so each unordered pair maps to exactly one
               // pairContacts row.
               int min = Math.min(plane.index, b.index);
               int max, index;
               // Both branches compute the same triangularIndex(min, max); the branch only decides
               // which id becomes max.
               if (min == plane.index)
               {
                  max = b.index;
                  index = MathUtil.triangularIndex(min, max, partCount);
               }
               else
               {
                  max = plane.index;
                  index = MathUtil.triangularIndex(min, max, partCount);
               }
               // Every part of the composite is tested, whatever its own inverse factors, with the
               // moving side first and the plane second.
               collidePair(b, plane, pairContacts[index], contacts);
            }
         }
      }

      // Check for collisions of active bodies with the bodies after them
      for (int i = 1; i < activeCount + 1; ++i)
      {
         
         // bodies[0] never appears in this loop because i starts at 1, so it meets other
         // composites only through the plane loop above.
         if ( !bodies[i].enabled )
            continue;

         // Starting at i+1 tests each pair once. Sleeping bodies meet only active ones, never each
         // other.
         for (int j = i + 1; j < bodies.length; ++j)
         {
            
            if ( !bodies[j].enabled )
               continue;

            RigidBodyComposite b1 = bodies[i], b2 = bodies[j];

            // A cheap whole-group overlap test runs before the part-by-part pass.
            if ( !ShapeCollider.overlaps(b1, b2) )
               continue;
            
            for (int k = 0; k < b1.getBodies().length; ++k)
            {
               for (int n = 0; n < b2.getBodies().length; ++n)
               {
                  // Find the correct contact buffer
                  MovingObject b1Obj = b1.getBody(k), b2Obj = b2.getBody(n);
                  // Uses the same ordering rule as the plane loop, so a pair of parts gets the
                  // same row whichever composite comes first.
                  int min = Math.min(b1Obj.index, b2Obj.index);
                  int max, index;
                  if (min == b1Obj.index)
                  {
                     max = b2Obj.index;
                     index = MathUtil.triangularIndex(min, max, partCount);
                  }
                  else
                  {
                     max = b1Obj.index;
                     index = MathUtil.triangularIndex(min, max, partCount);
                  }
                  // The parts of both composites are tested all against all, with b1's part first.
                  collideBodies(b1Obj, b2Obj, pairContacts[index], contacts);
               }
            }
         }
      }
      
   }

   public final void setBodies(MovingObject[] bodies, boolean repartition)
   {
      // The cast has the same run-time requirement as in the constructor. Part ids and colliders
      // stay as they were.
      this.bodies = (RigidBodyComposite[])bodies;
      // With repartition the bodies are partitioned again. Otherwise activeCount is rebuilt from
      // the stored sleepingCount, which assumes the new array is already ordered with moving
      // bodies first.
      if (repartition)
         partitionBodies();
      else
         activeCount = this.bodies.length - 1 - sleepingCount;
   }

   @Override
   public final void releaseContacts()
   {
      for (int i = 0; i < pairContacts.length; ++i)
      {
         for (int j = 0; j < pairContacts[i].length; ++j)
         {
            // Each cached contact is released before its slot is cleared, so no row keeps a
            // released contact into the next step.
            if (pairContacts[i][j] != null)
               pairContacts[i][j].release();
            pairContacts[i][j] = null;
         }
      }
   }
}
