/*
 * Provides broad-phase pairing and 2D geometry helpers for collision tests between MovingObject
 * items. The group loops walk items in fixed order, give each candidate pair its own row of cached
 * contacts, and pass the pair to collidePair or safeCollide. These call collideBodies, which
 * subclasses override. collidePair skips pairs where neither body moves or turns, and it resets or
 * carries over their cached contacts. The static helpers share the scratch vector and the counters
 * contactCount and rejectCount across all instances.
 */
package pl.calmetix.zwierzaki;

/**
 * Subclasses supply collideBodies. Helpers share the static scratch vector, so its value lasts
 * only until the next helper call.
 */
public abstract class ShapeCollider implements Stepper {
	protected Vector2 direction = new Vector2();
	public int group;
	public int index;

	protected float[] transformedPoint = new float[2];
	protected float[] contact = new float[2]; protected int count;
	protected float[] featureOffset = new float[2];
	/**
	 * Holds the last value computed by computeDistance and is overwritten on each call.
	 */
	protected float distance;
	protected static Vector2 scratch = new Vector2();
	
	/**
	 * Counts contacts that collidePair carries over for idle pairs; this class never resets it.
	 */
	public static int contactCount = 0;
	/**
	 * Goes up once in collidePair for each idle pair, and once in isActive for each inactive body.
	 */
	public static int rejectCount = 0;

	/**
	 * distance projects point - linePoint on lineNormal. Example: point (3,4), linePoint (0,0) and
	 * lineNormal (1,0) give 3 and projectionPoint (0,4).
	 */
	protected final float computeDistance(Vector2 point, Vector2 lineNormal, Vector2 linePoint, Vector2 zeroOffset, Vector2 projectionPoint) {
		scratch.setDifference(point, linePoint);
		distance = scratch.dot(lineNormal);
		// With a unit lineNormal, subtracting this normal component from point leaves
		// projectionPoint on the line.
		scratch.setScaled(distance, lineNormal);
		zeroOffset.set(0.0F, 0.0F);
		projectionPoint.setDifference(point, scratch);
		return distance;
	}


	/**
	 * The default finds no collision and leaves both contact arrays untouched.
	 */
	public boolean collideBodies(MovingObject body1, MovingObject body2, Contact[] cachedContacts, Contact[] contactList) {
		return false;
	}

	/**
	 * Mover i uses contact row pairContacts[i]. The call goes through safeCollide, so unlike the
	 * other loops there is no motion check, bounding test or cache reset before collideBodies.
	 * groups[1] must hold at least one item whenever an enabled mover is tested.
	 */
	protected final void collideWithGroup(int groupIdx1, ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList) {
		for (int i = 0; i < groups[groupIdx1].moverCount; i++) {

			if (groups[groupIdx1].items[i].enabled) {
				// Only items below moverCount are tested, each against groups[1].items[0]; items with a
				// fixed owner are skipped.
				if (groups[groupIdx1].items[i].getOwner() == null || (groups[groupIdx1].items[i].getOwner() != null) && !groups[groupIdx1].items[i].getOwner().isFixed) safeCollide(groups[groupIdx1].items[i], groups[1].items[0], pairContacts[i], contactList);
			}
		}
	}

	/**
	 * Slots run row by row: items below moverCount1 pair with all count2 items, the rest with the first
	 * moverCount2. Example: moverCount1 2, count1 3, count2 4, moverCount2 1 use slots 0-7, then 8.
	 */
	protected final void collideTwoGroups(int groupIdx1, int groupIdx2, ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList) {
		int contactIdx = 0;

		for (int i = 0; i < groups[groupIdx1].moverCount; i++) {
			// A disabled item still uses up its whole row of count2 slots, so later slot positions
			// do not shift.
			if (groups[groupIdx1].items[i].enabled) {
				RigidBodyComposite owner1 = groups[groupIdx1].items[i].getOwner();
				boolean fixed1 = false;
				if (owner1 != null) fixed1 = owner1.isFixed;
				for (int j = 0; j < groups[groupIdx2].count; j++) {
					if (groups[groupIdx2].items[j].enabled) {
						RigidBodyComposite owner2 = groups[groupIdx2].items[j].getOwner();
						boolean fixed2 = false;
						if (owner2 != null) fixed2 = owner2.isFixed;
						// Skips pairs whose owners are both fixed, or whose items share one
						// non-null owner; a skipped or disabled partner still advances contactIdx.
						if (!(fixed1 && fixed2) && !(owner1 != null && owner1 == owner2)) collidePair(groups[groupIdx1].items[i], groups[groupIdx2].items[j], pairContacts[contactIdx], contactList);
					}
					contactIdx++;
				}
			}
			else contactIdx += groups[groupIdx2].count;
		}
		
		// Non-movers of the first group meet only movers of the second, so two non-movers are
		// never paired.
		for (int i = groups[groupIdx1].moverCount; i < groups[groupIdx1].count; i++) {
			if (groups[groupIdx1].items[i].enabled) {
				RigidBodyComposite owner3 = groups[groupIdx1].items[i].getOwner();
				boolean fixed3 = false;
				if (owner3 != null) fixed3 = owner3.isFixed;
				for (int j = 0; j < groups[groupIdx2].moverCount; j++) {
					if (groups[groupIdx2].items[j].enabled) {
						RigidBodyComposite owner4 = groups[groupIdx2].items[j].getOwner();
						boolean fixed4 = false;
						if (owner4 != null) fixed4 = owner4.isFixed;
						if (!(fixed3 && fixed4) && !(owner3 != null && owner3 == owner4)) collidePair(groups[groupIdx1].items[i], groups[groupIdx2].items[j], pairContacts[contactIdx], contactList);
					}
					contactIdx++;
				}
			}
			else contactIdx += groups[groupIdx2].moverCount;
		}
	}
	
	

	/**
	 * Triangle of slots: count 4 and moverCount 4 use 3+2+1 = 6.
	 */
	protected final void collideWithinGroup(int groupIndex, ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList) {
		int contactIdx = 0;
		// Only movers start a row, so two items both at or past moverCount are never paired.
		for (int i = 0; i < groups[groupIndex].moverCount; i++) {
			
			if (groups[groupIndex].items[i].enabled) {
				RigidBodyComposite owner1 = groups[groupIndex].items[i].getOwner();
				boolean fixed1 = false;
				if (owner1 != null) fixed1 = owner1.isFixed;

				// Starting j at i + 1 tests each unordered pair once and never an item with
				// itself; row i holds count - (i + 1) slots.
				for (int j = i + 1; j < groups[groupIndex].count; j++) {
					if (groups[groupIndex].items[j].enabled) {
						RigidBodyComposite owner2 = groups[groupIndex].items[j].getOwner();
						boolean fixed2 = false;
						if (owner2 != null) fixed2 = owner2.isFixed;
						if (!(fixed1 && fixed2) && !(owner1 != null && owner1 == owner2)) collidePair(groups[groupIndex].items[i], groups[groupIndex].items[j], pairContacts[contactIdx], contactList);
					}
					contactIdx++;
				}
			}
			else contactIdx += groups[groupIndex].count - (i + 1);

			
		}

	}

	/**
	 * Returns true only when collideBodies reports a collision. A Throwable from it is stored in
	 * GameLoop.lastError and the result stays false.
	 */
	public final boolean collidePair(MovingObject obj1, MovingObject obj2, Contact[] cachedContacts, Contact[] contactList) {
		boolean hasCollision = false;
		boolean shouldCheck = false;
		// The pair is tested if either body is movable and moving, or rotatable and turning;
		// otherwise rejectCount goes up once for the pair.
		if ((obj1.movable && obj1.isMoving) || (obj1.rotatable && obj1.isTurning)) shouldCheck = true;
		else if ((obj2.movable && obj2.isMoving) || (obj2.rotatable && obj2.isTurning)) shouldCheck = true;
		else rejectCount++;
		
		if (shouldCheck) {
			
			// Clears the initialized and disabled flags of every cached contact before the
			// bounding test, so the flags are reset even when the boxes turn out apart.
			for (int i = 0; i < cachedContacts.length; i++) {
				if (cachedContacts[i] != null) {
					cachedContacts[i].initialized = false;
					cachedContacts[i].disabled = false;
				}
			}
			
			// Pairs whose boxes are apart get no collideBodies call and keep their just-reset
			// cached contacts.
			if (!overlaps(obj1, obj2)) {
				
			} else {
				try {
					hasCollision = collideBodies(obj1, obj2, cachedContacts, contactList);

				}
				catch (Throwable e) {
					GameLoop.lastError = e;
				}
			}
		} else {
			// Neither body is active: keep initialized contacts, release the rest.
			for (int i = 0; i < cachedContacts.length; i++) {
				if ((cachedContacts[i] != null) && (cachedContacts[i].initialized)) {
					cachedContacts[i].disabled = true;
					// Throws if contactList has no room at ContactManager.contactCount.
					contactList[ContactManager.contactCount] = cachedContacts[i];
					ContactManager.contactCount++;
					contactCount++;
				}
				else if (cachedContacts[i] != null) {
					// Uninitialized cached contacts are released and their slots set to null, so
					// the next active frame starts with an empty slot.
					cachedContacts[i].disabled = false;
					cachedContacts[i].release();
					cachedContacts[i] = null;
				}
			}
		}
		return hasCollision;
	}

	/**
	 * Calls collideBodies with no motion or overlap check; any Throwable goes to
	 * GameLoop.lastError and is reported as no collision.
	 */
	protected final boolean safeCollide(MovingObject obj1, MovingObject obj2, Contact[] cachedContacts, Contact[] contactList) {
		boolean hasCollision = false;
		try {
			hasCollision = collideBodies(obj1, obj2, cachedContacts, contactList);
		}
		catch (Throwable e) {
			hasCollision = false;
			GameLoop.lastError = e;
		}
		return hasCollision;
	}

	/**
	 * Returns the index of the largest of values[0..2], the first one on ties, and writes the
	 * other two indices into indices[0] and indices[1]. Example: values (1,5,3) return 1 with
	 * indices (0,2); values (3,1,5) return 2 with indices (1,0). Only the first three values and
	 * two index slots are read or written.
	 */
	protected static int maxIndex(float[] values, int[] indices) {
		int m = 0;
		for (int j = 1; j < 3; j++) {
			indices[j - 1] = j;
		}

		for (int i = 1; i < 3; i++) {
			if (values[i] > values[m]) {
				indices[i - 1] = m;
				m = i;
			}
		}

		return m;
	}


	/**
	 * True when body.position lies less than boundingRadius along axes[k] from vertices[k]; e.g.
	 * axis (0,1), vertex (0,0), position (2,3) and radius 5 give 3 < 5. reachedGround is set only
	 * for k equal to fixed.vertexCount and is never cleared here.
	 */
	protected static boolean reachesEdge(MovingObject body, FixedBody fixed, int k) {
		Vector2 axis = fixed.axes[k];
		Vector2 vertex = fixed.vertices[k];
		scratch.setDifference(body.position, vertex);
		boolean result = scratch.dot(axis) < body.boundingRadius;
		if (result && (k == fixed.vertexCount)) body.reachedGround = true;
		return result;
	}


	/**
	 * Projects point - body.position on each body axis; projections needs a slot per body axis.
	 */
	public static void projectOnAxes(float[] projections, MovingObject body, Vector2 point) {
		scratch.setDifference(point, body.position);

		for (int i = 0; i < body.axes.length; i++) {
			projections[i] = scratch.dot(body.axes[i]);
		}
	}


	/**
	 * Example: axes (1,0) and (0,1), weights 2 and 3 and position (5,5) give outPoint (7,8);
	 * offset gets (2,3), the point less the position.
	 */
	public static void computeWeightedPoint(MovingObject body, float[] weights, Vector2 offset, Vector2 outPoint) {
		float xSum = 0.0F;
		float ySum = 0.0F;
		Vector2[] axes = body.axes;
		// weights needs at least one entry per body axis.
		for (int i = 0; i < axes.length; i++) {
			xSum += weights[i] * axes[i].x;
			ySum += weights[i] * axes[i].y;
		}
		offset.set(xSum, ySum);
		outPoint.setSum(body.position, offset);
	}


	/**
	 * Axis-aligned test: true when both the x gap and the y gap are at most the summed radii, so
	 * boxes that touch count. Example: positions (0,0) and (3,4) with radii 2 and 2 give 3 <= 4
	 * and 4 <= 4, so the result is true, though the centres are 5 apart.
	 */
	public static boolean overlaps(MovingObject body1, MovingObject body2) {
		return (Math.abs(body1.position.x - body2.position.x) <= body1.boundingRadius + body2.boundingRadius) && (Math.abs(body1.position.y - body2.position.y) <= body1.boundingRadius + body2.boundingRadius);
	}


	/**
	 * Stops at the first index for which reachesEdge is true, so later indices are not tested and
	 * cannot set reachedGround. fixed.axes needs an entry for every vertex index.
	 */
	public static boolean reachesAnyEdge(MovingObject body, FixedBody fixed) {
		boolean hasVertex = false;

		for (int i = 0; i < fixed.vertices.length; i++)
			if (reachesEdge(body, fixed, i)) {
				hasVertex = true;
				break;
			}
		return hasVertex;
	}


	/**
	 * Only translates, giving offset = worldPos - body.position; body.axes play no part.
	 */
	protected static void transformPoint(MovingObject body, Vector2 worldPos, Vector2 offset) {
		offset.setDifference(worldPos, body.position);
	}


	/**
	 * Solves p1 + uA(p2 - p1) = p3 + uB(p4 - p3). Parallel or collinear segments (denom 0) report
	 * no hit, and both parameters must lie in [0,1], endpoints included. outPoint changes only on
	 * a hit. Example: (0,0)-(2,2) against (0,2)-(2,0) gives denom -8, uA = uB = 0.5 and point
	 * (1,1).
	 */
	public static boolean intersectSegments(Vector2 p1, Vector2 p2, Vector2 p3, Vector2 p4, Vector2 outPoint) {
		boolean intersects = false;
		float denom = (p4.y - p3.y) * (p2.x - p1.x) - (p4.x - p3.x) * (p2.y - p1.y);
		if (denom != 0.0F) {
			float numX = (p4.x - p3.x) * (p1.y - p3.y) - (p4.y - p3.y) * (p1.x - p3.x);
			float numY = (p2.x - p1.x) * (p1.y - p3.y) - (p2.y - p1.y) * (p1.x - p3.x);
			float uA = numX / denom;
			float uB = numY / denom;
			if (!(uA < 0.0F) && !(uA > 1.0F) && !(uB < 0.0F) && !(uB > 1.0F)) {
				float x = p1.x + uA * (p2.x - p1.x);
				float y = p1.y + uA * (p2.y - p1.y);
				outPoint.set(x, y);
				intersects = true;
			}
		}
		return intersects;
	}

	// Sweeps both polygons' edges along the direction from centerA to centerB and collects the
	// pairs of edges whose spans overlap.
	protected static int clipPolygons(Vector2[] vertices1, Vector2[] vertices2, Vector2 centerA, Vector2 centerB, int[][] edges) {
		int result = 0;

		Vector2 end = new Vector2(centerB);
		end.subtract(centerA);
		SweepAndPrune sap = new SweepAndPrune(end);
		sap.sweep(true, vertices1);
		sap.sweep(false, vertices2);
		// With no scan nodes there are no edge pairs; edges is left untouched and 0 is returned.
		if (sap.head == null) {
			return result;
		}
		// Rewinds to the first node, because the loop below walks forward through next.
		while (sap.head.prev != null) {
			sap.head = sap.head.prev;
		}

		IntChain openEdges1 = new IntChain();
		IntChain openEdges2 = new IntChain();
		EdgeList edgePairs = new EdgeList();
		float lastKey = -Float.MAX_VALUE;
		while (sap.head != null) {
			// secondary holds edges closed at the current key and is dropped only when the key
			// increases. An edge that closes at the same key another edge opens at therefore still
			// counts as open for contains and toArray and gets paired.
			if (sap.head.sortKey > lastKey) {
				lastKey = sap.head.sortKey;
				openEdges1.secondary = null;
				openEdges2.secondary = null;
			}
			// The first sighting of an edge id opens it and pairs it with every edge open in the
			// other polygon; the next sighting closes it.
			if (sap.head.firstPolygon) {
				if (!openEdges1.contains(sap.head.edgeId)) {
					openEdges1.add(sap.head.edgeId);
					int[] others = openEdges2.toArray();
					for (int i = 0; i < others.length; i++) {
						edgePairs.addEdge(sap.head.edgeId, others[i]);
					}

				}
				else {
					openEdges1.remove(sap.head.edgeId);
				}
			}
			else if (!openEdges2.contains(sap.head.edgeId)) {
				openEdges2.add(sap.head.edgeId);
				int[] others = openEdges1.toArray();
				for (int i = 0; i < others.length; i++) {
					// Pairs always keep the order (first-polygon edge, second-polygon edge),
					// whichever side opened last.
					edgePairs.addEdge(others[i], sap.head.edgeId);
				}
			}
			else {
				openEdges2.remove(sap.head.edgeId);
			}

			sap.head = sap.head.next;
		}

		// edgePairs is newest first, so edges receives pairs in reverse order of discovery; edges
		// needs at least edgePairs.count rows of two.
		EdgeNode current = edgePairs.head;
		for (int j = 0; j < edgePairs.count; j++) {
			edges[j][0] = current.from;
			edges[j][1] = current.to;
			current = current.next;
		}

		result = edgePairs.count;
		return result;
	}


	/**
	 * Stable insertion sort of the first count points by indexA; entries at count and beyond stay
	 * in place.
	 */
	protected static void sortByPointIndex(ContactPoint[] points, int count) {
		for (int i = 1; i < count; i++) {
			ContactPoint temp = points[i];
			int pivot = points[i].indexA;
			int j = i;

			while (j > 0 && points[j - 1].indexA > pivot) {
				points[j] = points[j - 1];
				j--;
			}

			points[j] = temp;
		}
	}

	/**
	 * Same stable insertion sort as sortByPointIndex, keyed on indexB instead.
	 */
	protected static void sortByEdgeIndex(ContactPoint[] points, int count) {
		for (int i = 1; i < count; i++) {
			ContactPoint temp = points[i];
			int pivot = points[i].indexB;
			int j = i;

			while (j > 0 && points[j - 1].indexB > pivot) {
				points[j] = points[j - 1];
				j--;
			}

			points[j] = temp;
		}
	}


	/**
	 * Edge k of a polygon runs from vertex k to vertex k + 1 and wraps to vertex 0 after the last.
	 * Nearly parallel pairs (|denom| < 1e-5) are dropped, and both parameters may stray outside
	 * [0,1] by 1e-6. Hits beyond outPoints.length are dropped without notice, and the return value
	 * counts only the stored points.
	 */
	protected static int findEdgeIntersections(Vector2[] vertices1, Vector2[] vertices2, int[][] edges, int count, ContactPoint[] outPoints) {
		int foundCount = 0;
		for (int i = 0; i < count; i++) {
			float startX = vertices1[edges[i][0]].x;
			float startY = vertices1[edges[i][0]].y;
			float endX = vertices1[(edges[i][0] + 1) % vertices1.length].x;
			float endY = vertices1[(edges[i][0] + 1) % vertices1.length].y;

			float startX2 = vertices2[edges[i][1]].x;
			float startY2 = vertices2[edges[i][1]].y;
			float endX2 = vertices2[(edges[i][1] + 1) % vertices2.length].x;
			float endY2 = vertices2[(edges[i][1] + 1) % vertices2.length].y;
			float denom = (endY2 - startY2) * (endX - startX) - (endX2 - startX2) * (endY - startY);
			if (Math.abs(denom) < 1.0E-5F);
			else {
				float ua = ((endX2 - startX2) * (startY - startY2) - (endY2 - startY2) * (startX - startX2)) / denom;
				float ub = ((endX - startX) * (startY - startY2) - (endY - startY) * (startX - startX2)) / denom;
				if ((ua < -1.0E-6F) || (ua > 1.000001F) || (ub < -1.0E-6F) || (ub > 1.000001F));
				else {
					// Intersection lies at (or very near) an endpoint of either edge.
					boolean atEdgeEnd = false;
					if ((Math.abs(ua) < 1.0E-6F) || (Math.abs(ub) < 1.0E-6F) || (Math.abs(ua - 1.0F) < 1.0E-6F) || (Math.abs(ub - 1.0F) < 1.0E-6F)) {
						atEdgeEnd = true;
					}
					// The point is placed on the first polygon's edge by ua, so it can lie a hair
					// beyond that edge's ends.
					Vector2 point = new Vector2(startX + ua * (endX - startX), startY + ua * (endY - startY));
					// crossTest equals -ua * denom; its sign, positive or not, sets the
					// ContactPoint flag.
					float crossTest = (startX - startX2) * (endY2 - startY2) - (startY - startY2) * (endX2 - startX2);
					if (foundCount < outPoints.length) {
						if (crossTest > 0.0F) outPoints[foundCount] = new ContactPoint(edges[i][0], edges[i][1], point, true, atEdgeEnd);
						else outPoints[foundCount] = new ContactPoint(edges[i][0], edges[i][1], point, false, atEdgeEnd);
						foundCount++;
					}
				}
			}
		}

		return foundCount;
	}


	/**
	 * Applies collidePair's activity rule to one body; each inactive call adds one to rejectCount,
	 * so checking two idle bodies counts two.
	 */
	protected static boolean isActive(MovingObject obj) {
		boolean active = (obj.movable) && (obj.isMoving) || (obj.rotatable) && (obj.isTurning);
		if (!active) rejectCount++;
		return active;
	}
												
}
