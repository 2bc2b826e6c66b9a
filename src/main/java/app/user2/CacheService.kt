package app.user2

/** What the log-out empties: the notifications service (NotificationServiceImpl). */
interface CacheService<T> {
    fun clear()
}
