package app.cache3

import java.io.File
import java.util.ArrayDeque

/**
 * Represents a file tree walk operating over entries of the file system.
 *
 * @property root Initial root.
 * @property direction Walk direction.
 * @property maxDepth Limits maximum depth of walk relative to [root].
 * @constructor Creates a bottom-up file tree walk designated for the given [root].
 */
class FileTreeWalk internal constructor(
    private val root: File
) : Sequence<File> {
    /**
     * Directories are yielded after their contents, so a directory always follows its children.
     */
    private val direction: FileWalkDirection = FileWalkDirection.BOTTOM_UP
    /**
     * Compared with the stack size in gotoNext; at this value every directory is entered.
     */
    private val maxDepth: Int = Int.MAX_VALUE

    override fun iterator(): Iterator<File> = FileTreeIterator()

    private abstract class FileNode(val root: File) {

        /**
         * Returns the next [File] in this walk iteration or null if this branch of the tree is exhausted.
         */
        abstract fun next(): File?
    }

    private inner class FileTreeIterator : AbstractIterator<File>() {

        /*
        Stack of directory nodes, that have not been iterated yet.
        Iteration direction is downwards from top to bottom of the stack.
        */
        private val stack: ArrayDeque<FileNode> = ArrayDeque()

        /**
         * A root that is neither a directory nor a file, such as a missing path, gives an empty
         * sequence.
         */
        init {
            if (root.isDirectory) {
                stack.push(directoryNode(root))
            } else if (root.isFile) {
                stack.push(SingleFileNode(root))
            } else {
                done()
            }
        }

        /** Sets the nearest file from the stack as the next element, or marks the iteration as done. */
        override fun computeNext() {
            val file = gotoNext()
            if (file != null) {
                setNext(file)
            } else {
                done()
            }
        }

        private fun gotoNext(): File? {
            while (true) {
                // An empty stack means every branch is exhausted.
                val topNode = stack.peek() ?: return null
                val file = topNode.next()

                when {
                    file == null -> stack.pop() // This branch of files is exhausted, take the next one.
                    // A node yields its own root, which is a directory; without the root check it
                    // would be pushed again and never finish. At maxDepth a directory is yielded
                    // without being entered.
                    file == topNode.root || !file.isDirectory || stack.size >= maxDepth -> return file
                    else -> stack.push(directoryNode(file)) // Enter in a subdirectory.
                }
            }
        }

        private abstract inner class DirectoryNode(root: File) : FileNode(root)

        /** Represents a root that is a single file; it is returned once. */
        private inner class SingleFileNode(root: File) : FileNode(root) {
            private var visited = false

            /**
             * Yields the file once, then null so gotoNext pops this node.
             */
            override fun next(): File? = if (visited) null else {
                visited = true
                root
            }
        }

        /** Represents a state of passing directory root when direction is [FileWalkDirection.TOP_DOWN]. */
        private inner class TopDownDirectoryNode(
            root: File
        ) : DirectoryNode(root) {
            /**
             * Whether [root] has already been returned by [next].
             */
            private var rootVisited = false
            /** Children list. It is created lazily at the first request. */
            private var children: Array<File>? = null
            /** Child to return by the next request. */
            private var index = 0
            override fun next(): File? {
                // Visits root first
                if (!rootVisited) {
                    rootVisited = true
                    return root
                } else {
                    // Tries to get something from directory list
                    if (children == null || index < children!!.size) {
                        // Gets children iterator
                        val c = children ?: (root.listFiles().also {
                            if (it == null) {
                                return null
                            }
                            children = it
                        }).also {
                            if (it.isEmpty()) {
                                return null
                            }
                        }
                        // Post-increment: returns the current child and advances to the next.
                        return c[index++]
                    }
                }
                return null
            }
        }

        /** Represents a state of passing directory root when direction is [FileWalkDirection.BOTTOM_UP]. */
        private inner class BottomUpDirectoryNode(
            root: File
        ) : DirectoryNode(root) {
            /**
             * Whether [root] has already been returned by [next].
             */
            private var rootVisited = false
            /** Children list. It is created lazily at the first request. */
            private var children: Array<File>? = null
            /** Child to return by the next request. */
            private var index = 0
            /** Whether there was an error getting the children list. */
            private var listFailed = false
            override fun next(): File? {
                // listFiles returns null on an I/O error or for a non-directory; listFailed stops
                // retrying, and the directory itself is still yielded once.
                if (!listFailed && children == null) {
                    // Tries to get a list of children
                    children = root.listFiles()
                    if (children == null) {
                        listFailed = true
                    }
                }
                val c = children
                // For a directory A holding x and y, calls return x, y, A, then null.
                return if (c != null && index < c.size) {
                    // If there are unvisited children, return them one by one
                    c[index++]
                }
                else if (!rootVisited) {
                    // When children were visited, return the root
                    rootVisited = true
                    root
                }
                else null
            }
        }

        private fun directoryNode(root: File): DirectoryNode {
            return when (direction) {
                FileWalkDirection.TOP_DOWN -> TopDownDirectoryNode(root)
                FileWalkDirection.BOTTOM_UP -> BottomUpDirectoryNode(root)
            }
        }
    }
}
