/*
 * Five stateless Status2 kinds; they are classes, not objects, so compare them with is, not ==.
 */
package app.navigation2

sealed class Status2 {
    class First : Status2()

    class Second : Status2()

    class Third : Status2()

    class Fourth : Status2()

    class Fifth : Status2()
}
