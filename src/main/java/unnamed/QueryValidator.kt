/*
 * matches requires the whole string to fit, so "k1x" and "" fail while "essa" passes.
 */
package unnamed

/**
 * A station code is four letters or digits, in either case.
 */
object QueryValidator {
    private val stationCode = Regex("[A-Za-z0-9]{4}")

    fun isValid(query: String): Boolean = stationCode.matches(query)
}
