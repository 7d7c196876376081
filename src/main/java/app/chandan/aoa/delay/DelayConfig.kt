package app.chandan.aoa.delay

import java.util.concurrent.TimeUnit

/** How long after the first start no app-open ad is shown. */
class DelayConfig(private val type: DelayType, private val value: Long) {

    fun getDelayType() = type

    fun toMillis(): Long = when (type) {
        DelayType.NONE -> 0L
        DelayType.HOURS -> TimeUnit.HOURS.toMillis(value)
        DelayType.DAYS -> TimeUnit.DAYS.toMillis(value)
    }

    companion object {
        val NONE = DelayConfig(DelayType.NONE, 0)
    }
}
