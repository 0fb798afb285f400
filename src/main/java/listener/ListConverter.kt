package listener

/**
 * What the list sync passes each result list through before publishing it to the list's state
 * (MailListViewModel.messageListState).
 */
interface ListConverter {
    fun convert(list: List<Any?>): List<Any?>
}
