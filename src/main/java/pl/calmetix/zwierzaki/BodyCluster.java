/*
 * Holds one connected group of elements and each element's position in the parent list; count is
 * the next free slot.
 */
package pl.calmetix.zwierzaki;

final class BodyCluster
{

    public MovingObject[] elements;
    public int[] elementIndices;

    public int count;

    public BodyCluster(int numberOfElements)
    {
        elements = new MovingObject[numberOfElements];
        elementIndices = new int[numberOfElements];

        for ( int i = 0; i < numberOfElements; i++ )
        {
            elementIndices[i] = -1;
        }

        count = 0;
    }
}
