/*
 * Runs one ad load under a flag-controlled timeout and turns the outcome into a flow of result and
 * response-info pairs. A u21 result goes to il1 together with this loader. An m21 result or a
 * timeout is first reported to internalAdLoadEventEmitter and then emitted as a single pair.
 */
package dramerex

import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withTimeout

internal class ll1(
  requestId: String,
  requestIndex: Int,
  private val adSourceResponseInfoCollector: cc,
  private val transactionRequester: v34,
  private val transactionRenderer: em2,
  private val traceMetaSet: s24,
  internalAdRequestEventEmitter: xl1,
  private val flags: iz0,
  private val internalAdLoadEventEmitter: cl1,
) :
  bt(
    requestId,
    requestIndex,
    traceMetaSet,
    internalAdRequestEventEmitter,
  ),
  fl1 {

  override suspend fun a(): Flow<Pair<z21, ResponseInfo?>> {
    val trace = p24.a()
    trace.a = traceMetaSet
    // Trace metadata is filled in before execute starts, so it is already set while the load runs.
    traceMetaSet.b.a = a
    traceMetaSet.b.c = b
    d.c()

    val result =
      try {
        // Reads the timeout from the gads:load_timeout:milliseconds flag, with 5.minutes passed as
        // the default.
        val timeoutDuration = flags.a("gads:load_timeout:milliseconds", 5.minutes, ys.j)
        withTimeout(timeoutDuration) { execute() }
      } catch (e: TimeoutCancellationException) {
        // A load that runs past the configured timeout is reported as an error result.
        val adSourceResponseInfo = adSourceResponseInfoCollector.a()
        // The early return skips the when below, so a timed-out load never reaches il1.
        val errorResult = v21(e, 1)
        internalAdLoadEventEmitter.a(errorResult, adSourceResponseInfo)
        return flowOf(errorResult to adSourceResponseInfo)
      }
    // This when has no else branch, so u21 and m21 cover every possible result; response info is
    // collected only on the m21 and timeout paths.
    return when (result) {
      is u21 -> {
        il1(result.b, this)
      }
      is m21 -> {
        val adSourceResponseInfo = adSourceResponseInfoCollector.a()
        internalAdLoadEventEmitter.a(result, adSourceResponseInfo)
        flowOf(result to adSourceResponseInfo)
      }
    }
  }
}
