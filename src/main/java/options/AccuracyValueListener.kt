package options

import app.settings.AppearanceBundle

/**
 * Keeps one display accuracy of the appearance bundle up to date with its counter: 1 area,
 * 2 length, 3 angle, 4 area expression, any other code the runtime accuracy.
 */
class AccuracyValueListener(private val appearance: AppearanceBundle, private val kind: Int) : (Int) -> Unit {
    /**
     * Each call overwrites one field. Any kind outside 1 to 4 sets runtimeAccuracy.
     */
    override fun invoke(value: Int) {
        when (kind) {
            1 -> appearance.areaAccuracy = value
            2 -> appearance.lengthAccuracy = value
            3 -> appearance.angleAccuracy = value
            4 -> appearance.areaExpAccuracy = value
            else -> appearance.runtimeAccuracy = value
        }
    }
}
