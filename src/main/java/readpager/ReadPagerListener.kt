package readpager

/**
 * The host of a read pager (the mail list activity on a tablet): the pager keeps its context under
 * this type and hands the closing of a read screen back to it.
 */
interface ReadPagerListener
