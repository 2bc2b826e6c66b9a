package app.property

import kotlin.reflect.KProperty

/**
 * A property delegate which calls [beforeChange] before a new value is assigned.
 * While [beforeChange] runs, [value] still holds the old value.
 *
 * @param V      Property value type.
 * @param value  Initial value of the property.
 */
abstract class ObservableProperty<V : Any>(
    var value: V
) {

    /**
     * The callback which is always called before the value is set.
     *
     * @param property  the property
     */
    open fun beforeChange(property: KProperty<*>) {}

    /**
     * Reads ignore thisRef, so sharing one instance shares its value.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        // If beforeChange throws, the old value stays in place.
        beforeChange(property)
        this.value = value
    }

    override fun toString(): String = "ObservableProperty(value=$value)"
}
