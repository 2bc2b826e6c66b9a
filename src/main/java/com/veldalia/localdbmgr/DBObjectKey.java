/*
 * Composite key of an object type byte and an AttrObjectId, compared by value in equals and
 * hashCode so keys with the same type and an equal id match in hash-based collections.
 */
package com.veldalia.localdbmgr;

import com.veldalia.gtwinterface.attrs.AttrObjectId;

public final class DBObjectKey {
    private final byte mObjectType;
    private final AttrObjectId mObjectId;

    public DBObjectKey(byte objectType, int id) {
        this.mObjectType = objectType;
        this.mObjectId = new AttrObjectId(id, -1);
    }

    public DBObjectKey(byte objectType, AttrObjectId attrObjectId) {
        this.mObjectType = objectType;
        this.mObjectId = attrObjectId;
    }

    /**
     * Null-safe equality: two nulls count as equal, one null never does.
     */
    private static boolean equalsHelper(Object first, Object second) {
        if (first == second) {
            return true;
        }
        return first != null && second != null && first.equals(second);
    }

    public boolean equals(Object other) {
        if (!(other instanceof DBObjectKey)) {
            return false;
        }
        DBObjectKey otherKey = (DBObjectKey) other;
        return this.mObjectType == otherKey.mObjectType && equalsHelper(this.mObjectId, otherKey.mObjectId);
    }

    public int hashCode() {
        // Follows the 17/31 hash pattern with 527 = 17*31: type 2 with a null id gives (2 + 527) *
        // 31 = 16399, since a null id adds 0.
        return ((this.mObjectType + 527) * 31) + (this.mObjectId == null ? 0 : this.mObjectId.hashCode());
    }

    public AttrObjectId objectId() {
        return this.mObjectId;
    }

    public byte objectType() {
        return this.mObjectType;
    }
}
