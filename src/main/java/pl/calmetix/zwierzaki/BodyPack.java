/*
 * Keeps one composite body and, when elements are removed, breaks the remaining elements into
 * separate composites along their contact links. removeVanishingElements is the entry point. It
 * asks the single composite to drop its hidden elements. splitIntoGroups then finds connected
 * groups from the pairwise contact table and, if there are several, replaces bodies with one new
 * composite per group. A single surviving composite only has its mass properties recomputed, while
 * several are handed to the world and each gets a BodyPack of its own.
 */
package pl.calmetix.zwierzaki;

public final class BodyPack
{

    /**
     * Number of live entries in uniqueBodies; addUniqueBody appends at this index.
     */
    private int uniqueCount = 0;

    /**
     * removeVanishingElements requires exactly one entry on entry; splitIntoGroups may replace it
     * with one composite per group.
     */
    private RigidBodyComposite[] bodies = new RigidBodyComposite[1];
    /**
     * Sized by the constructor to the first composite's element count and never grown.
     */
    private RigidBodyComposite[] uniqueBodies;

    /**
     * Gives each element of bodyGroup a 1-based group id, so that elements joined by a chain of
     * true entries in pairwiseContacts share an id. If more than one group results, it rebuilds
     * bodies with one new composite per group. pairwiseContacts is read in row order of pairs i<j,
     * so it needs length*(length-1)/2 entries. Returns bodies.length when bodyGroup has at most
     * one element or a split happens; otherwise it returns the group count, which is then at most
     * 1.
     */
    private int splitIntoGroups(
        boolean[] pairwiseContacts, MovingObject[] bodyGroup)
        {
        boolean isGrouping = bodyGroup.length > 1;
        int result = 0;

        // Zero or one element cannot split, so the current composite is only recorded.
        if ( !isGrouping )
        {
            addUniqueBody(bodies[0]);
            result = bodies.length;
        }
        else
        {
            int pairIndex = 0;
            int bodyCount = bodyGroup.length;

            // 0 means the element is not yet in any group; ids start at 1.
            int[] groupIds = new int[bodyCount];
            // Indexed by group id, so slot 0 stays unused.
            int[] groupSizes = new int[bodyCount + 1];

            for ( int i = 0; i < bodyGroup.length; i++ )
            {
                for ( int j = i + 1; j < bodyGroup.length; j++ )
                {
                    // pairIndex is the running pair index, matching the row-order layout: for 3
                    // elements, (0,1)=0, (0,2)=1, (1,2)=2.
                    boolean included = pairwiseContacts[pairIndex];

                    if ( included )
                    {
                        boolean bothInGroup = groupIds[i] != 0 &&
                            groupIds[j] != 0;
                        boolean haveDifferent = groupIds[i] != groupIds[j];

                        // A contact between two already grouped elements joins their groups; if
                        // the ids already match, nothing changes.
                        if ( bothInGroup )
                        {
                            if ( haveDifferent )
                            {
                                // Example with 4 elements and contacts (0,3), (1,2), (2,3): the
                                // first two pairs create groups 1 and 2, and (2,3) relabels
                                // elements 1 and 2 to group 1, which leaves id 2 with no members.
                                int mergeA = groupIds[i];
                                int mergeB = groupIds[j];
                                int minId = Math.min(mergeA, mergeB);

                                // relabel both groups with the smaller id
                                for ( int k = 0; k < bodyGroup.length; k++ )
                                {
                                    if ( groupIds[k] == mergeA ||
                                        groupIds[k] == mergeB )
                                    {
                                        groupIds[k] = minId;
                                    }
                                }
                            }
                        }
                        else if ( groupIds[i] != 0 )
                        {
                            groupIds[j] = groupIds[i];
                        }
                        else if ( groupIds[j] != 0 )
                        {
                            groupIds[i] = groupIds[j];
                        }
                        else
                        {
                            // Neither element is grouped, so the pair opens a new group; result
                            // also serves as the highest id handed out so far.
                            result++;
                            groupIds[i] = result;
                            groupIds[j] = result;
                        }
                    }

                    pairIndex++;
                }
            }

            // An element with no true contact gets a singleton group; every other element is
            // counted into its group's size.
            for ( int i = 0; i < bodyGroup.length; i++ )
            {
                boolean haveGroupId = groupIds[i] != 0;

                if ( !haveGroupId )
                {
                    result++;
                    groupIds[i] = result;
                    groupSizes[result] = 1;
                }
                else
                {
                    groupSizes[groupIds[i]]++;
                }
            }

            // Merges leave ids with size zero. Each gap is filled by moving the highest-numbered
            // group into it and lowering result, and the same i is checked again because the moved
            // group may be empty too. Afterwards ids run from 1 to result with no gaps; in the
            // merge example above, result drops from 2 to 1.
            for ( int i = 1; i < result + 1; i++ )
            {
                if ( groupSizes[i] != 0 ) continue;

                groupSizes[i] = groupSizes[result];

                for ( int j = 0; j < bodyGroup.length; j++ )
                {
                    if ( groupIds[j] == result )
                    {
                        groupIds[j] = i;
                    }
                }

                result--;
                i--;
            }

            // result is now the number of connected groups.
            isGrouping = result > 1;

            if ( !isGrouping )
            {
                addUniqueBody(bodies[0]);
            }
            else
            {
                // clusters[id - 1] receives the elements of group id in their bodyGroup order,
                // each with its index in bodyGroup.
                BodyCluster[] clusters = new BodyCluster[result];
                for ( int i = 0; i < clusters.length; i++ )
                {
                    clusters[i] = new BodyCluster(groupSizes[i + 1]);
                }

                for ( int i = 0; i < bodyGroup.length; i++ )
                {
                    BodyCluster targetCluster = clusters[groupIds[i] - 1];
                    MovingObject element = bodyGroup[i];

                    int slot = targetCluster.count;
                    targetCluster.elements[slot] = element;
                    targetCluster.elementIndices[slot] = i;

                    targetCluster.count++;
                }

                // One old entry is replaced by result new ones. With the single entry that
                // removeVanishingElements allows, the length equals result and cluster k lands at
                // index k.
                RigidBodyComposite[] newBodies =
                    new RigidBodyComposite[bodies.length + result - 1];

                for ( int i = 0; i < bodies.length; i++ )
                {
                    newBodies[i] = bodies[i];
                }

                // The parent composite is recorded before bodies is overwritten.
                addUniqueBody(bodies[0]);

                newBodies[0] = newBodies[bodies.length - 1];
                for ( int i = bodies.length - 1; i < newBodies.length; i++ )
                {
                    int k = i - bodies.length + 1;

                    int clusterSize = clusters[k].elements.length;

                    boolean needsLocking = false;

                    // A cluster keeps the parent's movable/rotatable only when the parent is fixed and
                    // the cluster holds a locked element; otherwise it takes its first element's.
                    if ( bodies[0].isFixed )
                    {
                        for ( int j = 0; j < clusters[k].count; j++ )
                        {
                            if ( clusters[k].elements[j].isLocked )
                            {
                                needsLocking = true;
                                break;
                            }
                        }
                    }

                    if ( needsLocking )
                    {
                        newBodies[i] = new RigidBodyComposite(
                            clusters[k].elements,
                            bodies[0].movable,
                            bodies[0].rotatable,
                            bodies[0]);
                    }
                    else
                    {
                        newBodies[i] = new RigidBodyComposite(
                            clusters[k].elements,
                            clusters[k].elements[0].movable, 
                            clusters[k].elements[0].rotatable, 
                            bodies[0]);
                    }

                    // This pack is a temporary owner; removeVanishingElements later gives each new
                    // composite its own pack.
                    newBodies[i].pack = this;
                    // g walks the new composite's own pair table in row order, filling it from the
                    // parent's flags for the same two elements.
                    int g = 0;
                    for ( int j = 0; j < clusterSize; j++ )
                    {
                        for ( int k1 = j + 1; k1 < clusterSize; k1++ )
                        {
                            // The indices are parent positions, passed smaller first because the
                            // parent table stores only pairs i<j. bodyCount here is the local
                            // element count.
                            int s = clusters[k].elementIndices[j];
                            int s2 = clusters[k].elementIndices[k1];
                            int a = Math.min(s, s2);
                            int b = a != s ? s : s2;

                            newBodies[i].contactFlags[g] = 
                                pairwiseContacts[
                                    MathUtil.triangularIndex(a, b, bodyCount)];

                            g++;
                        }
                    }
                }

                // bodies now holds only the new composites; the parent composite is no longer in
                // it.
                bodies = new RigidBodyComposite[newBodies.length];

                for ( int i = 0; i < newBodies.length; i++ )
                {
                    bodies[i] = newBodies[i];
                }

                result = bodies.length;
            }
        }

        return result;
    }

    /**
     * Appends body unless the same object is already stored; the comparison is by reference, and
     * the capacity is fixed at construction.
     */
    private void addUniqueBody(RigidBodyComposite body)
    {
        boolean found = false;

        for ( int i = 0; i < uniqueCount; i++ )
        {
            if ( uniqueBodies[i] == body )
            {
                found = true;
                break;
            }
        }

        if ( !found )
        {
            uniqueBodies[uniqueCount] = body;
            uniqueCount++;
        }
    }

    /**
     * Wraps one composite and links it back to this pack.
     */
    public BodyPack(RigidBodyComposite body)
    {
        bodies[0] = body;
        body.pack = this;

        // Capacity equals the element count of the first composite.
        uniqueBodies = new RigidBodyComposite[body.getBodies().length];
    }

    /**
     * Removes the single composite's hidden elements and splits what remains into connected
     * groups. If one group remains, the same composite stays in bodies and its mass, center and
     * fixed state are recomputed. If there are several, the first new composite takes over the
     * removed elements, the world replaces the composite at bodyIndex with the new ones, and each
     * new composite gets its own pack. Throws Error if bodies holds more than one composite on
     * entry.
     */
    public final void removeVanishingElements(PhysicsWorld world,
        int bodyIndex)
    {
        if ( bodies.length > 1 )
        {
            throw new Error(
                "CRBODYPACK.removeVanishingElements(sim): " +
                "crbody.length(>1)=" + bodies.length);
        }

        int initialBodyCount = bodies.length;
        RigidBodyComposite oldPrimaryBody = bodies[0];

        boolean wasFixed = oldPrimaryBody.isFixed;
        MovingObject[] removedElements = null;
        int removedElementCount = 0;

        // handle elements marked as hidden
        if ( bodies[0].hidden )
        {
            // false defers the mass update, which the single-group branch below performs after
            // grouping; the call returns false once no element is left.
            boolean success = bodies[0].splitVanished(false);

            // initialBodyCount reaches 0 only when nothing remains, and the method then stops
            // before grouping.
            initialBodyCount -= success ? 0 : 1;

            // Read from the old composite before splitIntoGroups can replace bodies[0].
            removedElements = bodies[0].elementsToVanish;
            removedElementCount = bodies[0].vanishedCount;

            if ( initialBodyCount == 0 ) return;

            // splitVanished has already rebuilt the contact table for the remaining elements, so
            // its indices match bodies[0].bodies.
            splitIntoGroups(bodies[0].contactFlags, bodies[0].bodies);
        }

        if ( bodies.length == 1 )
        {
            // A single group keeps the original composite, because splitIntoGroups replaces bodies
            // only when it finds several groups.
            if ( oldPrimaryBody != bodies[0] )
            {
                throw new Error("oldCRBody!=crbody[0]");
            }

            // Also runs when nothing was hidden.
            bodies[0].updateMassProperties();

            // isFixed can change here, because updateMassProperties copies it from the first
            // element unless the composite is fixed and still holds a locked element.
            boolean nowNonFixed =
                wasFixed &&
                !bodies[0].isFixed;
            boolean canReset =
                world.contactManager instanceof GroupContactManager;

            // Only a change from fixed to non-fixed makes a GroupContactManager reload the world's
            // body list.
            if ( nowNonFixed && canReset )
            {
                GroupContactManager solver = (GroupContactManager) world.contactManager;
                solver.setBodies(world.bodies, true);
            }
        }
        else if ( bodies.length > 1 )
        {
            // The first new composite takes over the removed elements, so its updateRemoval and
            // drawBackground keep processing them.
            bodies[0].setElementsToVanish(
                removedElements, removedElementCount);

            // The world receives the whole new array and the index of the composite being
            // replaced.
            world.splitBody(bodies, bodyIndex);

            // Each new composite leaves this pack and gets one whose bodies holds only that
            // composite.
            for ( int i = 0; i < bodies.length; i++ )
            {
                BodyPack pack = new BodyPack(bodies[i]);
                bodies[i].pack = pack;
            }
        }
    }
}
