/*
 * Finds contacts between moving bodies by picking a shape-pair collider from each body's integer
 * kind and filling two-slot Contact buffers. collideBodies handles two ordinary bodies,
 * collidePair a body against wall geometry, and collideSpherePair a Disc against other shapes.
 * collideGroups and collideBodyWithGroup open composite (kind 4) bodies part by part and send each
 * part through those three. The colliders, contactCount and colliderIndex are static and shared by
 * every manager, while each instance owns its scratch buffers and per-sphere pair buffers. These
 * buffers must be in place before setContactsForBody or setContactsForSpheres runs and are dropped
 * by the release methods afterwards.
 */
package pl.calmetix.zwierzaki;

public abstract class ContactManager
{

   /**
    * Shared running count, set to zero before each pass and after every pair in collideGroup; it
    * bounds the loops in resetContactFlags and both release methods.
    */
   public static int contactCount;
   /**
    * Collider instances shared by all managers; collideGroup creates six of them when they are
    * still null.
    */
   protected static BoxBoxCollider boxBoxCollider;
   protected static BoxCircleCollider boxCircleCollider;
   protected static CircleCircleCollider circleCircleCollider;
   protected static PolygonBoxCollider polygonBoxCollider;
   protected static PolygonCircleCollider polygonCircleCollider;
   protected static PolygonPolygonCollider polygonPolygonCollider;
   protected static PolygonWallCollider polygonWallCollider;
   protected static BoxPolygonCollider boxPolygonCollider;
   protected static CirclePolygonCollider circlePolygonCollider;
   /**
    * Origin used by collideGroup's degenerate-anchor test with a tolerance of 0.
    */
   private static Vector2 zeroVector = new Vector2(0, 0);
   /**
    * Index of the collider picked last, or -1 when none was picked; collideGroup reads it to
    * choose which degeneracy test applies.
    */
   private static int colliderIndex = -1;

   /**
    * This order sets the category indices used by ShapeContactManager.
    */
   protected final Class[] shapeClasses =
         {Cuboid.class, 
          FixedBody.class, 
          Disc.class, 
          SoftTriangle.class};

   /**
    * Passed as the second buffer (pair2) to every collider call made by the setContacts methods.
    */
   protected Contact[] contacts;
   /**
    * setContactsForSpheres uses row i for sphere i, so the caller must give it at least one row
    * per sphere.
    */
   public Contact[][] pairBuffers;
   /**
    * Two Contacts created by allocateScratchBuffers and passed as the first buffer (pair1).
    */
   private Contact[] scratchBuffers;

   // Body kind 1 is the wall geometry, kind 4 a composite body
   private static void collideGroups( RigidBodyComposite grp1, RigidBodyComposite grp2, Contact[] pair1, Contact[] pair2)
   {
      // Every part of grp1 meets every part of grp2; two non-wall parts go to collideBodies,
      // otherwise the pair goes to collidePair.
      for (int i = 0; i < grp1.getBodies().length; ++i)
      {
         for (int j = 0; j < grp2.getBodies().length; ++j)
         {
            MovingObject ob1 = grp1.getBody(i), ob2 = grp2.getBody(j);
            if (ob1.kind != 1 && ob2.kind != 1)
               collideBodies(ob1, ob2, pair1, pair2);
            else {
               // When ob1 is not the wall, ob2 is, so the swap puts the wall in ob1 and
               // collidePair gets the other part first.
               if ( ob1.kind != 1 ) {
                  MovingObject tmp = ob2;
                  ob2 = ob1;
                  ob1 = tmp;
               }
               collidePair(ob2, ob1, pair1, pair2);
            }
         }
      }
   }
   
    private static void collideBodyWithGroup( MovingObject obj, RigidBodyComposite grp, Contact[] pair1, Contact[] pair2 ) {
      for (int i = 0; i < grp.getBodies().length; ++i)
      {
            MovingObject ob2 = grp.getBody(i);
            if (obj.kind != 1 && ob2.kind != 1)
               collideBodies(obj, ob2, pair1, pair2);
            else {
               // Same swap as in collideGroups, so collidePair gets the non-wall body first.
               if ( obj.kind != 1 ) {
                  MovingObject tmp = ob2;
                  ob2 = obj;
                  obj = tmp;
               }
               collidePair(ob2, obj, pair1, pair2);
               // When the swap ran, ob2 holds the caller's body and obj the part, and this
               // restores the caller's body before the next part.
               if ( obj == grp.getBody(i) )
                  obj = ob2;
            }
      }
           
    }
    
    /**
     * Tests every unordered pair of parts inside one composite and keeps only a yes/no flag per
     * pair in grp.contactFlags. Pairs are numbered in loop order, so 4 parts give flags 0 to 5 for
     * (0,1), (0,2), (0,3), (1,2), (1,3), (2,3). The contacts themselves are released after each
     * test.
     */
    public static void collideGroup( RigidBodyComposite grp )    {
       contactCount = 0;
       if ( boxBoxCollider == null )
          boxBoxCollider = new BoxBoxCollider();
       if ( polygonPolygonCollider == null )
          polygonPolygonCollider = new PolygonPolygonCollider();
       if ( polygonBoxCollider == null )
          polygonBoxCollider = new PolygonBoxCollider();
       if ( boxCircleCollider == null )
          boxCircleCollider = new BoxCircleCollider();
       if ( polygonCircleCollider == null )
          polygonCircleCollider = new PolygonCircleCollider();
       if ( circleCircleCollider == null )
          circleCircleCollider = new CircleCircleCollider();
       // The same array is passed as both pair1 and pair2, so a collider writes both buffers into
       // these two slots.
       Contact[] pair = new Contact[2];
       colliderIndex = -1;
       for (int i = 0; i < 2; ++i)
          { pair[i] = new Contact(); }
       int objCount = grp.getBodies().length;
       MovingObject ob1, ob2;
       int k = 0;
       for (int i = 0; i < objCount; ++i)
       {
           ob1 = grp.getBody(i);
           // isMoving is true only while a part is under test and is cleared at the end of each
           // loop.
           ob1.isMoving = true;
           for (int j = i + 1; j < objCount; ++j)
           {
               ob2 = grp.getBody(j);
               ob2.isMoving = true;
               pair[0] = new Contact();
               pair[1] = new Contact();
               // colliderIndex keeps the handler index set inside collideBodies, which the checks
               // below rely on.
               boolean colliding = collideBodies(ob1, ob2, pair, pair);
               grp.contactFlags[k] = colliding;
               if ( colliding ) {
                  if ( colliderIndex == 1 ) {//polygonPolygonCollider
                     colliding = !PolygonPolygonCollider.isDegenerate();
                     grp.contactFlags[k] = colliding;
                  } else if ( colliderIndex == 3 ) {//polygonBoxCollider
                     colliding = !PolygonBoxCollider.isDegenerate();
                     grp.contactFlags[k] = colliding;
                  } else {
                  // For other colliders, a contact anchored exactly at the origin counts as
                  // degenerate. A hit is dropped when only one contact is degenerate and its
                  // separation is above -1e-5. It is also dropped when neither is degenerate,
                  // both separations are above -1e-5, and the anchors are within about 0.032 of
                  // each other (squared 0.001).
                  boolean oneIsDegenerate = pair[0].anchor.isNear(zeroVector, 0);
                  boolean twoIsDegenerate = pair[1].anchor.isNear(zeroVector, 0);
                  if ( oneIsDegenerate && !twoIsDegenerate && pair[0].separation > -1e-05f ) {
                     colliding = false;
                     grp.contactFlags[k] = colliding;
                  } else if ( twoIsDegenerate && !oneIsDegenerate && pair[1].separation > -1e-05f ) {
                     colliding = false;
                     grp.contactFlags[k] = colliding;
                  } else if ( !twoIsDegenerate && !oneIsDegenerate && pair[0].separation > -1e-05f && pair[1].separation > -1e-05f ) {
                     // Worked case: anchors (0.01, 0.02) and (0.03, 0.02) give 0.0004, below
                     // 0.001, so the hit is dropped.
                     if ( pair[0].anchor.distanceSquared(pair[1].anchor)  < 0.001f ) {
                        colliding = false;
                        grp.contactFlags[k] = colliding;
                     }
                  }
                  }//else
               }
               pair[0].release();
               pair[1].release();
               // Reset per pair so counts from one test do not carry into the next.
               contactCount = 0;
               ++k;
               ob2.isMoving = false;
           }
           ob1.isMoving = false;
       }
        pair[0] = null;
        pair[1] = null;
    }

   /**
    * Tests each part against the plane one at a time, with a fresh contactCount each time. The
    * result is stored as the part's isLocked flag.
    */
   protected static void collideGroupWithPlane(RigidBodyComposite grp, FixedBody plane)
   {
      Contact[] pair = new Contact[2];
      for (int i = 0; i < grp.getBodies().length; ++i)
      {
         contactCount = 0;
         grp.getBody(i).isMoving = true;
         grp.getBody(i).isLocked = collidePair(grp.getBody(i), plane, pair, pair);
         grp.getBody(i).isMoving = false;
      }
   }

   /**
    * Wall parts go to collidePair with the disc first; all other parts go to collideSpherePair.
    */
   private static void collideSphereWithGroup(Disc sph, RigidBodyComposite grp, Contact[] pair1, Contact[] pair2)
   {
      for (int i = 0; i < grp.getBodies().length; ++i)
      {
         MovingObject b2 = grp.getBody(i);
         if (b2.kind == 1)
            collidePair(sph, b2, pair1, pair2);
         else
            collideSpherePair(sph, b2, pair1, pair2);
      }
   }

   /**
    * Chooses only by b1's kind: 0 uses the box-polygon collider, 2 or 6 the circle-polygon one and
    * 3 the polygon-wall one. b2 is expected to be the wall. It calls safeCollide rather than
    * collidePair.
    */
   protected static boolean collidePair(MovingObject b1, MovingObject b2, Contact[] pair1, Contact[] pair2)
   {
      colliderIndex = -1;
      ShapeCollider handler = null;

      if (b1.kind == 0)
         handler = boxPolygonCollider;
      else if (b1.kind == 2 || b1.kind == 6)
         handler = circlePolygonCollider;
      else if (b1.kind == 3)
         handler = polygonWallCollider;
      colliderIndex = handler.index;
      return handler.safeCollide(b1, b2, pair1, pair2);
   }

   /**
    * Chooses by b2's kind and passes b2 first and the disc second: 0 uses box-circle, 2
    * circle-circle and 3 polygon-circle.
    */
   private static boolean collideSpherePair(Disc sph, MovingObject b2, Contact[] pair1, Contact[] pair2)
   {
      colliderIndex = -1;
      ShapeCollider handler = null;
      if (b2.kind == 0)
         handler = boxCircleCollider;
      else if (b2.kind == 2)
         handler = circleCircleCollider;
      else if (b2.kind == 3)
         handler = polygonCircleCollider;
      colliderIndex = handler.index;
      return handler.collidePair(b2, sph, pair1, pair2);
   }

   /**
    * Returns false, leaving colliderIndex untouched, for any kind pair not listed, such as wall
    * (1) or composite (4). In mixed pairs the swaps put the polygon first against a box or circle,
    * and the box first against a circle. For example, b1 kind 2 and b2 kind 0 are swapped so the
    * box leads.
    */
   protected static boolean collideBodies(MovingObject b1, MovingObject b2, Contact[] pair1, Contact[] pair2)   {
      boolean hit = false;
      ShapeCollider handler = null;
      if (b1.kind == 0 && b2.kind == 0)
         handler = boxBoxCollider;
      else if (b1.kind == 3 && b2.kind == 3)
         handler = polygonPolygonCollider;
      else if (b1.kind == 2 && b2.kind == 2)
         handler = circleCircleCollider;
      else if ( b1.kind == 0 && b2.kind == 3 || b1.kind == 3 && b2.kind == 0 )
      {
         handler = polygonBoxCollider;
         if ( b1.kind == 0 ) {
            MovingObject tmp = b1;
            b1 = b2;
            b2 = tmp;
         }
      }
      else if ( b1.kind == 2 && b2.kind == 3 || b1.kind == 3 && b2.kind == 2 )
      {
         handler = polygonCircleCollider;
         if ( b1.kind == 2 ) {
            MovingObject tmp = b1;
            b1 = b2;
            b2 = tmp;
         }
      }
      else if ( b1.kind == 2 && b2.kind == 0 || b1.kind == 0 && b2.kind == 2 )
      {
         handler = boxCircleCollider;
         if ( b1.kind == 2 ) {
            MovingObject tmp = b1;
            b1 = b2;
            b2 = tmp;
         }
      }
      else
         return hit;

      if ( handler != null ) {
        colliderIndex = handler.index;
        hit = handler.collidePair(b1, b2, pair1, pair2);
      }
      return hit;
   }

   public abstract void solve();

   /**
    * Resets the shared counters, then collects contacts of body against the enabled members of
    * group other than itself.
    */
   public final void setContactsForBody(MovingObject body, MovingObject[] group)
   {
      ShapeCollider.rejectCount = ShapeCollider.contactCount = contactCount = 0;
      // allocateScratchBuffers must run first, or scratchBuffers is null.
      if (PhysicsWorld.chainMode)
      {
         // Each entry and body are cast to RigidBodyComposite here, so in chain mode all of them
         // must be composites.
         for (int i = 0; i < group.length; ++i)
            if (group[i] != body && group[i].enabled)
               collideGroups((RigidBodyComposite)body, (RigidBodyComposite)group[i], scratchBuffers, contacts);
      }
      else
      {
         // Outside chain mode, group[0] must be kind 1. Kind 5 entries throw, and kind 4 entries,
         // the body too, go through the composite paths.
         if (group[0].kind != 1)
            throw new Error("ContactsManager.setContactsForCharacterOnly: First body must be TYPE_WALLGEOM type");

         // body against the wall: a plain body goes through collidePair, and a composite is opened
         // part by part with the wall as the single body.
         if ( body.kind != 4 )
            collidePair(body, group[0], scratchBuffers, contacts);
         else
            collideBodyWithGroup(group[0], (RigidBodyComposite)body, scratchBuffers, contacts);
         for (int i = 1; i < group.length; ++i)
         {
            if (group[i].kind == 5)
                 throw new Error("Body.TYPE_COMPLEX_PACK");
            if (group[i] != body && group[i].enabled)
            {
                 // The four branches cover each composite/non-composite combination of body and
                 // group[i].
                 if( group[i].kind != 4 && body.kind != 4 ) 
                    collideBodies(body, group[i], scratchBuffers, contacts);
                 else if ( group[i].kind == 4 && body.kind == 4 ) {
                       collideGroups( (RigidBodyComposite)body, (RigidBodyComposite)group[i], scratchBuffers, contacts );
                 }
                 else if ( group[i].kind == 4 && body.kind != 4 )
                        collideBodyWithGroup(body, (RigidBodyComposite)group[i], scratchBuffers, contacts);
                 else if ( group[i].kind != 4 && body.kind == 4 )
                        collideBodyWithGroup(group[i], (RigidBodyComposite)body, scratchBuffers, contacts);
            }
         }
      }
   }

   /**
    * Each enabled disc i is collided with pairBuffers[i] as pair1. Passing empty as false keeps
    * the counters from an earlier call, so contacts add up.
    */
   public final void setContactsForSpheres(Disc[] spheres, MovingObject body, MovingObject[] group, boolean empty)
   {
      if (empty)
         ShapeCollider.rejectCount = ShapeCollider.contactCount = contactCount = 0;

      for (int i = 0; i < spheres.length; ++i)
      {
         if ( !spheres[i].enabled )
            continue;

         Disc sphere = spheres[i];
         Contact[] buf = pairBuffers[i];
         if (PhysicsWorld.chainMode)
         {
            for (int j = 0; j < group.length; ++j)
            {
               RigidBodyComposite obj = (RigidBodyComposite)(group[j]);
               if (group[j] != body && group[j].enabled)
                  collideSphereWithGroup(sphere, obj, buf, contacts);
            }
         }
         else
         {
            if (group[0].kind != 1)
               throw new Error("ContactsManager.setContactsForSingleSphere: First body must be TYPE_WALLGEOM type");

            // Calls the circle-polygon collider directly, skipping collidePair's kind dispatch and
            // leaving colliderIndex as it was.
            circlePolygonCollider.safeCollide(sphere, group[0], buf, contacts);
            for (int j = 1; j < group.length; ++j)
            {
               if (group[j] != body && group[j].enabled)
               {
                  if ( group[j].kind == 4)
                     collideSphereWithGroup(sphere, (RigidBodyComposite)group[j], buf, contacts);
                  else
                     collideSpherePair(sphere, group[j], buf, contacts);
               }
            }
         }
      }
   }

   public abstract void releaseContacts();

   public final Contact[] getContacts()
   {
      // Returns the field itself, so callers see and change the live array.
      return contacts;
   }

   /**
    * Looks only at the first contactCount slots and clears initialized and disabled on contacts
    * that touch a disabled body.
    */
   public final void resetContactFlags()
   {
      for (int i = 0; i < contactCount; ++i)
      {
         if (contacts[i] == null)
            continue;
         if ( !contacts[i].bodyA.enabled || !contacts[i].bodyB.enabled )
         {
            contacts[i].initialized = false;
            contacts[i].disabled = false;
         }
      }
   }

   public final void allocateScratchBuffers()
   {
      // Must run before setContactsForBody; it replaces the array with two new Contacts.
      scratchBuffers = new Contact[2];
      for (int i = 0; i < scratchBuffers.length; ++i)
         scratchBuffers[i] = new Contact();
   }

   /**
    * Releases each row's first contact and drops all rows. It then clears the flags of the counted
    * contacts and zeroes the shared count, so pairBuffers must be set again before the next
    * setContactsForSpheres.
    */
   public final void releasePairBuffers()
   {
      for (int i = 0; i < pairBuffers.length; ++i)
      {
         if (pairBuffers[i][0] != null)
            pairBuffers[i][0].release();
         pairBuffers[i][0] = null;
         pairBuffers[i] = null;
      }
      pairBuffers = null;
      for (int i = 0; i < contactCount; ++i)
      {
         if (contacts[i] != null)
         {
            contacts[i].initialized = false;
            contacts[i].disabled = false;
         }
      }
      contactCount = 0;
   }

   /**
    * Same clean-up for the scratch pair; allocateScratchBuffers must run again before the next
    * setContactsForBody.
    */
   public final void releaseScratchBuffers()
   {
      for (int i = 0; i < scratchBuffers.length; ++i)
      {
         if (scratchBuffers[i] != null)
            scratchBuffers[i].release();
         scratchBuffers[i] = null;
      }
      scratchBuffers = null;
      for (int i = 0; i < contactCount; ++i)
      {
         if (contacts[i] != null)
         {
            contacts[i].initialized = false;
            contacts[i].disabled = false;
         }
      }
      contactCount = 0;
   }
}
