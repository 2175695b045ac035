/*
 * Builds a continuation that, when resumed with Unit, runs a suspending lambda with a receiver and
 * hands its outcome to a completion continuation, without applying any interceptor. Compiled
 * suspend lambdas, which are BaseContinuationImpl, build their own state machine through create.
 * Any other function object is wrapped in a two-state machine that calls it on the first resume
 * and passes its final result through on the second. The intercepted extension applies the
 * context's interceptor only to ContinuationImpl instances and returns others unchanged. The
 * suppressions give access to the library's internal coroutine classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.intrinsics.intercepted as interceptedImpl

/**
 * Creates a coroutine for this suspending function without intercepting [completion].
 */
fun <R, T> (suspend R.() -> T).createCoroutine(
    receiver: R,
    completion: Continuation<T>,
): Continuation<Unit> {
    // The probed continuation, not completion, is the one every branch below resumes when the
    // coroutine ends.
    val probeCompletion = probeCoroutineCreated(completion)
    return if (this is BaseContinuationImpl) {
        create(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        val block = this
        // RestrictedContinuationImpl requires an empty context, so any other context needs
        // ContinuationImpl, which keeps the context and can be intercepted.
        if (context === EmptyCoroutineContext) {
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        // The label advances before the block runs, so a resume during the call
                        // lands in state 1; getOrThrow rethrows a failure passed to the first
                        // resume, and then the block never runs.
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (block as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
                        }
                        // Reached only after the block suspended, this returns or throws its final
                        // result and completes the coroutine; any later resume hits the error
                        // branch.
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        } else {
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (block as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        }
    }
}

/**
 * A continuation that is not a ContinuationImpl comes back as it is.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    ((this as? ContinuationImpl)?.interceptedImpl() ?: this) as Continuation<T>
