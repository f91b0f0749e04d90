/*
 * Adapts a Kotlin function reference so that one class can stand for many key-update callbacks.
 * The FunctionReferenceImpl base keeps the bound receiver together with name and signature
 * metadata, while kind chooses which concrete method invoke calls. invoke casts receiver to the
 * type that kind expects and casts the single argument to String, so a kind that does not match
 * its receiver throws ClassCastException. invoke returns Unit whichever branch runs.
 */
package angle

import app.geometry.constraint.*
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference forwarding a key to the method selected by kind
class KeyDispatcher(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        val kind: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {

    /**
     * For every kind, p1 must be a String; any other argument fails the cast before any method is
     * called.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Kinds 0 to 9 cover the double, expression, size and string elements and their label
            // handlers: element kinds call setKey, and handler kinds call their own fit or update
            // method.
            0 -> {
                val element3 = receiver as DoubleElement
                element3.setKey(p1 as String)
            }
            1 -> {
                val expressionValidity = receiver as ExpressionValidity
                expressionValidity.setKey(p1 as String)
            }
            2 -> {
                val expressionLabel = receiver as ExpressionLabel
                expressionLabel.updateText(p1 as String)
            }
            3 -> {
                val element2 = receiver as ExpressionElement
                element2.setKey(p1 as String)
            }
            4 -> {
                val sizeElement = receiver as SizeElement
                sizeElement.setKey(p1 as String)
            }
            5 -> {
                val sizeLabel = receiver as SizeLabelHandler
                sizeLabel.fitSizeToText(p1 as String)
            }
            6 -> {
                val sizeLabelElement = receiver as SizeLabelElement
                sizeLabelElement.setKey(p1 as String)
            }
            7 -> {
                val stringElement = receiver as StringElement
                stringElement.setKey(p1 as String)
            }
            8 -> {
                val stringLabel = receiver as StringLabelHandler
                stringLabel.fitSizeToText(p1 as String)
            }
            9 -> {
                val stringElement2 = receiver as StringLabelElement
                stringElement2.setKey(p1 as String)
            }
            10 -> {
                val segmentMidpoint = receiver as SegmentMidpoint
                // Kind 10 calls render on SegmentMidpoint rather than setKey.
                segmentMidpoint.render(p1 as String)
            }
            // Kinds 11 and 12 do the same thing on LineThroughTwoPoints and differ only in the
            // value of kind.
            11 -> {
                val lineThroughTwoPoints3 = receiver as LineThroughTwoPoints
                lineThroughTwoPoints3.setKey(p1 as String)
            }
            12 -> {
                val lineThroughTwoPoints2 = receiver as LineThroughTwoPoints
                lineThroughTwoPoints2.setKey(p1 as String)
            }
            13 -> {
                val circumcenter = receiver as CircumcenterHandler
                circumcenter.updateCircumcenter(p1 as String)
            }
            // Kinds 14, 15 and 16 all call setKey on a CircumcircleElement, so which of them a
            // reference carries makes no difference in invoke.
            14 -> {
                val circumcircle3 = receiver as CircumcircleElement
                circumcircle3.setKey(p1 as String)
            }
            15 -> {
                val circumcircle2 = receiver as CircumcircleElement
                circumcircle2.setKey(p1 as String)
            }
            16 -> {
                val circumcircle1 = receiver as CircumcircleElement
                circumcircle1.setKey(p1 as String)
            }
            // Kinds 17 and 20 both call updatePolar, but on different handler types:
            // CrossPointHandler and FreePointHandler.
            17 -> {
                val crossPoint = receiver as CrossPointHandler
                crossPoint.updatePolar(p1 as String)
            }
            18 -> {
                val coordinatePointElement = receiver as CoordinatePointElement
                coordinatePointElement.setKey(p1 as String)
            }
            19 -> {
                val pointValidityElement = receiver as PointValidityElement
                pointValidityElement.setKey(p1 as String)
            }
            20 -> {
                val freePoint = receiver as FreePointHandler
                freePoint.updatePolar(p1 as String)
            }
            21 -> {
                val freePointElement = receiver as FreePointElement
                freePointElement.setKey(p1 as String)
            }
            22 -> {
                val incenter2 = receiver as IncenterHandler
                incenter2.updateIncenter(p1 as String)
            }
            // Kinds 23 to 25 likewise all reach IncenterElement.setKey.
            23 -> {
                val incenterElement3 = receiver as IncenterElement
                incenterElement3.setKey(p1 as String)
            }
            24 -> {
                val incenterElement2 = receiver as IncenterElement
                incenterElement2.setKey(p1 as String)
            }
            25 -> {
                val incenterElement = receiver as IncenterElement
                incenterElement.setKey(p1 as String)
            }
            26 -> {
                val projection = receiver as ProjectionPointHandler
                projection.updateProjection(p1 as String)
            }
            27 -> {
                val pointElement = receiver as PointElement
                pointElement.setKey(p1 as String)
            }
            // Kind 28 and every value not listed, including negatives and anything above 28, call
            // setKey on a PointElement, so an unlisted kind still casts the receiver to
            // PointElement.
            28 -> {
                val pointElement2 = receiver as PointElement
                pointElement2.setKey(p1 as String)
            }
            else -> {
                val pointElement3 = receiver as PointElement
                pointElement3.setKey(p1 as String)
            }
        }
        // Returning Unit satisfies Function1<Any?, Any?>; callers get no value from any branch.
        return Unit
    }
}
