/*
 * Builds rotated copies of arrays and leaves the input unchanged.
 */
package arena;

import java.lang.reflect.Array;

public class Utils {

    static public int[] rotateArray(int array[], int n) {
    	int size = array.length;
        int arrayRotated[] = new int[size];
        // Element k comes from index (n+k)%size, so n=1 turns [a,b,c] into [b,c,a]; an empty array
        // skips the loop and its modulo.
        for(int k=0; k < size; k++) {
            arrayRotated[k] = array[(n+k)%size];
        }
        return arrayRotated;
    }

    @SuppressWarnings("unchecked")
	static public <T> T[] rotateArray(T[] array, int n) {
    	int size = array.length;
        T[] arrayRotated = (T[])Array.newInstance(array.getClass().getComponentType(), size);
        for(int k=0; k < size; k++) {
            arrayRotated[k] = array[(n+k)%size];
        }
        return arrayRotated;
    }
}
