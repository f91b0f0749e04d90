package support.values

/**
 * The result of a callback that has nothing to return.
 */
typealias EmptyResult = Unit
