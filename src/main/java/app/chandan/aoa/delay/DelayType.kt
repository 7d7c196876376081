package app.chandan.aoa.delay

/** The unit of the delay before the first app-open ad. */
enum class DelayType { NONE, HOURS, DAYS }
