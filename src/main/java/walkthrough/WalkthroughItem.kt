package walkthrough

/**
 * One page of the first-run walkthrough: title and summary string ids, and the image drawable id
 * (null keeps the layout's image).
 */
data class WalkthroughItem(val title: Int, val summary: Int, val image: Int?)
