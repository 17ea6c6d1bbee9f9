// Stand-in for Anko's doAsync: not the real library. Runs the block on a background thread.
package org.jetbrains.anko

import java.util.concurrent.Executors

private val executor = Executors.newCachedThreadPool { runnable -> Thread(runnable).apply { isDaemon = true } }

/**
 * Returns nothing, where Anko's doAsync returns a Future.
 */
fun <T> T.doAsync(task: T.() -> Unit) {
    executor.execute { task() }
}
