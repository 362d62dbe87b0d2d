/*
 * Keeps a doubly linked list of ScanNode endpoints sorted ascending by their projection onto a
 * fixed direction. sweep projects a polygon's vertices and inserts them tagged with a vertex index
 * and the firstPolygon flag. head works as a cursor left on the node inserted last, so each
 * insertion searches from there.
 */
package pl.calmetix.zwierzaki;

public final class SweepAndPrune
{
   /**
    * Not the smallest node but the one inserted most recently, where the next search starts.
    */
   ScanNode head;
   private Vector2 direction;

   public SweepAndPrune(Vector2 direction)
   {
      this.direction = new Vector2(direction);
   }

   /**
    * When key is at least head's key, it walks forward past keys no larger than key; otherwise it
    * walks backward past larger keys. New nodes land after equal keys. Example: list 1,3,5 with
    * head at 3 and key 4 steps to 5, stops there and links 4 between 3 and 5.
    */
   private void insertEndpoint(int id, boolean firstPolygon, float key)
   {
      if (head == null || head.sortKey <= key)
      {
         ScanNode node = new ScanNode(id, firstPolygon, key);
         if (head != null)
         {
            while (true)
            {
               if (!(head.sortKey <= node.sortKey))
               {
                  node.next = head;
                  node.prev = head.prev;
                  head.prev = node;
                  if (node.prev != null)
                     node.prev.next = node;
                  break;
               }
               if (head.next == null)
               {
                  head.next = node;
                  node.prev = head;
                  break;
               }
               else
                  head = head.next;
            }
         }
         // The cursor moves to the new node.
         head = node;
      }
      else
      {
         ScanNode node = new ScanNode(id, firstPolygon, key);
         if (head != null)
         {
            while (true)
            {
               if (!(head.sortKey > node.sortKey))
               {
                  node.next = head.next;
                  node.prev = head;
                  head.next = node;
                  if (node.next != null)
                     node.next.prev = node;
                  break;
               }
               if (head.prev == null)
               {
                  head.prev = node;
                  node.next = head;
                  break;
               }
               else
                  head = head.prev;
            }
         }
         head = node;
      }
   }


   public final void sweep(boolean firstPolygon, Vector2[] endpoints)
   {
      // j trails i cyclically, so index j also gets the key of vertex j+1. For 3 vertices, index 2
      // gets the keys of vertices 2 and 0, giving 6 nodes in all.
      for (int i = 0,j = endpoints.length - 1; i < endpoints.length; j = i++)
      {
         // Each key is the dot product with direction and is inserted under both indices i and j.
         float key = direction.dot(endpoints[i]);
         insertEndpoint(i, firstPolygon, key);
         insertEndpoint(j, firstPolygon, key);
      }
   }
}
