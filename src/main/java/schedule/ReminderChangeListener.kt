package schedule

/**
 * A view registered in ReminderDao.listeners to hear of reminder changes (ReminderDao.delete then
 * refreshes its reminder icon).
 */
interface ReminderChangeListener
