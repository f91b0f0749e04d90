/*
 * Routes a key string to one of several element handlers through one function-reference class.
 * Each instance holds a receiver and a caseIndex, and invoke casts the receiver to the type that
 * index names before calling setKey, updateDerivedVertices, recalculate or updateTextSize. A
 * receiver whose type does not match its index throws ClassCastException when invoked.
 */
package app.geometry.triangle

import app.geometry.element.MarkElement
import app.geometry.element.MarkHandle
import app.geometry.element.TextElement
import app.geometry.element.TextHandle
import app.geometry.element.TextLabelElement
import kotlin.jvm.internal.FunctionReferenceImpl

/* Bound reference to a key handler; caseIndex selects the receiver type and method */
class SwitchImpl(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    callType: Int,
    val caseIndex: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, callType), (String) -> Unit {

    override operator fun invoke(p0: String) {
        // Only caseIndex picks the call; the name, signature and owner passed to the constructor
        // are not read here.
        when (caseIndex) {
            0 -> (receiver as TriangleValidityTool).setKey(p0)
            // Index 1 recomputes the isosceles third vertex, area and perimeter instead of
            // updating validity.
            1 -> (receiver as IsoscelesTriangleHandler).updateDerivedVertices(p0)
            2 -> (receiver as TriangleSketch).setKey(p0)
            3 -> (receiver as TriangleSketch).setKey(p0)
            4 -> (receiver as TriangleSketch).setKey(p0)
            5 -> (receiver as CentroidTriangleSketch).setKey(p0)
            6 -> (receiver as CentroidTriangleSketch).setKey(p0)
            // Indices 7, 13 and 20 call recalculate rather than setKey.
            7 -> (receiver as RegularTriangleTool).recalculate(p0)
            8 -> (receiver as RegularTriangleSketch).setKey(p0)
            9 -> (receiver as RegularTriangleSketch).setKey(p0)
            10 -> (receiver as DistinctTriangleSketch).setKey(p0)
            11 -> (receiver as DistinctTriangleSketch).setKey(p0)
            12 -> (receiver as DistinctTriangleSketch).setKey(p0)
            13 -> (receiver as RightTriangleTool).recalculate(p0)
            14 -> (receiver as RightTriangleSketch).setKey(p0)
            15 -> (receiver as RightTriangleSketch).setKey(p0)
            16 -> (receiver as RightTriangleSketch).setKey(p0)
            17 -> (receiver as DistinctTriangleSketchView).setKey(p0)
            18 -> (receiver as DistinctTriangleSketchView).setKey(p0)
            19 -> (receiver as DistinctTriangleSketchView).setKey(p0)
            20 -> (receiver as LinePolygonCrossing).recalculate(p0)
            21 -> (receiver as ConvertItem).setKey(p0)
            22 -> (receiver as ConvertItem).setKey(p0)
            23 -> (receiver as ConvertItem).setKey(p0)
            // Index 24 only checks the receiver's type and calls nothing, so p0 is ignored.
            24 -> receiver as MarkHandle
            25 -> (receiver as MarkElement).setKey(p0)
            26 -> (receiver as TextLabelElement).setKey(p0)
            27 -> (receiver as TextLabelElement).setKey(p0)
            // Any index outside 0 to 28, including negatives, falls to the TextElement branch
            // below.
            28 -> (receiver as TextHandle).updateTextSize(p0)
            else -> (receiver as TextElement).setKey(p0)
        }
    }
}
