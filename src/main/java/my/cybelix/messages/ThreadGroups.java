/*
 * Presents several vectors keyed by integer as one flat list, in ascending key order because
 * SparseArray keeps its keys sorted. totalSize gives the length and getItem the element at a flat
 * position.
 */
package my.cybelix.messages;

import android.util.SparseArray;

import java.util.Vector;

public final class ThreadGroups {
    private final Vector blankVector;
    private final SparseArray vectorsByKey;

    public ThreadGroups() {
        this.blankVector = new Vector(0);
        this.vectorsByKey = new SparseArray(20);
    }

    /**
     * A null group is stored as the shared empty vector, and a key already present has its group
     * replaced.
     */
    public final void setVector(int key, Vector value) {
        if (value == null) {
            value = this.blankVector;
        }
        this.vectorsByKey.put(key, value);
    }

    public final int totalSize() {
        int result = 0;
        for (int index = 0; index < this.vectorsByKey.size(); index++) {
            int key = this.vectorsByKey.keyAt(index);
            Vector vector = (Vector) this.vectorsByKey.get(key);
            result += vector.size();
        }
        return result;
    }

    // position runs across all groups in key order
    public final Object getItem(int position) {
        // Example: with groups of sizes 2 and 3, position 3 is past the first group (shift becomes
        // 2) and is item 1 of the second.
        int shift = 0;
        int lastVectorSize = 0;
        for (int index = 0; index < this.vectorsByKey.size(); index++) {
            int key = this.vectorsByKey.keyAt(index);
            Vector vector = (Vector) this.vectorsByKey.get(key);
            lastVectorSize = vector.size();
            if (position < shift + lastVectorSize) {
                return vector.get(position - shift);
            }
            shift += lastVectorSize;
        }
        // Reached when position is at or beyond totalSize.
        throw new ArrayIndexOutOfBoundsException(String.format(
                "Invalid index: %d, shift: %d, lastVectorSize: %d",
                position,
                shift,
                lastVectorSize
        ));
    }
}
