package app.notifications

/**
 * Room DAO of the notifications table, implemented by NotificationDaoImpl.
 */
interface NotificationDao
