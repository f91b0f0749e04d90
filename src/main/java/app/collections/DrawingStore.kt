/*
 * Keeps every element of a geometry drawing in several linked indexes: a key map in insertion
 * order, lists grouped by category bits, a set of (element, dependency) pairs and a selection
 * list. add, remove and reposition keep these in step and mark the cached draw order stale through
 * orderFlag, and refreshDrawOrder rebuilds the two cached draw lists from the category lists only
 * when that flag is set. resolveScope and countScope turn scope names or element keys into element
 * lists or counts. read and write store the label counters, elements, category lists and relations
 * as four sections, each opened by the marker byte 12, leaving out the axis catalog. read then
 * rebuilds each element only after every relation has been loaded.
 */
package app.collections

import angle.AngleByStraightsData
import angle.AngleElement
import angle.AngleLabelElement
import angle.CoordinateElement
import angle.CountingElement
import angle.DistanceElement
import angle.DoubleElement
import angle.ExpressionElement
import angle.PointLineDistanceElement
import angle.SizeLabelElement
import angle.StringLabelElement
import angle.ThreePointsElement
import app.axis.AxisElement
import app.axis.AxisXElement
import app.axis.AxisYElement
import app.geometry.builder.BisectorElement
import app.geometry.builder.BisectorTool
import app.geometry.builder.RayByPointInclination
import app.geometry.builder.RayByTwoPoints
import app.callbacks.CircleElement
import app.callbacks.PointOnLineElement
import app.callbacks.PointOnDistanceElement
import app.callbacks.RayElement
import app.callbacks.SegmentElement
import app.geometry.circle.CircleByCenterAndPoint
import app.geometry.circle.CircleByCenterAndTwoPoints
import app.geometry.circle.CircleByCenterPointDef
import app.geometry.circle.CircleByCenterRadiusDef
import app.geometry.circle.CircleByGeneralForm
import app.geometry.circle.CircleByStandardForm
import app.geometry.circle.CircleByThreePoints
import app.geometry.circle.CircleElement as CircleGeometry
import app.geometry.circle.CircumscribedCircleByThreePoints
import app.geometry.circle.InscribedCircleDocument
import app.geometry.constraint.CircumcircleElement
import app.geometry.constraint.CoordinatePointElement
import app.geometry.constraint.ElementWrapper
import app.geometry.constraint.FreePointElement
import app.geometry.constraint.IncenterElement
import app.geometry.constraint.LineThroughTwoPoints
import app.geometry.constraint.PointElement
import app.element.GeometryElement
import app.geometry.ellipse.EllipseDocument
import app.geometry.ellipse.EllipseElement
import app.geometry.ellipse.EllipseStandardFormDocument
import app.geometry.function.FunctionElement
import app.geometry.function.ExpressionElement as FunctionExpression
import app.geometry.line.LineByInterceptionsForm
import app.geometry.line.LineByPointSlopeForm
import app.geometry.line.LineBySlopeInterception
import app.geometry.line.LineElement
import app.geometry.line.LineGeneralForm
import app.geometry.line.ParallelLine
import app.geometry.line.TwoPointLine
import app.geometry.line.VerticalLine
import app.geometry.linking.CrossingRender
import app.geometry.linking.ElementToolSchema
import app.element2.ElementValue
import app.polygon.PolygonController
import app.polygon.PolygonElement
import app.polygon.PolygonShape
import app.polygon.RegularPolygonElement as PolygonSketch
import geometry.tool.SegmentProperties
import app.geometry.polygon.IsoscelesTrapezoidDefinition
import app.geometry.polygon.Quadrilateral
import app.geometry.polygon.TrapezoidShape
import app.geometry.polygon.QuadrilateralElement
import app.geometry.polygon.QuadrilateralWithCentroid
import app.geometry.polygon.RectangleShape
import app.geometry.polygon.RightTrapezoidShape
import app.geometry.polygon.TriangleElement
import app.geometry.element.MarkElement
import app.geometry.element.TextElement
import app.geometry.triangle.TriangleShape as CountingElementHolder
import app.geometry.triangle.IsoscelesRightTriangleTool as IsoscelesRightTriangleSketch
import app.geometry.triangle.TriangleSketch as IsoscelesTriangleSketch
import app.geometry.triangle.RegularTriangleSketch
import app.geometry.triangle.RightTriangleSketch
import app.validate.Collector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.storage.binary.BinaryContent
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.string.generator.ShuffleGenerator
import java.io.IOException
import java.util.LinkedList
import kotlin.random.Random

/**
 * Implements BinaryContent through read and write below; geometryView is handed to every element
 * that read constructs.
 */
class DrawingStore(val geometryView: GeometryView) :
    BinaryContent {
    val randomGen = Random(System.currentTimeMillis())
    val shuffleGen = ShuffleGenerator()
    /**
     * Next number to hand out for each label prefix; a prefix with no entry starts at 1.
     */
    val labelIndex: HashMap<String, Int> = HashMap()
    /**
     * Element key to element, in insertion order; this order drives the visible and hidden scopes
     * and the order in which write stores elements.
     */
    val keyMap: LinkedHashMap<String, GeometryElement> = LinkedHashMap()
    /**
     * Each pair is (element, one of its dependencies), as add builds it; being a set, adding the
     * same pair twice keeps one copy.
     */
    val relationSet: LinkedHashSet<Pair<GeometryElement, GeometryElement>> = LinkedHashSet()
    /**
     * Category bits to the elements of that category in insertion order; reposition changes this
     * order, and refreshDrawOrder reads it.
     */
    val catalogMap: HashMap<Int, LinkedList<GeometryElement>> = HashMap()
    /**
     * Selected elements in the order they were selected; select, selectAll, deselect and
     * clearSelection also set or clear flag 2 on each element so the two stay in step.
     */
    val selectSet: LinkedList<GeometryElement> = LinkedList()
    /**
     * Cached draw lists, rebuilt by refreshDrawOrder only while orderFlag is true; resolveScope
     * hands them out directly.
     */
    val drawAscset: LinkedList<GeometryElement> = LinkedList()
    val drawDescset: LinkedList<GeometryElement> = LinkedList()
    /**
     * Set by every change to the category lists or the key map, and cleared only by
     * refreshDrawOrder once it has rebuilt the cached lists.
     */
    var orderFlag: Boolean = true

    // flag 1 marks a hidden element, flag 2 a selected one

    fun add(element: GeometryElement, dependencies: List<GeometryElement>)
    {
        // An element whose key is already present replaces the old entry in the key map, but the
        // category list still gains a new entry.
        keyMap[element.key] = element
        val code = element.element.categoryBits
        // Creates the category list on first use so the add below always has a list to append to.
        catalogMap.putIfAbsent(code, LinkedList())
        catalogMap[code]?.add(element)
        // Records one pair per dependency, so getTargets(element) later yields exactly these
        // dependencies.
        dependencies.forEach {
            relationSet.add(element to it)
        }
        // A new element must appear in the next draw order, so the cache is marked stale.
        orderFlag = true
    }

    fun clearSelection()
    {
        selectSet.forEach {
            it.flags.setFlag(2, false)
        }
        selectSet.clear()
    }

    /**
     * Clears the selected flag on every given element, including ones not in the selection, then
     * removes them from the selection list.
     */
    fun deselect(elements: List<GeometryElement>)
    {
        elements.forEach {
            it.flags.setFlag(2, false)
        }
        selectSet.removeAll(elements.toSet())
    }

    /**
     * Visits target and then, through getSources, every element recorded as depending on target,
     * recursing into each of them, so the collector gathers everything built on target. An
     * axis-catalog target adds nothing and stops the walk along that branch.
     */
    fun collectDescendants(collector: LinkedList<GeometryElement>, target: GeometryElement)
    {
        // 16318464 is the axis catalog
        if (16318464 != target.element.categoryBits)
        {
            val src = getSources(target)
            collector += target
            collector += src
            src.forEach {
                collectDescendants(collector, it)
            }
        }
    }

    /**
     * Null when nothing is selected; otherwise the earliest element still in the selection.
     */
    fun getFirstSelected() = selectSet.firstOrNull()

    /**
     * Returns the dependencies recorded for referencer, matching it by identity, in the order the
     * pairs were added.
     */
    fun getTargets(referencer: GeometryElement) = relationSet.filter { dd -> dd.first === referencer }.map { it.second }

    fun getByKey(key: String) = keyMap[key]

    /**
     * Returns the stored category list itself when present, so a change to the result changes the
     * catalog.
     */
    fun getByType(typeID: Int): List<GeometryElement> = catalogMap[typeID] ?: listOf()

    /**
     * Scope names pick preset groups, and any other string is looked up as an element key, giving
     * an empty list when absent. The draw and render scopes return the store's own lists, so
     * changing the result changes the store; the selected scope is a copy that commands keep.
     */
    fun resolveScope(scope: String): List<GeometryElement>
    {
        // The current scope is only the first selected element, so it holds at most one element.
        if ("[scope_current]" == scope)
        {
            val first = getFirstSelected()
            return if (first != null) listOf(first) else listOf()
        }
        else if ("[scope_selected]" == scope)
        {
            // Copied with toList, so later selection changes leave the returned list as it was.
            return selectSet.toList()
        }
        else if ("[scope_visible]" == scope)
        {
            // Built fresh in key-map order from elements without flag 1.
            val visible = ArrayList<GeometryElement>()
            keyMap.values.forEach {
                if (!it.flags.hasFlag(1))
                {
                    visible.add(it)
                }
            }
            return visible
        }
        else if ("[scope_point]" == scope)
        {
            // The catalog scopes return the stored category list itself, as getByType does, not a
            // copy.
            return catalogMap[65536] ?: listOf()
        }
        else if ("[scope_shape]" == scope)
        {
            return catalogMap[131072] ?: listOf()
        }
        else if ("[scope_hidden]" == scope)
        {
            val nvisb = ArrayList<GeometryElement>()
            keyMap.values.forEach {
                if (it.flags.hasFlag(1))
                {
                    nvisb.add(it)
                }
            }
            return nvisb
        }
        else if ("[scope_axes]" == scope)
        {
            return catalogMap[16318464] ?: listOf()
        }
        else if ("[scope_tag]" == scope)
        {
            return catalogMap[917504] ?: listOf()
        }
        else if ("[scope_parameter]" == scope)
        {
            return catalogMap[983040] ?: listOf()
        }
        else if ("[scope_draw]" == scope)
        {
            // refreshDrawOrder runs first, so the returned list reflects every add, remove or
            // reposition made since the last rebuild.
            refreshDrawOrder()
            return drawAscset
        }
        else if ("[scope_render]" == scope)
        {
            refreshDrawOrder()
            return drawDescset
        }
        else
        {
            // Any string that is not a scope name is treated as an element key; an unknown key
            // gives an empty list.
            val single = getByKey(scope)
            return if (single != null) listOf(single) else listOf()
        }
    }

    /**
     * Returns every element that was added with dependency among its dependencies, in relation
     * insertion order; for example, after add(C, [A]), getSources(A) returns [C].
     */
    fun getSources(dependency: GeometryElement): ArrayList<GeometryElement>
    {
        // Unlike getTargets, this matches with equals rather than identity.
        val dd = relationSet.filter { dependency == it.second }
        val rs = ArrayList<GeometryElement>(dd.size)
        dd.forEach {
            rs.add(it.first)
        }
        return rs
    }

    /**
     * Counts without building the lists that resolveScope returns. Scope names not listed here,
     * element keys included, count as 0, so countScope on a key that resolveScope finds still
     * returns 0.
     */
    fun countScope(s: String): Int
    {
        return when (s)
        {
            "[scope_point]" -> catalogMap[65536]?.size ?: 0
            "[scope_shape]" -> catalogMap[131072]?.size ?: 0
            "[scope_axes]" -> catalogMap[16318464]?.size ?: 0
            "[scope_tag]" -> catalogMap[917504]?.size ?: 0
            "[scope_parameter]" -> catalogMap[983040]?.size ?: 0
            "[scope_selected]" -> selectSet.size
            "[scope_visible]" -> { keyMap.values.count { !it.flags.hasFlag(1) } }
            "[scope_hidden]" -> { keyMap.values.count { it.flags.hasFlag(1) } }
            else -> 0
        }
    }

    fun createLabel(prefix: String) = nextLabel(prefix)

    /**
     * Hands out numbered labels per prefix; with no entry for "P", the first call returns "P1" and
     * stores 2, and the next call returns "P2". createLabel gives the same result.
     */
    fun nextLabel(prefix: String): String
    {
        val index = labelIndex[prefix] ?: 1
        labelIndex[prefix] = index + 1
        return prefix + index
    }

    /**
     * Does nothing unless orderFlag is set. Both lists skip hidden elements (flag 1). drawDescset
     * takes categories by ascending bits, each list back to front. drawAscset takes categories by
     * descending bits, each list front to back. With category 65536 holding [A, B] and 131072
     * holding [C], all visible, drawDescset becomes [B, A, C] and drawAscset becomes [C, A, B].
     */
    fun refreshDrawOrder()
    {
        if (orderFlag)
        {
            drawAscset.clear()
            drawDescset.clear()
            val asc = catalogMap.entries.sortedBy { it.key }
            asc.forEach {
                it.value.reversed().forEach { element ->
                    if (!element.flags.hasFlag(1))
                    {
                        drawDescset.add(element)
                    }
                }
            }
            // Reversing the sorted entries gives the opposite category order without sorting a
            // second time.
            asc.reversed().forEach {
                it.value.forEach { element ->
                    if (!element.flags.hasFlag(1))
                    {
                        drawAscset.add(element)
                    }
                }
            }
            // Cleared only after both lists are complete, so a later call reuses them until the
            // next change.
            orderFlag = false
        }
    }

    fun remove(element: GeometryElement)
    {
        // Drops pairs in both directions, both where element depends on something and where
        // something depends on it; the elements on the other side of those pairs stay in the
        // store.
        relationSet.removeIf {
            it.first == element || it.second == element
        }
        selectSet.remove(element)
        // The category list is found through the element's current category bits.
        catalogMap[element.element.categoryBits]?.remove(element)
        keyMap.remove(element.key)
        orderFlag = true
    }

    /**
     * Also resets label numbering, so every prefix starts again at 1. The cached draw lists keep
     * their contents until the next refreshDrawOrder, which rebuilds them because orderFlag is
     * set.
     */
    fun clear()
    {
        relationSet.clear()
        selectSet.clear()
        catalogMap.clear()
        keyMap.clear()
        labelIndex.clear()
        orderFlag = true
    }

    /**
     * Unlike selectAll, this does not check membership, so selecting an element twice lists it
     * twice.
     */
    fun select(element: GeometryElement)
    {
        element.flags.setFlag(2, true)
        selectSet.add(element)
    }

    fun selectAll(elements: List<GeometryElement>)
    {
        elements.forEach {
            it.flags.setFlag(2, true)
        }
        // Only elements not already selected are appended, keeping selection order. Elements
        // repeated within the argument itself are all appended.
        selectSet.addAll(elements.filter { it !in selectSet })
    }

    /**
     * The element is removed first, so index counts positions in the list without it. With [A, B,
     * C], reposition(A, 2) gives [B, C, A]. An index past the end of the shortened list makes
     * LinkedList.add throw IndexOutOfBoundsException. An element missing from its category list is
     * still inserted at index.
     */
    fun reposition(element: GeometryElement, index: Int): Unit
    {
        catalogMap[element.element.categoryBits]?.let {
            it.remove(element)
            it.add(index, element)
        }
        orderFlag = true
    }

    /**
     * Every selected element is passed to every validator, in selection order, before any
     * validator is asked for completion. An empty validator list returns true.
     */
    fun validateSelection(validators: List<Collector>): Boolean
    {
        selectSet.forEach {
            validators.forEach { validator ->
                validator.collect(it)
            }
        }
        return validators.all { it.isComplete() }
    }

    /**
     * Returns false as soon as an element of category 983040, the parameter scope, holds a slot
     * named key whose value is the same object as value. Equal but distinct values do not count as
     * taken. A missing or empty catalog gives true.
     */
    fun isAttributeFree(key: String, value: ElementValue): Boolean
    {
        return catalogMap[983040]?.all {
            val e = it.element
            if (e.slots.containsKey(key))
            {
                value !== e.findSlot(key).value
            }
            else
            {
                true
            }
        } ?: true
    }

    @Throws(IOException::class)
    override fun read(binaryReader: BinaryReader)
    {
        // Each section starts with the marker byte that write puts in front of it, so the reader
        // checks it before reading the section.
        binaryReader.verify(12.toByte())

        AppLogs.debug("ReadDrawing-LabelIndex-BOF")

        // The until range reads its count once, before the first pass, so the loop body's own
        // reads do not change how many times it runs.
        for (_i in 0 until binaryReader.readInteger())
        {
            val key = binaryReader.readString()
            val index = binaryReader.readInteger()
            // Stored into the existing map, so read adds to whatever the store already holds
            // instead of starting empty.
            labelIndex[key] = index
        }

        AppLogs.debug("ReadDrawing-LabelIndex-EOF")

        binaryReader.verify(12.toByte())

        AppLogs.debug("ReadDrawing-KeyMap-BOF")

        for (_i in 0 until binaryReader.readInteger())
        {
            // The id is the styleBits value that write stores before each element body; it picks
            // which element class reads the body that follows.
            val typeId = binaryReader.readInteger()
            val element: GeometryElement = when (typeId)
            {
                // Each case builds the inner element, lets it read its own fields, and then wraps
                // it. The inner element consumes the bytes, so cases must match write field for
                // field.
                65793 -> ElementWrapper(geometryView, LineThroughTwoPoints(geometryView).also { it.read(binaryReader) })
                65794 -> ElementWrapper(geometryView, CircumcircleElement(geometryView).also { it.read(binaryReader) })
                65795 -> ElementWrapper(geometryView, CoordinatePointElement(geometryView).also { it.read(binaryReader) })
                65796 -> ElementWrapper(geometryView, FreePointElement(geometryView).also { it.read(binaryReader) })
                65797 -> ElementWrapper(geometryView, IncenterElement(geometryView).also { it.read(binaryReader) })
                65798 -> ElementWrapper(geometryView, PointElement(geometryView).also { it.read(binaryReader) })
                CircleElement.TYPE -> ElementWrapper(geometryView, CircleElement(geometryView).also { it.read(binaryReader) })
                app.callbacks.EllipseElement.TYPE -> ElementWrapper(geometryView, app.callbacks.EllipseElement(geometryView).also { it.read(binaryReader) })
                app.callbacks.FunctionElement.TYPE -> ElementWrapper(geometryView, app.callbacks.FunctionElement(geometryView).also { it.read(binaryReader) })
                130564 -> ElementWrapper(geometryView, PointOnLineElement(geometryView).also { it.read(binaryReader) })
                130565 -> ElementWrapper(geometryView, PointOnDistanceElement(geometryView).also { it.read(binaryReader) })
                130566 -> ElementWrapper(geometryView, RayElement(geometryView).also { it.read(binaryReader) })
                130567 -> ElementWrapper(geometryView, SegmentElement(geometryView).also { it.read(binaryReader) })
                131329 -> FunctionElement(geometryView, SegmentProperties(geometryView).also { it.read(binaryReader) })
                131585 -> LineElement(geometryView, LineGeneralForm(geometryView).also { it.read(binaryReader) })
                131586 -> LineElement(geometryView, LineByInterceptionsForm(geometryView).also { it.read(binaryReader) })
                131587 -> LineElement(geometryView, TwoPointLine(geometryView).also { it.read(binaryReader) })
                131588 -> LineElement(geometryView, LineByPointSlopeForm(geometryView).also { it.read(binaryReader) })
                131589 -> LineElement(geometryView, LineBySlopeInterception(geometryView).also { it.read(binaryReader) })
                131601 -> LineElement(geometryView, ParallelLine(geometryView).also { it.read(binaryReader) })
                131602 -> LineElement(geometryView, VerticalLine(geometryView).also { it.read(binaryReader) })
                131841 -> BisectorTool(geometryView, RayByPointInclination(geometryView).also { it.read(binaryReader) })
                131842 -> BisectorTool(geometryView, RayByTwoPoints(geometryView).also { it.read(binaryReader) })
                131857 -> BisectorTool(geometryView, BisectorElement(geometryView).also { it.read(binaryReader) })
                132097 -> CircleGeometry(geometryView, CircleByCenterPointDef(geometryView).also { it.read(binaryReader) })
                132098 -> CircleGeometry(geometryView, CircleByCenterRadiusDef(geometryView).also { it.read(binaryReader) })
                132099 -> CircleGeometry(geometryView, CircleByGeneralForm(geometryView).also { it.read(binaryReader) })
                132100 -> CircleGeometry(geometryView, CircleByStandardForm(geometryView).also { it.read(binaryReader) })
                132101 -> CircleGeometry(geometryView, CircleByThreePoints(geometryView).also { it.read(binaryReader) })
                132129 -> CircleGeometry(geometryView, CircleByCenterAndPoint(geometryView).also { it.read(binaryReader) })
                132130 -> CircleGeometry(geometryView, CircumscribedCircleByThreePoints(geometryView).also { it.read(binaryReader) })
                132145 -> CircleGeometry(geometryView, CircleByCenterAndTwoPoints(geometryView).also { it.read(binaryReader) })
                132146 -> CircleGeometry(geometryView, InscribedCircleDocument(geometryView).also { it.read(binaryReader) })
                132353 -> EllipseElement(geometryView, EllipseDocument(geometryView).also { it.read(binaryReader) })
                132354 -> EllipseElement(geometryView, EllipseStandardFormDocument(geometryView).also { it.read(binaryReader) })
                132609 -> PolygonController(geometryView, IsoscelesTriangleSketch(geometryView).also { it.read(binaryReader) })
                132610 -> PolygonController(geometryView, IsoscelesRightTriangleSketch(geometryView).also { it.read(binaryReader) })
                132611 -> PolygonController(geometryView, RegularTriangleSketch(geometryView).also { it.read(binaryReader) })
                132612 -> PolygonController(geometryView, RightTriangleSketch(geometryView).also { it.read(binaryReader) })
                132613 -> PolygonController(geometryView, CountingElementHolder(geometryView).also { it.read(binaryReader) })
                132865 -> Quadrilateral(geometryView, IsoscelesTrapezoidDefinition(geometryView).also { it.read(binaryReader) })
                132866 -> PolygonElement(geometryView, TriangleElement(geometryView).also { it.read(binaryReader) })
                132867 -> PolygonElement(geometryView, QuadrilateralElement(geometryView).also { it.read(binaryReader) })
                132868 -> Quadrilateral(geometryView, RectangleShape(geometryView).also { it.read(binaryReader) })
                132869 -> PolygonElement(geometryView, RightTrapezoidShape(geometryView).also { it.read(binaryReader) })
                132870 -> PolygonController(geometryView, QuadrilateralWithCentroid(geometryView).also { it.read(binaryReader) })
                132871 -> PolygonElement(geometryView, TrapezoidShape(geometryView).also { it.read(binaryReader) })
                133121 -> PolygonElement(geometryView, PolygonShape(geometryView).also { it.read(binaryReader) })
                133122 -> PolygonController(geometryView, PolygonSketch(geometryView).also { it.read(binaryReader) })
                196096 -> FunctionElement(geometryView, FunctionExpression(geometryView).also { it.read(binaryReader) })
                // These CrossingRender cases give the schema an index from 0 to 27 and pass
                // trailing arguments that differ in type and count from case to case; each set
                // must fit the CrossingRender constructor that the case calls.
                328708 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 0).also { it.read(binaryReader) })
                328709 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 1).also { it.read(binaryReader) }, 0.toByte())
                328958 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 2).also { it.read(binaryReader) }, '\u0000')
                328710 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 3).also { it.read(binaryReader) }, 0)
                328965 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 4).also { it.read(binaryReader) }, 0.toShort())
                329214 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 5).also { it.read(binaryReader) }, 0.toByte(), false)
                328966 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 6).also { it.read(binaryReader) }, 0.toByte(), 0.toByte())
                329216 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 7).also { it.read(binaryReader) }, 0.toByte(), '\u0000')
                328196 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 8).also { it.read(binaryReader) }, 0.toByte(), 0)
                328197 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 9).also { it.read(binaryReader) }, 0.toByte(), 0.toShort())
                328446 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 10).also { it.read(binaryReader) }, '\u0000', false)
                328194 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 11).also { it.read(binaryReader) }, '\u0000', 0.toByte())
                328198 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 12).also { it.read(binaryReader) }, '\u0000', '\u0000')
                328195 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 13).also { it.read(binaryReader) }, '\u0000', 0)
                329470 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 14).also { it.read(binaryReader) }, '\u0000', 0.toShort())
                329222 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 15).also { it.read(binaryReader) }, 0, false)
                328452 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 16).also { it.read(binaryReader) }, 0, 0.toByte())
                328453 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 17).also { it.read(binaryReader) }, 0, '\u0000')
                328702 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 18).also { it.read(binaryReader) }, 0, 0)
                328454 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 19).also { it.read(binaryReader) }, 0, 0.toShort())
                328451 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 20).also { it.read(binaryReader) }, 0.toShort(), false)
                327940 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 21).also { it.read(binaryReader) }, 0.toShort(), 0.toByte())
                327941 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 22).also { it.read(binaryReader) }, 0.toShort(), '\u0000')
                328190 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 23).also { it.read(binaryReader) }, 0.toShort(), 0)
                327938 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 24).also { it.read(binaryReader) }, 0.toShort(), 0.toShort())
                327942 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 25).also { it.read(binaryReader) }, false, 0.toShort(), false)
                327939 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 26).also { it.read(binaryReader) }, false, 0.toShort(), '\u0000')
                327937 -> CrossingRender(geometryView, ElementToolSchema(geometryView, 27).also { it.read(binaryReader) }, false, 0.toShort(), 0.toShort())
                16318465 -> AxisElement(geometryView, AxisXElement(geometryView).also { it.read(binaryReader) })
                16318466 -> AxisElement(geometryView, AxisYElement(geometryView).also { it.read(binaryReader) })
                917761 -> FunctionElement(geometryView, MarkElement(geometryView).also { it.read(binaryReader) })
                917762 -> FunctionElement(geometryView, TextElement(geometryView).also { it.read(binaryReader) })
                983297 -> AngleElement(geometryView, AngleLabelElement(geometryView).also { it.read(binaryReader) })
                983299 -> AngleElement(geometryView, CountingElement(geometryView).also { it.read(binaryReader) })
                983300 -> AngleElement(geometryView, DoubleElement(geometryView).also { it.read(binaryReader) })
                983301 -> AngleElement(geometryView, ExpressionElement(geometryView).also { it.read(binaryReader) })
                983305 -> AngleElement(geometryView, CoordinateElement(geometryView).also { it.read(binaryReader) })
                983313 -> AngleElement(geometryView, SizeLabelElement(geometryView).also { it.read(binaryReader) })
                983314 -> AngleElement(geometryView, StringLabelElement(geometryView).also { it.read(binaryReader) })
                987137 -> AngleElement(geometryView, AngleByStraightsData(geometryView).also { it.read(binaryReader) })
                987138 -> AngleElement(geometryView, ThreePointsElement(geometryView).also { it.read(binaryReader) })
                987139 -> AngleElement(geometryView, DistanceElement(geometryView).also { it.read(binaryReader) })
                987140 -> AngleElement(geometryView, PointLineDistanceElement(geometryView).also { it.read(binaryReader) })
                else -> throw IOException("UnknownTypeId=" + typeId)
            }
            // Elements go into the key map in stored order, so the loaded map keeps the insertion
            // order it had when written.
            keyMap[element.key] = element
        }

        AppLogs.debug("ReadDrawing-KeyMap-EOF")

        binaryReader.verify(12.toByte())

        AppLogs.debug("ReadDrawing-CatalogMap-BOF")

        for (_i in 0 until binaryReader.readInteger())
        {
            val key = binaryReader.readInteger()
            val list = LinkedList<GeometryElement>()
            for (_j in 0 until binaryReader.readInteger())
            {
                // Keys missing from the key map are skipped, so such a category list comes back
                // shorter.
                val element = keyMap[binaryReader.readString()]
                if (element != null)
                {
                    list.add(element)
                }
            }
            // The stored list order is restored, and with it the draw order within each category.
            catalogMap[key] = list
        }

        AppLogs.debug("ReadDrawing-CatalogMap-EOF")

        binaryReader.verify(12.toByte())

        AppLogs.debug("ReadDrawing-RelationSet-BOF")

        for (_i in 0 until binaryReader.readInteger())
        {
            val keyA = binaryReader.readString()
            val keyB = binaryReader.readString()
            // Both ends of each relation must already be in the key map, which is why the relation
            // section comes after the key-map section.
            val n = keyMap[keyA]
            val t = keyMap[keyB]
            if (n != null && t != null)
            {
                relationSet.add(n to t)
            }
            else
            {
                // Unlike the catalog section, a relation with an unknown key ends the read with an
                // error.
                throw IOException("UnknownElementRelationBetween" + keyA + "And" + keyB)
            }
        }

        AppLogs.debug("ReadDrawing-RelationSet-EOF")

        // Runs after all sections are loaded, so build on each element sees its relations in
        // place. The values are copied with toList first, so the loop does not iterate the live
        // map. Flag 2 is cleared, matching the selection list, which read does not fill.
        keyMap.values.toList().forEach { element ->
            element.flags.setFlag(2, false)
            element.build()
        }

        // Category lists were replaced, so the next refreshDrawOrder rebuilds the draw lists.
        orderFlag = true
    }

    @Throws(IOException::class)
    override fun write(binaryWriter: BinaryWriter)
    {
        // Written as the section marker that read checks with verify before each section.
        binaryWriter.write(12)

        AppLogs.debug("WriteDrawing-LabelIndex-BOF")

        // Written as count, then pairs, matching the loop in read.
        binaryWriter.writeInteger(labelIndex.size)
        labelIndex.forEach { (key, entry) ->
            binaryWriter.writeString(key)
            binaryWriter.writeInteger(entry)
        }

        AppLogs.debug("WriteDrawing-LabelIndex-EOF")

        binaryWriter.write(12)

        AppLogs.debug("WriteDrawing-KeyMap-BOF")

        // the two axis elements are not stored
        binaryWriter.writeInteger(keyMap.size - 2)
        // The key map is written in insertion order, and each element is preceded by its
        // styleBits, which read uses as the type id.
        keyMap.forEach { (_, value) ->
            val e = value.element
            if (16318464 != e.categoryBits)
            {
                // For each element, the id comes first and the element's own fields follow, in the
                // order read expects.
                binaryWriter.writeInteger(e.styleBits)
                e.write(binaryWriter)
            }
        }

        AppLogs.debug("WriteDrawing-KeyMap-EOF")

        binaryWriter.write(12)

        AppLogs.debug("WriteDrawing-CatalogMap-BOF")

        // the axis catalog is not stored
        binaryWriter.writeInteger(catalogMap.size - 1)
        // Each category is written as its bits, a count and then element keys in list order, so
        // read can restore both membership and order.
        catalogMap.forEach { (key, list) ->
            if (16318464 != key)
            {
                binaryWriter.writeInteger(key)
                binaryWriter.writeInteger(list.size)
                list.forEach { element ->
                    binaryWriter.writeString(element.key)
                }
            }
        }

        AppLogs.debug("WriteDrawing-CatalogMap-EOF")

        binaryWriter.write(12)

        AppLogs.debug("WriteDrawing-RelationSet-BOF")

        // Relations are stored by key, because read resolves each key through the key map it has
        // just rebuilt.
        binaryWriter.writeInteger(relationSet.size)
        relationSet.forEach {
            binaryWriter.writeString(it.first.key)
            binaryWriter.writeString(it.second.key)
        }

        AppLogs.debug("WriteDrawing-RelationSet-EOF")
    }
}
