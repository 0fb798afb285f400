package app.fragment

/**
 * Marks the views of a fragment that reload folder state when the fragment restarts
 * (BaseFragment.dispatchRestart through PagerEvent.folderMenu).
 */
interface FolderListener
