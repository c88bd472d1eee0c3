/*
 * Runs a suspend lambda with a receiver at once on the caller's thread, with the completion's
 * thread context in place for the call. Whatever the call returns or throws is handed to the
 * completion.
 */
@file:JvmName("b")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package kotlinx.coroutines.w1

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

public fun <R, T> a(block: suspend R.() -> T, receiver: R, completion: Continuation<T>): Unit {
    val completion = kotlin.coroutines.jvm.internal.probeCoroutineCreated(completion);  // 侦测协程创建
    val result: Any? = try {
        /* 利用协程上下文替换，来执行协程体 */
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try{
            (block as Function2<R, Continuation<T>, Any?>)(receiver, completion)
        } finally{
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw from the block, or from setting up the context, fails the completion and skips
        // the success path below.
        completion.resumeWith(kotlin.Result.failure(e))
        return
    }

    // A suspended block resumes the completion itself later, so only a value returned at once is
    // delivered here.
    if (result !== COROUTINE_SUSPENDED)
        completion.resumeWith(kotlin.Result.success(result as T))
}
