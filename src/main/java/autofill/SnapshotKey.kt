package autofill

class SnapshotKey {
    override fun equals(
        other: Any?
    ): Boolean {
        if (this === other) return true
        // Null and any object that is not a SnapshotKey are never equal.
        if (other !is SnapshotKey) return false

        // The compared properties are always null, so any two keys are equal.
        return true
    }

    override fun hashCode(): Int {
        throw NullPointerException()
    }
}
