/*
 * Builds the collision setup for one set of bodies: bodies, with composites flattened into their
 * parts, are filed into four shape categories, each ordered with moving bodies first. From those
 * counts it works out the worst number of pairs each shape combination can produce, and creates a
 * collider and a row-per-pair contact buffer only for combinations that can occur, keeping them in
 * two parallel arrays. solve runs every collider in that fixed order against the categories, its
 * own buffer and the shared contacts array, and releaseContacts then releases and clears every
 * buffer slot.
 */
package pl.calmetix.zwierzaki;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Collision manager that files bodies by shape class, counts the worst-case number of contact
 * pairs for each shape combination, and sizes one contact buffer per collider it creates.
 */
public final class ShapeContactManager extends ContactManager
{
   /**
    * Indexed by position in shapeClasses; each list first collects bodies, then holds them as
    * items with movers first and moverCount marking the split.
    */
   private ObjectList[] categories = new ObjectList[4];
   /**
    * Worst-case pair counts per shape combination; they stay 0 when a combination cannot occur,
    * and then no collider is created for it.
    */
   private int boxDiscSlots, boxTriangleSlots, discTriangleSlots;
   private int boxBoxSlots, discDiscSlots, triangleTriangleSlots;
   /**
    * Number of axes on the first fixed body, used as the per-body row width of the plane buffers.
    */
   private int planeSideCount;
   private Vector bufferList, colliderList;
   /**
    * Filled once in the constructor and never resized afterwards.
    */
   private Stepper[] colliders;
   private Contact[][][] contactBuffers;

   public ShapeContactManager(MovingObject[] bodies)
   {
      // Sort the objects into four types
      for (int i = 0; i < categories.length; ++i)
      {
         // Category index follows shapeClasses: 0 Cuboid, 1 FixedBody, 2 Disc, 3 SoftTriangle.
         // Later code reads categories by these positions.
         categories[i] = new ObjectList(shapeClasses[i]);
      }

      for (int i = 0; i < bodies.length; ++i)
      {
         // Composite bodies are flattened, so each part is filed by its own class and the
         // composite itself is not.
         if (bodies[i] instanceof RigidBodyComposite)
         {
            RigidBodyComposite grp = (RigidBodyComposite)(bodies[i]);
            for (int j = 0; j < grp.getBodies().length; ++j)
            {
               for (int k = 0; k < categories.length; ++k)
               {
                  // There is no break, so a body assignable to several classes is filed in each of
                  // them.
                  if (categories[k].elementType.isAssignableFrom(grp.getBody(j).getClass()))
                     categories[k].add(grp.getBody(j));
               }
            }
         }
         else
         {
            for (int j = 0; j < categories.length; ++j)
            {
               if (categories[j].elementType.isAssignableFrom(bodies[i].getClass()))
                  categories[j].add(bodies[i]);
            }
         }
      }

      // Copy the collected bodies of each category into an array
      for (int i = 0; i < categories.length; ++i)
      {
         ObjectList list = categories[i];
         // Only non-empty lists get an items array. Empty ones are also skipped by the
         // moving/static sort below.
         if (list.count > 0)
         {
            // count is used as the array size, so it must equal the number of collected elements.
            list.items = new MovingObject[list.count];
            for (int j = 0; j < list.collected.size(); ++j)
               list.items[j] = (MovingObject)list.collected.elementAt(j);

            list.collected.removeAllElements();
            // The collecting vector is dropped once copied; from here on only items is read.
            list.collected = null;
         }

         // Sort items so that all moving bodies are first
         if (list.items != null)
         {
            // Moves bodies with a non-zero accel factor on either axis to the front. The order of
            // static bodies is not kept. Example: M S M S becomes M M S S with moverCount 2.
            int firstStatic = 0;
            // Scans to the first static body; everything before it already moves and stays where
            // it is.
            for ( ; firstStatic < list.items.length; ++firstStatic)
            {
               // A body is static only when both inverseMass and inverseInertia are zero; either
               // being non-zero makes it a mover.
               if (list.items[firstStatic].inverseMass == 0 && 
                   list.items[firstStatic].inverseInertia == 0)
                     break;
            }

            int j = firstStatic;
            // Later movers are swapped down to j, the next free mover slot, which grows by one per
            // swap.
            for (int k = firstStatic; k < list.items.length; ++k)
            {
               if (list.items[k].inverseMass != 0 || list.items[k].inverseInertia != 0)
               {
                  // Swap elements
                  MovingObject tmp = list.items[j];
                  list.items[j] = list.items[k];
                  list.items[k] = tmp;
                  ++j;
               }
            }

            // Remember how many bodies move
            list.moverCount = j;
         }
      }
      // Figure out how many potential contacts each category of object has.
      for (int i = 0; i < categories.length; ++i)
      {
         // The fixed-body category is left out of the pair counts here; the plane colliders below
         // handle it.
         if (categories[i].elementType != FixedBody.class)
         {
            // Compute maximum contacts between basic shape types
            for (int j = i + 1; j < categories.length; ++j)
            {
               if (categories[j].elementType != FixedBody.class)
               {
                  int a = categories[i].moverCount, b = categories[j].moverCount;
                  int ptA = categories[i].count, ptB = categories[j].count;
                  // Counts pairs with at least one moving body, which is all pairs minus
                  // static-static pairs. Example: 5 items with 2 moving against 4 with 1 moving
                  // gives 20 - 3*3 = 11.
                  int slots = ptA * ptB - (ptA - a) * (ptB - b);

                  // The guard keeps combinations with an empty side from recording a slot count,
                  // so their fields stay 0.
                  if (ptA > 0 && ptB > 0)
                  {
                     // With j greater than i and the order Cuboid, FixedBody, Disc, SoftTriangle,
                     // the earlier kind is always i, which is the order these tests check.
                     if (categories[i].elementType == Cuboid.class && 
                         categories[j].elementType == Disc.class)
                     {
                        boxDiscSlots = slots;
                     }
                     else if (categories[i].elementType == Cuboid.class && 
                              categories[j].elementType == SoftTriangle.class)
                     {
                        boxTriangleSlots = slots;
                     }
                     else if (categories[i].elementType == Disc.class && 
                              categories[j].elementType == SoftTriangle.class)
                     {
                        discTriangleSlots = slots;
                     }
                  }
               }
            }

            // Compute maximum self contacts of each basic shape type
            if (categories[i].count > 1)
            {
               int a = categories[i].moverCount;
               // Moving-moving pairs plus moving-static pairs, since static-static pairs are never
               // counted. Example: count 5 and moverCount 3 give 3 + 6 = 9.
               int slots = ( a * (a - 1) ) / 2 + a * (categories[i].count - a);
               if (categories[i].elementType == Disc.class)
                  discDiscSlots = slots;
               else if (categories[i].elementType == Cuboid.class)
                  boxBoxSlots = slots;
               else if (categories[i].elementType == SoftTriangle.class)
                  triangleTriangleSlots = slots;
            }
         }
         else if (categories[i].count > 0)
            planeSideCount = categories[i].items[0].axes.length;
      }

      // Each handler is appended together with its buffer, so collider i always owns buffer i. The
      // handler fields are static in ContactManager, so assigning them here replaces them for
      // every manager.
      bufferList = new Vector();
      colliderList = new Vector();

      // Add handlers according to the types of bodies present
      if (boxBoxSlots > 0)
      {
         // Box-box self collisions
         boxBoxCollider = new BoxBoxCollider();
         colliderList.addElement(boxBoxCollider);
         // Box pairs keep up to two contacts each, disc pairs one and triangle pairs two, which
         // sets each buffer's row width.
         int[] dims = { boxBoxSlots, 2 };
         // Rows are pair slots. The second size is the number of contacts kept per pair.
         bufferList.addElement( (Contact[][])Array.newInstance(Contact.class, dims) );
      }

      if (discDiscSlots > 0)
      {
         // Sphere-sphere self collisions
         circleCircleCollider = new CircleCircleCollider();
         colliderList.addElement(circleCircleCollider);
         int[] dims = { discDiscSlots, 1 };
         bufferList.addElement( (Contact[][])Array.newInstance(Contact.class, dims) );
      }

      if (triangleTriangleSlots > 0)
      {
         // Triangle-triangle self collisions
         polygonPolygonCollider = new PolygonPolygonCollider();
         colliderList.addElement(polygonPolygonCollider);
         int[] dims = { triangleTriangleSlots, 2 };
         bufferList.addElement( (Contact[][])Array.newInstance(Contact.class, dims) );
      }

      if (boxDiscSlots > 0)
      {
         // Box-sphere collisions
         boxCircleCollider = new BoxCircleCollider();
         colliderList.addElement(boxCircleCollider);
         int[] dims = { boxDiscSlots, 1 };
         bufferList.addElement( (Contact[][])Array.newInstance(Contact.class, dims) );
      }

      if (discTriangleSlots > 0)
      {
         // Sphere-triangle collisions
         polygonCircleCollider = new PolygonCircleCollider();
         colliderList.addElement(polygonCircleCollider);
         int[] dims = { discTriangleSlots, 1 };
         bufferList.addElement( (Contact[][])Array.newInstance(Contact.class, dims) );
      }

      if (boxTriangleSlots > 0)
      {
         // Box-triangle collisions
         polygonBoxCollider = new PolygonBoxCollider();
         colliderList.addElement(polygonBoxCollider);
         int[] dims = { boxTriangleSlots, 2 };
         bufferList.addElement( (Contact[][])Array.newInstance(Contact.class, dims) );
      }

      // Category 1 holds the fixed bodies
      if (categories[1].count > 0)
      {
         // Box-plane collisions
         if (categories[0].moverCount > 0)
         {
            // Box-plane buffers have one row per moving box only; static boxes get no row.
            boxPolygonCollider = new BoxPolygonCollider();
            colliderList.addElement(boxPolygonCollider);
            // Two contacts per plane side, so 4 sides give 8 slots per moving body.
            int[] dims = { categories[0].moverCount, planeSideCount << 1 };
            bufferList.addElement( (Contact[][])Array.newInstance(Contact.class, dims) );
         }
         // Triangle-plane collisions
         if (categories[3].moverCount  > 0)
         {
            polygonWallCollider = new PolygonWallCollider();
            colliderList.addElement(polygonWallCollider);
            int[] dims = { categories[3].moverCount, planeSideCount << 1 };
            bufferList.addElement( (Contact[][])Array.newInstance(Contact.class, dims) );    
         }
         // Sphere-plane collisions
         if (categories[2].moverCount > 0)
         {
            circlePolygonCollider = new CirclePolygonCollider();
            colliderList.addElement(circlePolygonCollider);
            // Sphere-plane rows get one slot per side, half the width of the box and triangle
            // rows.
            int[] dims = { categories[2].moverCount, planeSideCount };
            bufferList.addElement( (Contact[][])Array.newInstance(Contact.class, dims) );
         }
      }

      // The vectors are copied in insertion order, which is the fixed order solve runs them in:
      // box-box, disc-disc, triangle-triangle, box-disc, disc-triangle, box-triangle, then box-,
      // triangle- and sphere-plane.
      colliders = new Stepper[colliderList.size()];
      contactBuffers = new Contact[bufferList.size()][][];
      for (int i = 0; i < colliders.length; ++i)
      {
         colliders[i] = (Stepper)(colliderList.elementAt(i));
         contactBuffers[i] = (Contact[][])(bufferList.elementAt(i));
      }

      // The shared contact array has a fixed capacity of 500, whatever the slot counts above.
      contacts = new Contact[500];
      // The temporary vectors are emptied and dropped, since only the arrays are used after
      // construction.
      colliderList.removeAllElements();
      bufferList.removeAllElements();

      colliderList = null;
      bufferList = null;
      // contactCount starts at 0, so the shared array is empty until the first solve.
      contactCount = 0;

      // Mark the parts of flagged multi-body groups that touch the plane, where there is one
      if (categories[1].count > 0)
         buildFlaggedContacts(bodies, (FixedBody)(categories[1].items[0]));
   }

   /**
    * Only composites with more than one part and isFixed set are tested. Each part's isLocked
    * records whether it touches the ground.
    */
   private final static void buildFlaggedContacts(MovingObject[] group, FixedBody ground) {
      for (int i = 0; i < group.length; ++i) {
         if ( group[i] instanceof RigidBodyComposite ) {
            RigidBodyComposite subGroup = (RigidBodyComposite)group[i];
            if ( subGroup.getBodies().length != 1 && subGroup.isFixed ) {
               collideGroupWithPlane(subGroup, ground);
            }
         }
      }
   }


   @Override
   public final void solve()
   {
      // The counters are static and shared, so every solve restarts them before the colliders run
      // in construction order.
      ShapeCollider.rejectCount = ShapeCollider.contactCount = contactCount = 0;
      // Each collider receives all four categories, its own buffer at the same index and the
      // shared contacts array.
      for (int i = 0; i < colliders.length; ++i)
         colliders[i].step(categories, contactBuffers[i], contacts);
   }

   @Override
   public final void releaseContacts()
   {
      // Walks every slot of every buffer, so its cost follows the buffer sizes set at
      // construction, not the number of contacts made.
      for (int i = 0; i < contactBuffers.length; ++i)
      {
         // Rows differ in width by collider, so each row's own length bounds the inner loop.
         Contact[][] buffer = contactBuffers[i];
         for (int j = 0; j < buffer.length; ++j)
         {
            for (int k = 0; k < buffer[j].length; ++k)
            {
               if (buffer[j][k] != null)
                  buffer[j][k].release();
               // Every slot is nulled, empty or not, so the next solve starts with blank buffers.
               contactBuffers[i][j][k] = null;
            }
         }
      }
   }
}
